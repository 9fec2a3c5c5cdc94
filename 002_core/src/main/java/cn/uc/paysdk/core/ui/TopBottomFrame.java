/*
 * Builds the payment dialog card: a white, rounded, fixed-size frame with a logo at the top left
 * and a customer service line at the bottom right. The middle content depends on how many pay
 * types are passed in. None gives a PayFailView, one gives a spacer plus SmsPayBodyView, and
 * several give a PayTypeListView. Children therefore sit at fixed positions: logo 0, footer 1,
 * content from 2 on, and sibling views rely on those indexes. Each release, resume and pause call
 * is forwarded, in child order, to every child that implements Lifecycle.
 */
package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.display.ImageLoader;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * 容器框架布局,放置支付方式/支付状态的FrameLayout <br/>
 * 1.添加商户标志 <br/>
 * 2.添加底部的客服热线
 *
 */
public class TopBottomFrame extends FrameLayout implements Lifecycle {
    /** 窄屏幕 */
    public final static int NARROW_WIDTH = DensityUtil.dp(340);
    /** 窗体的宽度 */
    public final static int FRAME_WIDTH = DensityUtil.dp(604);
    /** 底部间距高度,用来和黑色半透空出空间 */
    public final static int BOTTOM_SPACE = DensityUtil.dp(70);
    /** 上下左右内边距 */
    private static final int SIDE_PADDING = DensityUtil.dp(20);
    /** 内边距,主要为了和背景那边间隔 */
    private static final int INNER_PADDING = DensityUtil.dp(30);
    /** 第三个内容区 */
    public static final int INDEX_SPACER = 2;
    public static final int INDEX_CONTENT = 3;
    /**
     * The footer is child 1 because addFooter runs straight after addLogo.
     */
    public static final int INDEX_FOOTER = 1;
    public static final int INDEX_EXTRA = 5;
    
    /**
     * 窗体布局:顶部加载商户logo,底部显示客服电话. 添加支付方式列表
     * 
     * @param context
     *            视图的上下文
     * @param payTypes
     *            支付方式id集合
     */
    public TopBottomFrame(Context context, String[] payTypes){
        super(context);
        
        // The card is 604dp by 500dp and centred in its parent.
        int height = DensityUtil.dp(500);
        setLayoutParams(new FrameLayout.LayoutParams(FRAME_WIDTH, height,
                Gravity.CENTER));
        setBackgroundDrawable(DrawableFactory.createRoundedDrawableWithRadius(
                Color.WHITE, DensityUtil.dp(10)));
        addLogo(context);
        addFooter(context);
        // A null or empty array appends a PayFailView after the logo and footer.
        if (payTypes == null || payTypes.length == 0) {
            addView(new PayFailView(context));
        }
        else {
            if (payTypes != null && payTypes.length == 1) {
                // The blank view fills index 2 so that the body lands at INDEX_CONTENT (3), the
                // index SmsPayBodyView hides on confirm.
                addView(new View(context), INDEX_SPACER);
                // The single pay type id is passed as the body view's orderId argument.
                addView(new SmsPayBodyView(context, this, payTypes[0]), INDEX_CONTENT);
            } else {
                addView(new PayTypeListView(context, this, payTypes), INDEX_SPACER);
            }
        }
        
    }

    private void addLogo(Context context){
        ImageView logo = new ImageView(context);
        Drawable d = ImageLoader
                .loadDrawable(context, UiConfig.customerLogoPath, 0);
        // When no logo loads, an empty ImageView is still added, so the footer keeps index 1.
        if (d != null) {
            logo.setBackgroundDrawable(d);
            int logoHei = DensityUtil.dp(36);
            // The width keeps the logo's aspect ratio at a fixed 36dp height; for a 200x50 image
            // and logoHei 54, it gives 200 * 54 / 50 = 216. Multiplying before dividing avoids
            // losing the fraction.
            int logoWid = d.getIntrinsicWidth() * logoHei
                    / d.getIntrinsicHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(logoWid, logoHei,
                    Gravity.TOP | Gravity.LEFT);
            lp.topMargin = SIDE_PADDING;
            lp.leftMargin = INNER_PADDING;
            logo.setLayoutParams(lp);
        }
        addView(logo);
    }

    private void addFooter(Context context){
        TextView tv = new TextView(context);
        // An empty phone string leaves a blank TextView, which still takes the footer slot.
        if (UiConfig.customerServicePhone.length() > 0) {
            tv.setTextColor(0xFF999999);
            tv.setText(ResourceLoader.getString("TopBottomFrameLy.bottom")
                    + UiConfig.customerServicePhone);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(24));
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        lp.bottomMargin = SIDE_PADDING;
        lp.rightMargin = INNER_PADDING;
        addView(tv, lp);
    }

    @Override
    public void release() {
        // The child count is read once, before any child is released.
        for(int i = 0, n = getChildCount(); i < n; i++){
            View v = getChildAt(i);
            if(v instanceof Lifecycle){
                Lifecycle ld = (Lifecycle) v;
                ld.release();
            }
        }
    }

    @Override
    public void resume() {
        for(int i = 0, n = getChildCount(); i < n; i++){
            View v = getChildAt(i);
            if(v instanceof Lifecycle){
                Lifecycle ld = (Lifecycle) v;
                ld.resume();
            }
        }
    }

    @Override
    public void pause() {
        for(int i = 0, n = getChildCount(); i < n; i++){
            View v = getChildAt(i);
            if(v instanceof Lifecycle){
                Lifecycle ld = (Lifecycle) v;
                ld.pause();
            }
        }
    }
}
