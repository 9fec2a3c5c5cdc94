package com.veltevio.flplatform.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares the game's text and image through Android's share intent, then tells the game through
 * didShareFinish: SHARE_OK once the share sheet is shown, SHARE_FAIL when nothing can share. No
 * share SDK answers back, so the new-intent and recreate hooks have nothing to handle.
 */
public class ShareDelegate {
    public static final int SHARE_OK = 0;
    public static final int SHARE_FAIL = 1;
    private Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void onActivityNewIntent(Intent intent, Activity activity) {
    }

    public void handleWeiboResponse(Intent intent, Activity activity) {
    }

    /**
     * @param mode 1 or 2, the game's share type; both share the text and, when the file exists, the image
     * @param data "content" and "imagePath"
     */
    public void goShare(int mode, Bundle data) {
        String content = data.getString("content");
        String imagePath = data.getString("imagePath");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, content);
        send.setType("text/plain");
        int result = SHARE_OK;
        try {
            if (imagePath != null && new File(imagePath).isFile()) {
                // A file: Uri may not leave the app, so the image goes through the media store.
                String uri = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), imagePath,
                        new File(imagePath).getName(), content);
                if (uri != null) {
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    send.setType("image/*");
                }
            }
            mActivity.startActivity(Intent.createChooser(send, content));
        } catch (ActivityNotFoundException | FileNotFoundException e) {
            result = SHARE_FAIL;
        }
        final int finalResult = result;
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.didShareFinish(finalResult);
            }
        });
    }
}
