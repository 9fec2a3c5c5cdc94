/*
 * Builds the confirmation panel for a single payment type: a title row with the product name on
 * the left and the amount on the right, info rows for the game name and a pay type chosen from the
 * SIM operator, and a confirm button below. A tap on the button hides the panel in its parent,
 * inserts a PayProgressView right after it and starts PayCtrl.pay. The payment result is posted
 * back to the UI thread and shown on the progress view. release clears the parent reference, and
 * after that further taps do nothing.
 */
package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.ui.PayContext;
import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

/**
 * 一键支付view,包括支付首页的标题/内容,一键支付的确认界面.
 */
public class SmsPayBodyView extends LinearLayout implements Lifecycle {
    /**
     * The sizes are computed once, at class load, through DensityUtil.dp, and every instance
     * shares them.
     */
    private static final int sideMargin = DensityUtil.dp(30);
    private static final int spacing = DensityUtil.dp(20);
    private static final int textSize = DensityUtil.dp(30); // 正文字体大小
    private static final int buttonHeight = DensityUtil.dp(80); // 按钮高度
    private PayProgressView loadingView;
    private ViewGroup parentView = null;
    private String orderId;
    
    /**
     * 添加标题行,信息行和确认按钮
     * @param context 上下文.
     * @param parentView 父视图.
     * @param orderId 订单.
     */
    public SmsPayBodyView(Context context, ViewGroup parentView, String orderId){
        super(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The bottom margin keeps the panel clear of the BOTTOM_SPACE strip that the frame
        // reserves under its content.
        lp.bottomMargin = TopBottomFrame.BOTTOM_SPACE;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        this.parentView = parentView;
        this.orderId = orderId;
        // The order of these calls sets the vertical order of the rows: title, then info rows,
        // then the button.
        addTitleRow(context);
        addInfoRows(context);
        addConfirmButton(context);
    }
    
    /**
     * 添加头部标题行:支付主体 和 支付金额
     * @param context 上下文.
     */
    private void addTitleRow(Context context){
        FrameLayout FrameLayout = new FrameLayout(context);
        // The title row reuses buttonHeight, so it is as tall as the confirm button.
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, buttonHeight);
        flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL ;
        addView(FrameLayout, flp);
        
        // 支付主体
        TextView tv = new TextView(context);
        tv.setTextColor(0xFF666666);
        tv.setText(PayContext.getInstance().getProductName());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FrameLayout.addView(tv, tvlp);

        // 支付金额

        tv = new TextView(context);
        tv.setTextColor(0xFF666666);
        // The text is a leading currency sign, the amount from PayContext, then a trailing unit
        // character.
        String subText = "\uffe5" + PayContext.getInstance().getAmount() + "\u5143";
        Spannable spanSubText = new SpannableString(subText);
        // The span ends at length - 1, so the sign and amount turn orange while the last character
        // keeps the grey text color.
        spanSubText.setSpan(new ForegroundColorSpan(0xFFFE4006),0,subText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanSubText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        FrameLayout.addView(tv, tvlp);
    }
    
    /**
     * Appends a 1-pixel, full-width, light grey line that separates the rows in vg.
     */
    private void addDivider(ViewGroup vg, Context context){
        View divider = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
        divider.setBackgroundColor(Color.rgb(0xf8, 0xf8, 0xf8));
        vg.addView(divider, lp);
    }
    
    private void addInfoRows(Context context){
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The info block is two button heights tall, and the rows below share that height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, buttonHeight * 2);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL ;
        addView(container, lp);
        container.setGravity(Gravity.CENTER_VERTICAL);
        
        addDivider(container, context);
        TextView tv = null;
        int rowHeight = DensityUtil.dp(62);
        LinearLayout.LayoutParams ll = null;
        // One weight-1 params object is shared by both rows, so they split the block height
        // evenly, and any change to it alters both rows.
        ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight, 1);
        
        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(0xFF666666);
        tv.setText(ResourceLoader.getString("SmsPayBodyView.gameName") + PayContext.getInstance().getGameName());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        container.addView(tv, ll);
        addDivider(container, context);

        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(0xFF666666);
        // The pay type text comes from a resource key picked by DensityUtil.getOperatorKey from
        // the current SIM operator.
        tv.setText(ResourceLoader.getString("SmsPayBodyView.paytype")
                + ResourceLoader.getString(
                        DensityUtil.getOperatorKey(IShareVarsOperater.getSIM_OPERATOR())));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        container.addView(tv, ll);
        addDivider(container, context);
        
        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(0xFF666666);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    
    private void addConfirmButton(Context context){
        TextView confirmButton = new TextView(context);
        confirmButton.setText(ResourceLoader.getString("SmsPayBodyView.payConfirm"));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        // The background is a selector built from two rounded yellow drawables with 6dp corners.
        confirmButton.setBackgroundDrawable(DrawableFactory.createStateSelector(
                        DrawableFactory.createRoundedDrawableWithRadius(
                                UiConfig.yellowColor, DensityUtil.dp(6)),
                        DrawableFactory.createRoundedDrawableWithRadius(
                                UiConfig.yellowColorPress, DensityUtil.dp(6))));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(30));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, DensityUtil.dp(80));
        lp.topMargin = DensityUtil.dp(15);
        addView(confirmButton, lp);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentView is null after release(), and then the click does nothing.
                if (parentView != null) {
                    // When TopBottomFrame builds this view, index 3 (INDEX_CONTENT) holds this
                    // panel, so the panel hides itself before the progress view appears.
                    parentView.getChildAt(3).setVisibility(View.GONE);
                    loadingView = new PayProgressView(SmsPayBodyView.this.getContext(), SmsPayBodyView.this.parentView);
                    // The progress view goes into index 4. SmsSendFailView.resume later shows
                    // child 4 again and removes child 5, so these positions must stay in step.
                    parentView.addView(loadingView, 4);
                    PayCtrl.pay(orderId, PayContext.getInstance(), new PayCallback() {
                        
                        @Override
                        public void onResult(final int status, final Bundle result) {
                            if (loadingView != null) {
                                // post runs showState on this view's UI thread, so the PayCallback
                                // may call back from any thread.
                                post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        loadingView.showState(status, result);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
    
    @Override
    public void release() {
        // Only the parent reference is dropped; resume and pause do nothing for this view.
        parentView = null;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
