package com.drademex.onetouch.gallery.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Shows the one image, or plays the one video when mIsVideo, given as the intent's data.
 */
public class PhotoVideoActivity extends SimpleActivity {
    protected boolean mIsVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (mIsVideo) {
            VideoView video = new VideoView(this);
            video.setMediaController(new MediaController(this));
            video.setVideoURI(uri);
            setContentView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            video.start();
        } else {
            ImageView image = new ImageView(this);
            image.setImageURI(uri);
            setContentView(image);
        }
    }
}
