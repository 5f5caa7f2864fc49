package com.drademex.onetouch.gallery.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.drademex.onetouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the images and videos in the folder named by SOURCE_DIRECTORY under external storage,
 * newest first. A tap opens that item in ViewPagerActivity.
 */
public class GalleryActivity extends SimpleActivity implements AdapterView.OnItemClickListener {
    public static final String SOURCE_DIRECTORY = "source_directory";

    private static final int COLUMNS = 3;
    /**
     * Thumbnails are decoded at a quarter of the width and height of the image.
     */
    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    private List<File> mMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mMedia = getMedia(getIntent().getStringExtra(SOURCE_DIRECTORY));
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new ThumbnailAdapter());
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra(SOURCE_DIRECTORY, getIntent().getStringExtra(SOURCE_DIRECTORY));
        intent.putExtra(ViewPagerActivity.POSITION, position);
        startActivity(intent);
    }

    /**
     * The .png, .jpg and .mp4 files of the folder, newest first. A missing folder gives an empty
     * list.
     */
    static List<File> getMedia(String directory) {
        List<File> media = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), directory).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".png") || name.endsWith(".jpg") || isVideo(file)) {
                    media.add(file);
                }
            }
        }
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return media;
    }

    static boolean isVideo(File file) {
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    /**
     * A reduced image, or a video's frame; null when the file cannot be decoded.
     */
    static Bitmap getThumbnail(File file) {
        if (isVideo(file)) {
            return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private class ThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public File getItem(int position) {
            return mMedia.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(GalleryActivity.this);
                // Square cells, one column wide.
                int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            view.setImageBitmap(getThumbnail(mMedia.get(position)));
            return view;
        }
    }
}
