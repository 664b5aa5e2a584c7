/*
 * Registers a content provider backed by an in-memory SQLite table under the media store authority
 * and inserts two PNG photos with different dates. It opens the gallery activity and waits until
 * two visible photo cells appear. The cell tagged 0 must show the newer (blue) photo. Tapping it
 * must start MainActivity with that photo's content URI as its data.
 */
package com.privodex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListItemLayout;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The album lists the media store's photos, newest first, and a tap hands the photo on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /** The host's media store (Robolectric has none): one SQLite table of images. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate and used by every insert and query.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the values of the MediaStore image columns the test fills in
            // (DATA, DATE_ADDED, ORIENTATION, BUCKET_DISPLAY_NAME), so the gallery's projection
            // and sort order name real columns.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, orientation INTEGER, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; that URI is what addPhoto returns and
            // what the editor intent is later expected to carry.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, so every query reads the one table; projection, selection and
            // sort order come from the gallery unchanged, so its newest-first order is applied by
            // SQLite.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        /**
         * Type, delete and update are not needed by the gallery here: null and 0 rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a 40 x 30 PNG of one color to the files directory and records its path, date,
     * orientation 0 and the Camera bucket, returning the row's URI.
     */
    private static Uri addPhoto(Application app, String name, int color, long dateAdded) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void cells(View view, List<JBGalleryPhotoListItemLayout> found) {
        // Depth-first: a visible cell is collected and not searched further; hidden cells are
        // skipped, and any other ViewGroup is searched through its children.
        if (view instanceof JBGalleryPhotoListItemLayout && view.getVisibility() == View.VISIBLE) found.add((JBGalleryPhotoListItemLayout) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void albumListsPhotosNewestFirst_tapOpensTheEditorOnThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the gallery's first query already reaches
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addPhoto(app, "old.png", Color.RED, 1000);
        // Date 2000 is later than 1000, so the blue photo is the one that must come first.
        Uri newest = addPhoto(app, "new.png", Color.BLUE, 2000);

        Activity album = Robolectric.buildActivity(JBGalleryActivity.class, new Intent(app, JBGalleryActivity.class)).setup().get();
        List<JBGalleryPhotoListItemLayout> shown = new ArrayList<>();
        EditorDriver.waitFor("the album shows both photos", () -> {
            // Cleared on every try, so cells found on earlier tries are not counted twice.
            shown.clear();
            cells(album.getWindow().getDecorView(), shown);
            return shown.size() == 2;
        });
        // The cell whose tag equals 0 is taken as the first in the list, whichever order the views
        // were found in.
        JBGalleryPhotoListItemLayout first = shown.get(0).getTag().equals(0) ? shown.get(0) : shown.get(1);
        // The cell's first child is the thumbnail ImageView; its pixel must be the newer photo's
        // blue.
        Bitmap picture = ((BitmapDrawable) ((ImageView) first.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, picture.getPixel(5, 5));

        EditorDriver.tap(first);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(newest, started.getData());
    }
}
