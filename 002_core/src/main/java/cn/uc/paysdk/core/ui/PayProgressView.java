/*
 * Shows payment progress at the bottom of a FrameLayout parent: a spinning icon, a status line and
 * a button that finishes the hosting Activity. updateState switches the icon and text between
 * loading, success and failure. For the SMS state it instead hides the parent's child at index 4
 * and inserts an SmsSendFailView at index 5. showState first maps pay-SDK codes to these page
 * states. resume and pause start and stop the spin, and release drops the parent, after which the
 * SMS state only stops the animation.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.display.ImageLoader;
import cn.uc.paysdk.face.PayStatus;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import java.util.ArrayList;

public class PayProgressView extends LinearLayout implements Lifecycle{
    public static final int STATE_LOADING = 0;  //支付结果页,支付中

    public static final int STATE_SUCCESS = 1;  //支付结果页,支付成功

	public static final int STATE_FAILURE = 2;  //支付结果页,支付失败

	public static final int STATE_SMS = 3;      //切换到短信发送失败页面

    /**
     * Indexed by page state, so only states 0 to 2 have text; STATE_SMS (3) always returns from
     * updateState before the lookup.
     */
    private static final String[] STATUS_TEXTS;

    static {
	    // Strings are read once when the class loads and are not refreshed afterwards.
	    STATUS_TEXTS = new String[]{
		    ResourceLoader.getString("PayProResultView.payProgress"),
		    ResourceLoader.getString("PayProResultView.paySuccess"),
		    ResourceLoader.getString("PayProResultView.payFail")
	    };
    }

	private ImageView icon;
	private TextView statusText;
    private int state;
	/**
	 * True between resume and pause; the loading state starts a spin only while this is set, apart
	 * from the initial spin in addIcon.
	 */
	private boolean resumed;
    /**
     * Container whose children the SMS state hides and inserts into; cleared by release.
     */
    private ViewGroup parent;
	
	public PayProgressView(Context context, ViewGroup parent){
        super(context);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = TopBottomFrame.BOTTOM_SPACE;
		setLayoutParams(lp);
		setOrientation(LinearLayout.VERTICAL);

        this.parent = parent;

		addIcon(context);
        addStatusText(context);
		addButton(context);
    }

    /** 把支付状态转换为页面状态 */
    private static int toPageState(int paySdkState){
        // Pay-SDK codes sit one below the page constants: 0 becomes STATE_SUCCESS (1), 1 becomes
        // STATE_FAILURE (2), 2 becomes STATE_SMS (3), and any other value, such as -1 or 5, falls
        // through to STATE_LOADING (0).
        switch (paySdkState){
            case 0:
                return STATE_SUCCESS;
            case 1:
                return STATE_FAILURE;
            case 2:
                return STATE_SMS;
        }

        return STATE_LOADING;
    }
	
	private void addIcon(Context context){
		icon = new ImageView(context);
		int iconWidth = DensityUtil.scale(82);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth,iconWidth);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		addView(icon, lp);
		
		icon.setImageDrawable(ImageLoader.loadDrawable(context, "cn.uc.paysdk.payloading.png", 0.0f));
		// Starts spinning immediately on construction, before any resume call.
		icon.startAnimation(createSpinAnimation());
	}
	
	private void addStatusText(Context context){
		statusText = new TextView(context);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.scale(130));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DensityUtil.scale(24);
		statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		statusText.setTextColor(0xFF666666);
		addView(statusText, lp);
		// Sets the loading text. Because resumed is still false here, this call does not start a
		// second spin.
		updateState(STATE_LOADING, null);
		state = STATE_LOADING;
	}
	
	private void addButton(Context context){
		TextView btn = new TextView(context);
		btn.setText(ResourceLoader.getString("PayProResultView.btn"));
		btn.setTextColor(Color.WHITE);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundDrawable(DrawableFactory.createStateSelector(
			DrawableFactory.createRoundedDrawableWithRadius(UiConfig.greenColor, DensityUtil.scale(6)),
			DrawableFactory.createRoundedDrawableWithRadius(UiConfig.greenColorPress, DensityUtil.scale(6))
		));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.scale(80));
		lp.leftMargin = DensityUtil.scale(30);
		lp.rightMargin = lp.leftMargin;
		addView(btn, lp);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(getContext() instanceof Activity){
					Log.d("TAG", "getContext() returns an Activity!");
					((Activity)getContext()).finish();
				}
			}
		});
	}
	
	private Animation createSpinAnimation(){
		// Rotates around the icon's centre (0.5 of its own width and height); linear interpolation
		// at 1500 ms per turn, with infinite RESTART repeats, gives a constant-speed spin.
		RotateAnimation animation = new RotateAnimation(0.0f , 359.0f, Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		
		return animation;
	}
    @Override
	public void release(){
        // After this, updateState(STATE_SMS) stops the spin but no longer inserts the SMS view.
        parent = null;
    }
	/**
	 * Entry point taking a pay-SDK status; for example showState(1, null) shows the failure page.
	 */
	public void showState(int state, Bundle data)
    {this.updateState(toPageState(state),data);}
	@Override
	public void resume(){
		resumed = true;
		
		// Re-applies the loading state so that the spin restarts after a pause; success and
		// failure keep their static icons.
		if(icon != null && state == STATE_LOADING){
			this.updateState(state, null);
		}
	}

	public void updateState(int state, Bundle data){
		this.state = state;

        // In the SMS branch the spinner stops, and the SMS failure view is swapped in only when a
        // parent is attached.
        if(state == STATE_SMS){
            icon.clearAnimation();

            if(parent != null){
	            // A null Bundle or a missing "sms" key both pass a null list to SmsSendFailView.
	            ArrayList<String> sms = data == null ? null : data.getStringArrayList("sms");
				// 隐藏第 4 个子视图，在第 5 位插入短信发送失败页面
				parent.getChildAt(4).setVisibility(View.INVISIBLE);
				// getChildAt(4) must return a view, or the call above fails on null; inserting at
				// index 5 places the new view directly after that hidden child.
				parent.addView(new SmsSendFailView(this.getContext(),parent,sms),5);
                // The state falls back to loading, so a later resume re-applies loading and
                // restarts the spin on this hidden view.
                this.state = STATE_LOADING;
            }

            return;
        }

		switch (state){
            case STATE_LOADING:
				PayStatus.sShowExitTip = false;//点击返回，不弹出蒙板
				icon.setImageDrawable(ImageLoader.loadDrawable(getContext(), "cn.uc.paysdk.payloading.png", 0.0f));
                // Spins only while resumed; otherwise resume starts the spin later.
                if (resumed){ icon.startAnimation(createSpinAnimation()); }
                break;
            case STATE_SUCCESS:
				PayStatus.sShowExitTip = false;//点击返回，不弹出蒙板
				icon.clearAnimation();
                icon.setImageDrawable(ImageLoader.loadDrawable(getContext(), "cn.uc.paysdk.pay_success.png", 0.0f));
                break;
            case STATE_FAILURE:
				PayStatus.sShowExitTip = false;//点击返回，不弹出蒙板
				icon.clearAnimation();
                icon.setImageDrawable(ImageLoader.loadDrawable(getContext(), "cn.uc.paysdk.pay_fail.png", 0.0f));
                break;
        }
	    // The state is the array index, for example STATE_FAILURE (2) shows STATUS_TEXTS[2];
	    // callers must pass a value from 0 to 3.
	    statusText.setText(STATUS_TEXTS[state]);
	}

	@Override
	public void pause(){
		// Cleared so that a later loading update does not restart the spin until resume.
		resumed = false;
		if(icon != null)
		{icon.clearAnimation();}
	}

    /**
     * Stops the spin without touching resumed, so a later resume or loading update can start it
     * again.
     */
    public void stopAnimation(){
        if(icon != null){
            icon.clearAnimation();
        }
    }
}
