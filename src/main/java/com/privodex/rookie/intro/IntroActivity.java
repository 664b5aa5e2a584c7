/*
 * Builds the intro from IntroViewManager, plays its media player in a loop onto the top
 * TextureView's surface, and passes pager scrolls and selections to the manager. The start button
 * is wired after each page selection because it exists only once the last page is reached. Tapping
 * it opens the camera and finishes this activity. onDestroy releases the player and then the
 * manager.
 */
package com.privodex.rookie.intro;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;
import com.privodex.rookie.intro.manager.IntroViewManager;
import com.privodex.rookie.service.IntentService;

import java.io.IOException;

/**
 * The intro screen, the editor's start page: IntroViewManager's pages over the looping intro video.
 * A tapped local notification without a link opens it; its start button opens the camera.
 */
public class IntroActivity extends JBCActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private IntroViewManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newManager must run before getManager, which returns the manager just created.
        IntroViewManager.newManager(this, getSupportFragmentManager());
        manager = IntroViewManager.getManager();
        setContentView(manager.getRootLayout());

        manager.getTopTextureLayout().setSurfaceTextureListener(this);
        MediaPlayer mediaPlayer = manager.getMediaPlayer();
        // The player is prepared and started before any surface may exist, and frames appear once
        // onSurfaceTextureAvailable hands it one. A failed prepare is only logged.
        try {
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        manager.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                manager.actionPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                manager.actionPageSelected(position);
                // The start button exists once the last page has been selected.
                if (manager.getCircleView() != null) manager.getCircleView().setOnClickListener(IntroActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Finishing keeps the intro off the back stack, so going back from the camera does not
        // return here.
        startActivity(IntentService.sharedInstance().loadCamera(this));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the manager that holds it, and super runs last.
        manager.releaseMediaPlayer();
        manager.release();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        manager.getMediaPlayer().setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
