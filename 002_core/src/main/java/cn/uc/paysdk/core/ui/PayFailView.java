/*
 * Builds the payment-failure panel: a failure icon, a tip text and one full-width green button,
 * stacked vertically. It sets its own FrameLayout layout parameters, which pin it to the bottom
 * centre of its parent and lift it by TopBottomFrame.BOTTOM_SPACE. Constructing the view also
 * clears the shared PayStatus.sShowExitTip flag. The button finishes the hosting Activity when the
 * context is one.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.display.ImageLoader;
import cn.uc.paysdk.face.PayStatus;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class PayFailView extends LinearLayout {
	private ImageView icon;
	private TextView tipText;
	
	public PayFailView(Context context){
		super(context);
		
		// These are FrameLayout parameters, so the bottom gravity and margin take effect only when
		// the parent is a FrameLayout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = TopBottomFrame.BOTTOM_SPACE;
		setLayoutParams(lp);
		setOrientation(LinearLayout.VERTICAL);
		
		addIcon(context);
		addTip(context);
		addButton(context);
		// The flag is set at construction, so it changes back-key handling as soon as this view is
		// built, even before it is shown.
		PayStatus.sShowExitTip = false;//点击返回，不弹出蒙板
	}
	
	private void addIcon(Context context){
		icon = new ImageView(context);
		int iconWidth = DensityUtil.scale(82);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth,iconWidth);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		addView(icon, lp);
		
		icon.setImageDrawable(ImageLoader.loadDrawable(context, "cn.uc.paysdk.pay_fail.png", 0.0f));
	}
	
	private void addTip(Context context){
		tipText = new TextView(context);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(36));

		// A fixed scale(130) height leaves room for several lines of text and keeps the button at
		// the same position whatever the text length.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.scale(130));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DensityUtil.scale(24);
		tipText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		tipText.setTextColor(0xFF666666);
		addView(tipText, lp);
		tipText.setText(ResourceLoader.getString("NoPaytypeTipView.text"));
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
		// The same scale(30) inset on both sides as the button row in ExitPayTipView.
		lp.leftMargin = DensityUtil.scale(30);
		lp.rightMargin = lp.leftMargin;
		addView(btn, lp);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing the Activity is the only action; with a non-Activity context the click
				// is ignored.
				if(getContext() instanceof Activity){
					Log.d("TAG", "getContext() returns an Activity!");
					((Activity)getContext()).finish();
				}
			}
		});
	}
}
