/*
 * Builds a full-screen dimmed overlay with a white rounded card that holds a tip text loaded from
 * resources and a row of two equal buttons. The constructor sizes and styles the card first. It
 * then adds the body before the buttons, so the text sits above the button row in the vertical
 * card. The left button finishes the hosting Activity when the view's context is one. The right
 * button only makes this overlay INVISIBLE, so it stays attached to its parent.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**退出支付提示页面*/
public class ExitPayTipView extends LinearLayout{
	private final int sideMargin = DensityUtil.scale(30);

	private LinearLayout container = null;

	public ExitPayTipView(Context context){
		super(context);

		// Alpha 0x88 over black lets the content underneath show through dimmed.
		setBackgroundColor(0x88000000);

		setGravity(Gravity.CENTER);

		container = new LinearLayout(context);
		// The card height is fixed at scale(280), so the body margins (72 + 55) and the scale(80)
		// button row, 207 scaled units in all, plus the text height must fit inside it.
		addView(container, new LayoutParams(TopBottomFrame.FRAME_WIDTH, DensityUtil.scale(280)));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundDrawable(DrawableFactory.createRoundedDrawableWithRadius(Color.WHITE, DensityUtil.scale(10)));

		addBody(context);
		addButtons(context);
	}

	/**加入正文内容*/
	private void addBody(Context context){
		TextView tip = new TextView(context);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DensityUtil.scale(72);
		lp.bottomMargin = DensityUtil.scale(55);

		tip.setTextColor(0xFF666666);
		tip.setGravity(Gravity.CENTER_HORIZONTAL);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));
		tip.setText(ResourceLoader.getString("ExitPayTipView.body"));

		container.addView(tip, lp);
	}

	/**加入取消和确定*/
	private void addButtons(Context context){
		// Split in half between the two buttons further down, so the gap between them totals
		// scale(32).
		int spaceSize = 0;

		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.scale(80));
		containerLp.leftMargin = sideMargin;
		containerLp.rightMargin = containerLp.leftMargin;
		container.addView(buttonContainer, containerLp);

		spaceSize = DensityUtil.scale(32);

		//取消按钮
		TextView cancel = new TextView(context);
		cancel.setText(ResourceLoader.getString("ExitPayTipView.btnLeft"));
		cancel.setGravity(Gravity.CENTER);
		cancel.setBackgroundDrawable(DrawableFactory.createStateSelector(
			DrawableFactory.createRoundedStrokeDrawable(Color.WHITE, UiConfig.whiteCornerColor, 1, DensityUtil.scale(6)),
			DrawableFactory.createRoundedDrawableWithRadius(UiConfig.whiteColorPress, DensityUtil.scale(6))
		));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));
		cancel.setTextColor(0xFF666666);

		// A MATCH_PARENT width with weight 1.0 on both buttons shares the row equally; each button
		// gives up half of spaceSize on its inner side.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
		lp.rightMargin = spaceSize / 2;
		buttonContainer.addView(cancel, lp);

		//确定按钮
		TextView ok = new TextView(context);
		ok.setText(ResourceLoader.getString("ExitPayTipView.btnRight"));
		ok.setTextColor(Color.WHITE);
		ok.setGravity(Gravity.CENTER);
		ok.setBackgroundDrawable(DrawableFactory.createStateSelector(
			DrawableFactory.createRoundedDrawableWithRadius(UiConfig.greenColor, DensityUtil.scale(6)),
			DrawableFactory.createRoundedDrawableWithRadius(UiConfig.greenColorPress, DensityUtil.scale(6))
		));
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
		lp.leftMargin = spaceSize / 2;
		buttonContainer.addView(ok, lp);

		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Only an Activity context can be finished; with any other context this click does
				// nothing.
				if (getContext() instanceof Activity)
                { ((Activity)getContext()).finish(); }
			}
		});

		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Hides rather than removes the overlay, so a later setVisibility(VISIBLE) shows
				// it again.
				setVisibility(View.INVISIBLE);
			}
		});
	}
}
