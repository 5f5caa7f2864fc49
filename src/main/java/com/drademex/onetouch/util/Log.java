/*
 * Offers the usual tag-and-message logging calls, with and without a Throwable, plus
 * printStackTrace, but every body is empty, so each call discards its arguments and returns at
 * once.
 */
package com.drademex.onetouch.util;

public class Log {

    public static void d(String tagIn, String message) {
    }

    public static void d(String tagIn, String message, Throwable tr) {
    }

    public static void v(String tagIn, String message) {
    }

    public static void v(String tagIn, String message, Throwable tr) {
    }

    public static void w(String tagIn, String message) {
    }

    public static void w(String tagIn, String message, Throwable tr) {
    }

    public static void e(String tagIn, String message) {
    }

    public static void e(String tagIn, String message, Throwable tr) {
    }

    public static void printStackTrace(Exception e) {
    }

}
