/*
 * Value holder for a card with two text lines and an int color; it has no setters, so each
 * instance keeps the values it was built with.
 */
package com.drademex.onetouch.model;

public class Card {

    private String line1;
    private String line2;
    private int color;


    public Card(String line1, String line2, int color) {
        this.line1 = line1;
        this.line2 = line2;
        this.color = color;
    }

    public String getLine1() {
        return line1;
    }


    public String getLine2() {
        return line2;
    }


    public int getColor() {
        return color;
    }

}
