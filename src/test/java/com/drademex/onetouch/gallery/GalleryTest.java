/*
 * setUp fills the OneTouch folder with a real 40x30 PNG, an empty MP4 dated one minute older, and
 * a text file. Each test then builds the gallery activities from the intents the previous step
 * queued. The navigation test goes from the screenshot notification's content intent to the grid,
 * from a grid click to the pager, and from a page click to the video player, checking the order
 * and the Uri handed on at each step.
 */
package com.drademex.onetouch.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.gallery.activities.GalleryActivity;
import com.drademex.onetouch.gallery.activities.PhotoActivity;
import com.drademex.onetouch.gallery.activities.VideoActivity;
import com.drademex.onetouch.gallery.activities.ViewPagerActivity;
import com.drademex.onetouch.util.NotificationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The gallery as the screenshot notification opens it, over a OneTouch folder holding a new
 * screenshot, an older video and a text file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File shot;
    private File clip;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "OneTouch");
        dir.mkdirs();
        shot = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The PNG is a real encoded image, so the photo test can decode it into a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clip = new File(dir, "clip.mp4");
        // The video is an empty file; only the Uri that reaches the VideoView is checked, not
        // playback.
        clip.createNewFile();
        // 60000 ms makes the clip a full minute older than the shot. The expected order, shot then
        // clip, is newest first and the reverse of alphabetical.
        clip.setLastModified(shot.lastModified() - 60000);
        // The text file must be left out: the grid counts two items, not three.
        new File(dir, "note.txt").createNewFile();
    }

    @Test
    public void notificationOpensGalleryThenPagerThenVideo() {
        NotificationHandler.showScreenshotCapturedNotification(app, shot.getPath());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(nm).getNotification(NotificationHandler.SCREENSHOT_NOTIFICATION_ID)
                .contentIntent).getSavedIntent();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());
        // Grid items are the File objects themselves.
        assertEquals(shot, grid.getItemAtPosition(0));
        assertEquals(clip, grid.getItemAtPosition(1));

        // Clicks position 1, the clip; the view argument is null and the id is 1.
        grid.performItemClick(null, 1, 1);
        Activity pager = Robolectric.buildActivity(ViewPagerActivity.class, next(gallery)).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
        // The pager opens at the clicked position.
        assertEquals(1, viewPager.getCurrentItem());

        viewPager.getChildAt(0).performClick(); // the current page is added first
        Intent play = next(pager);
        // The click starts a player intent whose data is the clip's file Uri.
        assertEquals(Uri.fromFile(clip), play.getData());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals(Uri.fromFile(clip).toString(), shadowOf((VideoView) content(video)).getVideoURIString());
    }

    @Test
    public void photoShowsImageInDarkTheme() {
        // commit writes the dark-theme flag synchronously, before the activity reads it.
        app.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Config.IS_DARK_THEME, true).commit();
        // A plain ACTION_VIEW for the PNG, with its file Uri and image type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shot), "image/png");
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, view).setup().get();
        assertNotNull(((ImageView) content(photo)).getDrawable());
        TypedValue light = new TypedValue();
        photo.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // isLightTheme resolves to 0, meaning false, under the dark theme.
        assertEquals(0, light.data);
        // Masking the window flags checks only that FLAG_FULLSCREEN is set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                photo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void missingFolderShowsEmptyGallery() {
        // SOURCE_DIRECTORY names a folder setUp never creates; the gallery shows zero items rather
        // than failing.
        Intent intent = new Intent().putExtra(GalleryActivity.SOURCE_DIRECTORY, "Missing");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.grid)).getCount());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The first child of android.R.id.content is the view the activity set as its content.
     */
    private static android.view.View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
