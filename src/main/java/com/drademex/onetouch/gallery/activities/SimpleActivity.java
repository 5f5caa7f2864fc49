/*
 * Base activity for gallery screens that applies a light or dark theme from Config, with a
 * full-screen variant for the pager, photo and video screens, and shows an action bar whose up
 * button closes the screen.
 */
package com.drademex.onetouch.gallery.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.drademex.onetouch.R;
import com.drademex.onetouch.gallery.Config;

public class SimpleActivity extends AppCompatActivity {
    protected Config mConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mConfig = Config.newInstance(getApplicationContext());

        int theme;
        if (mConfig.getIsDarkTheme()) {
            theme = R.style.AppTheme_Dark;
        } else {
            theme = R.style.AppTheme;
        }

        // This check overrides the theme chosen above but keeps the same dark or light choice.
        if (this instanceof ViewPagerActivity || this instanceof PhotoActivity || this instanceof VideoActivity) {
            if (mConfig.getIsDarkTheme()) {
                theme = R.style.FullScreenTheme_Dark;
            } else {
                theme = R.style.FullScreenTheme;
            }
        }

        // Set before super.onCreate, because a theme applied after the window is built does not
        // restyle it.
        setTheme(theme);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.gallery);

        actionBar.show();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up simply finishes this activity, returning to whatever screen launched it rather
            // than to a declared parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
