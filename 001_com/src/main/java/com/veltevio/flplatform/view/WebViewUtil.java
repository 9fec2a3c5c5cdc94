/*
 * One WebView per instance shares the layout params mFrame. setFrame may run before or after the
 * view is shown. isViewHasShowed tracks whether the view is attached, so showing and closing can
 * be called repeatedly.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web view laid over the game at the frame the game sets. While it shows, Back navigates it and
 * closes it at its first page.
 */
public class WebViewUtil {
    public boolean isViewHasShowed = false;
    private final Activity mActivity;
    private final WebView mWebView;
    private final FrameLayout.LayoutParams mFrame = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public WebViewUtil(Activity activity) {
        mActivity = activity;
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    public void setFrame(float x, float y, float width, float height) {
        // The float values are truncated toward zero, e.g. 10.9 gives a margin of 10.
        mFrame.leftMargin = (int) x;
        mFrame.topMargin = (int) y;
        mFrame.width = (int) width;
        mFrame.height = (int) height;
        mWebView.setLayoutParams(mFrame);
    }

    public void showWebViewFromUrl(String url) {
        // The view is added only once, since adding a view that already has a parent throws; later
        // calls just load the new URL.
        if (!isViewHasShowed) {
            mActivity.addContentView(mWebView, mFrame);
            isViewHasShowed = true;
        }
        mWebView.loadUrl(url);
    }

    public void backKeyPressed() {
        // Back walks the page history first and closes the view only when there is nothing left to
        // go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goClose();
        }
    }

    public void goClose() {
        if (isViewHasShowed) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            isViewHasShowed = false;
        }
    }
}
