/*
 * Shows a full-screen, transparent dialog with a spinning icon in its centre, used as a wait
 * indicator while the payment SDK initialises. The icon is read from the pp_loading.png asset and
 * rotated about its own centre without end. If the asset can't be read, the dialog still shows but
 * stays empty.
 */
package com.solvoza.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.app.channel.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

class LoadingDialog extends Dialog {

    final PPSingleSDK sdk;

    LoadingDialog(PPSingleSDK sdk, Context context) {
        super(context);
        this.sdk = sdk;
    }

    protected void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // requestFeature must come before any content is set, so it runs ahead of super.onCreate
        // and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A transparent background hides the default dialog frame, so only the spinner is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View loadingView = new View(getContext());
        // The spinner is a 41 dp square, centred in the layout.
        int icon_size = DeviceInfo.dipToPx(getContext(), 41.0);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(icon_size,
                icon_size);
        pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingView.setLayoutParams(pp);

        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rl.addView(loadingView);

        setContentView(rl);

        // The window is stretched to fill the screen after the content is set, so the layout's
        // centring places the spinner in the middle of the display.
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        try {
            // Any failure to open the asset skips both the image and the animation, leaving a
            // blank view.
            InputStream spinner = getContext().getAssets().open("pp_loading.png");
            loadingView.setBackgroundDrawable(
                    Drawable.createFromStream(spinner,
                            null));
            spinner.close();
            // Rotates from 0 to 359 degrees every 800 ms, repeating forever, so
            // the loop never shows 0 and 360 as two frames.
            RotateAnimation r = new RotateAnimation(0, 179 + 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // A linear interpolator keeps the speed constant, so each repeat joins the next
            // without easing.
            r.setInterpolator(new LinearInterpolator());
            r.setRepeatCount(Animation.INFINITE);
            r.setDuration(800);
            loadingView.startAnimation(r);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
