/*
 * Opens the shared photo and video viewer in video mode by setting mIsVideo before the inherited
 * onCreate runs.
 */
package com.drademex.onetouch.gallery.activities;

import android.os.Bundle;

public class VideoActivity extends PhotoVideoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsVideo = true;
        super.onCreate(savedInstanceState);
    }
}
