/*
 * Builds the album screen in code: a title bar of three text buttons is laid out at once, and the
 * photo grid is added beneath it after the first layout pass. The shared picture list is refreshed
 * on every create and supplies both the title text (through onLoaded) and the tapped photo's id.
 * register must be called first, since it gives the store manager the context that refresh reads
 * through and names the activity that receives the chosen photo.
 */
package com.privodex.lib.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.gallery.manager.JBGalleryStoreManager;
import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListView;
import com.privodex.lib.others.JBResource;

/**
 * The album: the media store's photos, newest first, in a grid under a title bar (back, the
 * album's name, which switches to the next album, and the column count). A tapped photo is
 * opened by the activity register() names, given as the Intent's data Uri.
 */
public class JBGalleryActivity extends JBCActivity implements JBGalleryPhotoListView.OnPhotoListListener {

    /**
     * Static, so one register call serves every album instance opened later in the process.
     */
    private static Class<? extends Activity> targetActivityClass;

    private final JBGalleryPictureInfoList pictureInfoList = JBGalleryPictureInfoList.getInstance();
    private FrameLayout rootLayout;
    private TextView albumTextView;
    private JBGalleryPhotoListView photoListView;
    private int albumIndex;

    public static void register(Application application, Class<? extends Activity> targetActivityClass) {
        JBGalleryStoreManager.getManager().register(application);
        JBGalleryActivity.targetActivityClass = targetActivityClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rereads the media store on each create; this also resets the shown photos to album 0,
        // which matches albumIndex's starting value.
        pictureInfoList.refresh(JBResource.getString("gallery_all_photos"));

        final int titleHeight = (int) JBResource.getDimension("gallery_title_height");
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(JBResource.getColor("gallery_background"));
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setBackgroundColor(JBResource.getColor("gallery_title_background"));
        addTitleButton(titleLayout, JBResource.getString("gallery_back"), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        albumTextView = addTitleButton(titleLayout, null, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps past the last album back to the first: with 3 albums, index 2 becomes 0.
                albumIndex = (albumIndex + 1) % pictureInfoList.getAlbumSize();
                photoListView.loadPhotoList(albumIndex);
            }
        });
        addTitleButton(titleLayout, JBResource.getString("gallery_columns"), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JBGalleryViewManager viewManager = JBGalleryViewManager.getManager();
                JBGalleryViewManager.SortMode sortMode = viewManager.getSortMode();
                viewManager.setSortMode(sortMode == JBGalleryViewManager.SortMode.THREE ? JBGalleryViewManager.SortMode.FOUR : JBGalleryViewManager.SortMode.THREE);
                // If the grid refuses the new column count, the old mode is put back so the stored
                // mode and the grid stay in step.
                if (!photoListView.refreshPhotoSortMode()) viewManager.setSortMode(sortMode);
            }
        });
        rootLayout.addView(titleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
        setContentView(rootLayout);

        // The list sizes its cells from the measured screen, so it is made after the first layout.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                photoListView = new JBGalleryPhotoListView(JBGalleryActivity.this, rootLayout, (int) JBResource.getDimension("gallery_cell_spacing"), titleHeight);
                photoListView.setOnPhotoListListener(JBGalleryActivity.this);
                // Index 0 puts the grid beneath the title bar that was added first, so the bar
                // stays drawn on top.
                rootLayout.addView(photoListView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoListView.loadPhotoList(albumIndex);
            }
        });
    }

    private TextView addTitleButton(LinearLayout titleLayout, String text, float weight, View.OnClickListener onClickListener) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(JBResource.getColor("gallery_title_text"));
        textView.setGravity(Gravity.CENTER);
        int padding = JBResource.getPxInt(12);
        textView.setPadding(padding, 0, padding, 0);
        textView.setOnClickListener(onClickListener);
        // A positive weight sets the width to 0, so the button takes whatever space the
        // wrap-content buttons leave; the album name has weight 1 and so fills the middle.
        titleLayout.addView(textView, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return textView;
    }

    @Override
    public void onItemClick(View view, int position) {
        long id = pictureInfoList.getPictureInfo(position).getId();
        Intent intent = new Intent(this, targetActivityClass);
        // The photo is sent as a content Uri built from its media store id, not as a file path.
        intent.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        // An editor already open under the album is replaced by the one opening this photo.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing takes the album off the back stack, so pressing back in the opened activity
        // does not return here.
        finish();
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onLoaded() {
        // Runs once the grid reports it has loaded, so the title shows the name of the album now
        // on display.
        albumTextView.setText(pictureInfoList.getAlbumName(albumIndex));
    }
}
