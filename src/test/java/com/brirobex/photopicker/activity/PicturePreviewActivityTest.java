package com.brirobex.photopicker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The picture preview pages through the pictures the picker hands it (the album's pictures,
 * newest first), and sends the picked ones back through the picker to its caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class PicturePreviewActivityTest {

    /** The device's media store holding three pictures. */
    public static class Album extends ContentProvider {
        /**
         * Rows come back in this order because query ignores the requested sort order. The class
         * comment calls this newest first.
         */
        static final String[] PATHS = {"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds exactly a path and a MIME type. A projection of any other length
            // makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PATHS)
                cursor.addRow(new Object[]{path, "image/jpeg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The picker only queries this album, so the other operations do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pagesThroughTheAlbumAndSendsThePickedPicture() throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        // Registered under the MediaStore authority, so the picker's media queries reach this
        // album.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        PictureSelActivity album = Robolectric.buildActivity(PictureSelActivity.class,
                new Intent(app, PictureSelActivity.class).putExtra("maxselnum", 9)).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.picsel_grid);
        // The grid has no child views until populated, so there is nothing to click before this.
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);

        // Clicking a picture opens the preview for a result instead of ticking the picture.
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, open.intent).setup().get();
        TextView index = (TextView) preview.findViewById(io.rong.sight.R.id.index_total);
        // The preview starts at the clicked picture, the first of three.
        assertEquals("1/3", index.getText().toString());
        ((ViewPager) preview.findViewById(io.rong.sight.R.id.viewpager)).setCurrentItem(2, false);
        assertEquals("3/3", index.getText().toString());
        // The third picture, a.jpg, is ticked and then sent.
        preview.findViewById(io.rong.sight.R.id.select_check).performClick();
        preview.findViewById(io.rong.sight.R.id.send).performClick();

        assertEquals(PicturePreviewActivity.RESULT_SEND, shadowOf(preview).getResultCode());
        // The preview's result is handed to the picker by hand, since the two activities were
        // built separately.
        shadowOf(album).receiveResult(open.intent, PicturePreviewActivity.RESULT_SEND, shadowOf(preview).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The picker passes the picked pictures on to its caller as a Uri list under this key.
        ArrayList<Uri> sent = shadowOf(album).getResultIntent().getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
        assertEquals(1, sent.size());
        // The path is compared through File, so the expected and returned forms match.
        assertEquals(new File(Album.PATHS[2]).getPath(), sent.get(0).getPath());
    }
}
