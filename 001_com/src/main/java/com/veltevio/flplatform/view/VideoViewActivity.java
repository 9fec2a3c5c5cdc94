/*
 * onCreate loads and prepares the asset synchronously. Playback starts only once the surface
 * exists. Completion, a tap, Back and a load failure all end in finishVideo, whose mFinished flag
 * makes the game callback and finish() happen at most once. The player is released in onDestroy.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.veltevio.flplatform.util.JNIDelegateProxy;
import com.veltevio.flplatform.util.LogUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.IOException;

/**
 * Plays a video from the app's assets full-screen ("fileName", relative to assets), in landscape
 * when "orientationLand" is set. With "skipEnabled" a tap or Back ends it early. However it ends,
 * the game gets didVideoPlayFinish once.
 */
public class VideoViewActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mSkipEnabled;
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the default is landscape; false selects sensor portrait.
        setRequestedOrientation(getIntent().getBooleanExtra("orientationLand", true)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mSkipEnabled = getIntent().getBooleanExtra("skipEnabled", false);
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        if (mSkipEnabled) {
            surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishVideo();
                }
            });
        }
        setContentView(surface);
        mPlayer.setOnCompletionListener(this);
        try {
            AssetFileDescriptor afd = getAssets().openFd(getIntent().getStringExtra("fileName"));
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // setDataSource takes what it needs from the descriptor, so it can be closed right
            // after the call.
            afd.close();
            // prepare() blocks until the player is ready, so surfaceCreated can start it directly.
            mPlayer.prepare();
        } catch (IOException e) {
            LogUtil.log("VideoViewActivity cannot play " + e);
            // A video that cannot load still sends the finish callback, so the game never waits on
            // it.
            finishVideo();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // After a failed load finish() has already run, but the surface may still be created; this
        // check keeps start() off an unprepared player.
        if (!mFinished) {
            mPlayer.setDisplay(holder);
            mPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishVideo();
    }

    @Override
    public void onBackPressed() {
        // Without skip, Back does nothing, because super is not called.
        if (mSkipEnabled) {
            finishVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens here rather than in finishVideo, so the player stays valid until the
        // activity is gone.
        mPlayer.release();
    }

    private void finishVideo() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // The callback is queued to the GL thread, where the game's native code runs.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.didVideoPlayFinish();
            }
        });
        finish();
    }
}
