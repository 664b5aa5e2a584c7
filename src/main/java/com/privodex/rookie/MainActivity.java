/*
 * Opens a picture in the editor and routes the editor's requests back to the platform. onCreate
 * builds the RootController view and registers this screen as its callback. If an image Uri
 * arrived, onCreate clears the ImageService load flag and runs loadPicture on a new thread.
 * loadPicture builds the bitmaps, records the first ActionService step with its temp images, sets
 * the flag again and returns to the main thread to show the preview. Back presses, activity
 * results and destroy go to RootController first; its callbacks come back here to show dialogs,
 * start the camera or gallery, or show SaveDialog after a save.
 */
package com.privodex.rookie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.IntentService;
import com.privodex.rookie.service.StoreService;
import com.privodex.rookie.service.util.ActionInfo;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.Size;

/**
 * The photo editor's screen. It hosts the RootController and opens the picture given as the
 * Intent's data Uri: the bitmaps are made off the main thread, the picture becomes history
 * step 0 (its files in the temp history folder), then the editor is told the picture is loaded.
 */
public class MainActivity extends JBCActivity implements RootController.Callback {

    /**
     * Made in onCreate and released in onDestroy; loadPicture reaches it only from the runnable it
     * posts to the main thread.
     */
    private RootController rootController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootController = new RootController(this);
        rootController.setCallback(this);
        setContentView(rootController);

        // Without a data Uri nothing is loaded here, and the load flag is left as it was.
        final Uri uri = getIntent().getData();
        if (uri != null) {
            // The flag reads false from here until loadPicture has built every bitmap and written
            // the temp images.
            ImageService.sharedInstance().setPictureLoadFlag(false);
            // Decoding, scaling and saving the picture are slow, so they run on a new thread
            // instead of the main one.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    loadPicture(uri);
                }
            }, JBThread.Type.NEW);
        }
    }

    private void loadPicture(Uri uri) {
        StoreService storeService = StoreService.sharedInstance();
        ImageService imageService = ImageService.sharedInstance();
        ActionService actionService = ActionService.sharedInstance();

        JBPictureInfo pictureInfo = storeService.getPictureInfo(this, uri);
        // Emptying the list first makes the step added below the only one, so it belongs to this
        // picture.
        actionService.clearActionInfoList();

        JBBitmapInfo originalBitmapInfo = imageService.createOriginalBitmapInfo(pictureInfo);
        imageService.setExifInterfaceWithUri(pictureInfo.getPath());
        // The returned flag tells whether the main bitmap is a separate, resized copy; it decides
        // below whether the original may be released.
        boolean resized = imageService.createMainBitmapInfo(originalBitmapInfo);
        // The preview is made from the main preview bitmap built in the step before, so these
        // calls must keep this order.
        imageService.createPreviewBitmapInfo(imageService.getMainPreviewBitmapInfo());
        imageService.createOtherBitmapInfo();

        Size<Integer> originalSize = imageService.getOriginalImageSize();
        String name = JBResource.getString("original");
        // The step gets the "original" string as both of its names and the original picture's
        // size, not the size of a resized main bitmap.
        ActionInfo actionInfo = actionService.addNewActionInfo(name, name, originalSize.width, originalSize.height);

        JBBitmapInfo previewBitmapInfo = imageService.getPreviewBitmapInfo();
        storeService.saveTempImage(actionInfo.getOriginalPath(), originalBitmapInfo);
        storeService.saveTempImage(actionInfo.getPreviewPath(), previewBitmapInfo);
        // getScaledSize is given 640 and the preview's size; the small copy is only written to the
        // step's small preview path and then freed.
        Size<Integer> smallSize = imageService.getScaledSize(640, previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight());
        JBBitmapInfo smallBitmapInfo = JBImage.ResizeBitmap(smallSize.width, smallSize.height, previewBitmapInfo);
        storeService.saveTempImage(actionInfo.getSmallPreviewPath(), smallBitmapInfo);
        JBImage.releaseBitmapInfo(smallBitmapInfo);

        // Without a resize the main bitmap is the original itself and stays in use.
        if (resized) {
            JBImage.releaseBitmapInfo(originalBitmapInfo);
        }

        // Set only after all three temp images are written.
        imageService.setPictureLoadFlag(true);

        // The preview and the hint are views, so they are changed on the main thread.
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                rootController.changeMainPreviewImage(false, false);
                // The hint is shown only while getTapHere returns false for the "EDIT_FILTER" key.
                if (!JBTapHereView.getTapHere(MainActivity.this, "EDIT_FILTER")) {
                    rootController.showTapHere();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RootController gets the press first; only when it returns false does the activity's own
        // handling run.
        if (!rootController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its requestCode.
        rootController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The controller is released before super.onDestroy.
        rootController.release();
        super.onDestroy();
    }

    // --------------------------------------------
    // RootController.Callback
    // --------------------------------------------

    @Override
    public void onCreateDialog(String title, String msg, String positive, String negative, final Executor pExecutor, final Executor nExecutor) {
        // Either executor may be null; its button then only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pExecutor != null) pExecutor.execute();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (nExecutor != null) nExecutor.execute();
                    }
                })
                .show();
    }

    /** Opens the camera; from the share sheet's home button the editing is over. */
    @Override
    public void onClickCamera(boolean isCameraMode) {
        // The camera is started in both cases; this screen finishes only when isCameraMode is
        // false.
        startActivity(IntentService.sharedInstance().loadCamera(this));
        if (!isCameraMode) {
            finish();
        }
    }

    @Override
    public void onClickGallery() {
        // Unlike the camera, the gallery is opened without finishing this screen.
        startActivity(IntentService.sharedInstance().loadGallery(this));
    }

    @Override
    public void onSaveCompleted() {
        // This activity is passed twice, as the context and as the dialog's second argument.
        new SaveDialog(this, this).show();
    }
}
