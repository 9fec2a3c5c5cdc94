/*
 * Shows an error tip with an icon and two buttons after an automatic SMS send fails. smsPairs is a
 * flat list of alternating numbers and message bodies, and sendIndex counts how many pairs have
 * been handed to the system SMS composer. The left button finishes the host Activity. Each tap on
 * the right button opens the composer for the next pair. When the user returns and resume finds
 * every pair launched, it shows child 4 of the parent again, removes child 5 and releases itself.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.display.ImageLoader;
import cn.uc.paysdk.face.PayStatus;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import java.util.ArrayList;

/**
 * 短信发送失败提示,点击右侧按钮逐条打开系统短信界面发送. <br/>
 * 如果是逐条手动发送短信,在弹出短信发送框以后,切换回SDK,会在resume中判断是否已全部发送.
 * 
 */
public class SmsSendFailView extends LinearLayout implements Lifecycle {
    /**
     * This is an instance field, unlike the static margin in SmsPayBodyView, so it is computed for
     * each view.
     */
    private final int sideMargin = DensityUtil.dp(30);
    private ArrayList<String> smsPairs;
    private ViewGroup parentView;
    /**
     * 短信发送失败view，包括 发送提示，重新发送，用户不再发送。
     * 
     * @param context
     *            上下文
     * @param parentView
     *            父视图
     * @param smsPairs
     *            号码和短信内容依次排列的列表
     */
    public SmsSendFailView(Context context, ViewGroup parentView, ArrayList<String> smsPairs){
        super(context);
        this.parentView = parentView;
        this.smsPairs = smsPairs;
        // Sending starts from the first pair, at list positions 0 and 1.
        sendIndex = 0;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = TopBottomFrame.BOTTOM_SPACE;
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        addSendTip(context);
        addButtons(context);
    }
    
    private void addSendTip(Context context) {
        TextView tv = new TextView(context);
        Drawable d = ImageLoader
                .loadDrawable(context, "cn.uc.paysdk.sendfail_icon.png", 0);
        int len = DensityUtil.dp(82);
        // setCompoundDrawables draws using the drawable's own bounds, so the icon needs this 82dp
        // square before it is attached.
        d.setBounds(0, 0, len, len);
        tv.setCompoundDrawables(null, d, null, null);
        tv.setCompoundDrawablePadding(DensityUtil.dp(20));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The bottom padding leaves a gap between the tip text and the button row.
        tv.setPadding(0, 0, 0, DensityUtil.dp(62));
        tv.setTextColor(0xFF666666);
        tv.setText(ResourceLoader.getString("SmsSendFailView.sendTip"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(28));
        // This replaces the gravity set a few lines above, which also pins the tip to the top.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(tv, lp);
    }
    
    private void addButtons(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, DensityUtil.dp(80));
        lp.leftMargin = sideMargin;
        // The right margin mirrors the left, so the button row is inset evenly.
        lp.rightMargin = lp.leftMargin;
        container.setGravity(Gravity.CENTER);
        addView(container, lp);
        // Each button takes half of this value as its inner margin, giving a 32dp gap between them
        // (16 + 16).
        int spaceWidth = DensityUtil.dp(32);

        // 左侧的按钮：用户拒绝
        TextView leftButton = new TextView(context);
        leftButton.setText(ResourceLoader.getString("SmsSendFailView.btnLeft"));
        leftButton.setTextColor(0xFF666666);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setBackgroundDrawable(DrawableFactory.createStateSelector(
                        DrawableFactory.createRoundedStrokeDrawable(Color.WHITE,
                                UiConfig.whiteCornerColor, 1, DensityUtil.dp(6)),
                        DrawableFactory.createRoundedDrawableWithRadius(
                                UiConfig.whiteColorPress, DensityUtil.dp(6))));
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(30));
        // With width FILL_PARENT and weight 1, both buttons end up the same width.
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1);
        lp.rightMargin = spaceWidth / 2;
        container.addView(leftButton, lp);
        
        // 右侧的按钮：用户允许
        TextView rightButton = new TextView(context);
        rightButton.setText(ResourceLoader.getString("SmsSendFailView.btnRight"));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setBackgroundDrawable(DrawableFactory.createStateSelector(
                        DrawableFactory.createRoundedDrawableWithRadius(
                                UiConfig.greenColor, DensityUtil.dp(6)),
                        DrawableFactory.createRoundedDrawableWithRadius(
                                UiConfig.greenColorPress, DensityUtil.dp(6))));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(30));
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        lp.leftMargin = spaceWidth / 2;
        container.addView(rightButton, lp);
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; any other context makes the tap do
                // nothing.
                if (getContext() instanceof Activity)
                    ((Activity) getContext()).finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one number/body pair must exist before a composer can open.
                if (smsPairs != null && smsPairs.size() >= 2) {
                    try {
                        // Pair k sits at positions 2k and 2k+1; for example sendIndex 1 reads
                        // positions 2 and 3. A tap after the last pair throws
                        // IndexOutOfBoundsException, which the catch below absorbs.
                        String destAddr = smsPairs.get(sendIndex * 2);
                        String content = smsPairs.get(sendIndex * 2 + 1);
                        // sendIndex moves on only after an intent has started, so a pair with an
                        // empty number or body is not counted.
                        if (!TextUtils.isEmpty(destAddr) && !TextUtils.isEmpty(content)) {
                            // open the system sms app to send the next message
                            Uri uri = Uri.parse("smsto:" + destAddr);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            // The sms_body extra fills in the composer's message text.
                            it.putExtra("sms_body", content);
                            getContext().startActivity(it);
                            sendIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The shared exit-tip flag is cleared on every tap that reaches here, even
                    // when no composer opened.
                    PayStatus.sShowExitTip = false;
                }
            }
        });
    }
    
    @Override
    public void release() {
        parentView = null;
    }

    private int sendIndex = 0;
    @Override
    public void resume() {
        // Integer division counts whole pairs: a list of 4 or 5 entries gives 2, so the check
        // passes once two composers have been opened.
        if(sendIndex >= smsPairs.size()/2 )
        {
            // Child 4 is the slot where SmsPayBodyView inserted its progress view; it becomes
            // visible again and the view at 5 is removed.
            parentView.getChildAt(4).setVisibility(View.VISIBLE);
            parentView.removeViewAt(5);
            release();
        }
    }

    @Override
    public void pause() {
        
    }
}
