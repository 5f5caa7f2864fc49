package com.drademex.onetouch.gallery.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drademex.onetouch.R;

import java.io.File;
import java.util.List;

/**
 * Full-screen pages over the same files as GalleryActivity, starting at POSITION. An image is
 * shown; a video shows its frame and a tap plays it in VideoActivity.
 */
public class ViewPagerActivity extends SimpleActivity {
    public static final String POSITION = "position";

    private List<File> mMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        mMedia = GalleryActivity.getMedia(getIntent().getStringExtra(GalleryActivity.SOURCE_DIRECTORY));
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new MediaPagerAdapter());
        pager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final File file = mMedia.get(position);
            ImageView view = new ImageView(ViewPagerActivity.this);
            if (GalleryActivity.isVideo(file)) {
                view.setImageBitmap(GalleryActivity.getThumbnail(file));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ViewPagerActivity.this, VideoActivity.class).setData(Uri.fromFile(file)));
                    }
                });
            } else {
                view.setImageURI(Uri.fromFile(file));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
