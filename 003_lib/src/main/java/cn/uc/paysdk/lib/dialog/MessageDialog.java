/*
 * Builds a rounded message dialog in code. Builder collects text, flags and callbacks, and
 * create() assembles a vertical panel inside a transparent-background dialog: an optional title,
 * an optional divider, the message, and a full-width bottom button, with an optional close icon
 * overlaid in a corner. create() stores its message TextView in a static field, which the static
 * setMessage methods then update, so the text can change after the dialog is shown. Layout
 * settings must be made before create(), which reads them once. The two callbacks are read from
 * the builder at click time, and neither click handler dismisses the dialog.
 */
package cn.uc.paysdk.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.lib.callback.ActionCallback;
import cn.uc.paysdk.lib.ui.res.Colors;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.ui.style.LocaleUtils;
import cn.uc.paysdk.lib.utils.AssetUtils;
import cn.uc.paysdk.lib.utils.ScreenUtils;

/**
 * 消息对话框
 */
public class MessageDialog extends Dialog
{
	
	public MessageDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public MessageDialog(Context context)
	{
		super(context);
	}

	
	/** 文本 */
	private static TextView messageView = null;

	/**
	 * 设置文本
	 */
	public static void setMessage(Spanned message)
	{
		// messageView is static and each Builder.create() overwrites it, so this updates only the
		// most recently built dialog and does nothing before any dialog has been built.
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}
	
	/**
	 * 设置文本
	 */
	public static void setMessage(String message)
	{
		// Same as the Spanned overload, but for plain text.
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}

	/**
	 * 对话框构建器
	 */
	public static class Builder
	{
		/**
		 * The title, divider and close icon all default to hidden, so a title passed to the
		 * constructor appears only after setShowTitle(true).
		 */
		private boolean showCloseButton = false;
		private boolean showTitle = false;
		/**
		 * The divider is drawn only under a shown title, so this flag has no effect while
		 * showTitle is false.
		 */
		private boolean showDivider = false;
		/** 关闭按钮回调 */
		private ActionCallback cancelListener;
		/** 上下文 */
		private Context context;
		/** 标题 */
		private String title;
		/** 文本 */
		private String message;
		/** 按钮文字 */
		private String buttonText;
		/** 回调 */
		private ActionCallback callback;
		/** 标准宽度 */
		private int width;
		/** 标题位置 */
		private int titleGravity = 0;
		/** 消息位置 */
		private int messageGravity = Gravity.CENTER;

		/**
		 * width is the base size from which create() derives the 80% content width and the
		 * close-icon size. callback runs on every button click, and the handler calls it without a
		 * null check.
		 */
		public Builder(Context context, String title, String message, String buttonText, int width, ActionCallback callback)
		{
			this.context = context;
			this.title = title;
			this.message = message;
			this.buttonText = buttonText;
			this.width = width;
			this.callback = callback;
		}

		/**
		 * Reads the resource through Context.getText and casts it to String; like setMessage, it
		 * returns the builder for chaining.
		 */
		public Builder setMessageRes(int messageResID)
		{
			this.message = (String) context.getText(messageResID);
			return this;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		@SuppressWarnings("deprecation")
		public MessageDialog create()
		{

			FrameLayout layout = new FrameLayout(context);
			LayoutParams flayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Title, divider and message widths, and their margins, are scaled from 80% of the
			// base width; for a width of 600 this gives 480.
			int cellWidth = (int) (width * 0.8);

			// 内容
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// Radius 6 matches the bottom-rounded shape of the button strip added below, so the
			// panel and strip share the same lower corners.
			linearLayout.setBackgroundDrawable(DrawableFactory.createRoundedDrawableWithRadius(0xfffff9eb, 6));
			linearLayout.setLayoutParams(flayoutParams);

			// 标题
			if (showTitle)
			{
				LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(cellWidth, ScreenUtils.scale(82,
						cellWidth));

				TextView titleView = new TextView(context);
				titleView.setLayoutParams(boxParams);
				titleView.setText(title);
				titleView.setTextSize(18.5f);
				titleView.setTextColor(0xffffa412);
				// A title gravity of 0 (the default) means centered; any other value is passed
				// straight to setGravity.
				if (titleGravity == 0)
				{
					titleView.setGravity(Gravity.CENTER);
				}
				else
				{
					titleView.setGravity(titleGravity);
				}
				linearLayout.addView(titleView);
				
				// 分割线
				if (showDivider)
				{
					// A 1-pixel-high line as wide as the content, with left and right margins
					// scaled from cellWidth.
					LinearLayout.LayoutParams splitLineParams = new LinearLayout.LayoutParams(cellWidth, 1);
					splitLineParams.setMargins(ScreenUtils.scale(5, cellWidth), 0, ScreenUtils.scale(5, cellWidth), 0);
					View splitLine = new View(context);
					splitLine.setLayoutParams(splitLineParams);
					splitLine.setBackgroundColor(0xffcfcfcf);

					linearLayout.addView(splitLine);
				}
			}

			// 文本
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(cellWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(ScreenUtils.scale(10, cellWidth), ScreenUtils.scale(50, cellWidth), ScreenUtils.scale(10,
					cellWidth), ScreenUtils.scale(50, cellWidth));

			// Assigning the static field here is what lets the static setMessage methods reach
			// this dialog later.
			messageView = new TextView(context);
			messageView.setLayoutParams(textParams);
			messageView.setText(message);
			messageView.setTextSize(17f);
			messageView.setTextColor(Colors.TEXT_COLOR);
			// messageGravity defaults to CENTER, and an explicit 0 also falls back to CENTER.
			if (messageGravity == 0)
			{
				messageView.setGravity(Gravity.CENTER);
			}
			else
			{
				messageView.setGravity(messageGravity);
			}
			linearLayout.addView(messageView);

			// 按钮
			LinearLayout.LayoutParams btnBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					ScreenUtils.scale(82, cellWidth));
			LinearLayout layoutBtn = new LinearLayout(context);
			layoutBtn.setBackgroundDrawable(DrawableFactory.createBottomRoundedDrawableWithRadius(0xffffa412, 6));
			layoutBtn.setLayoutParams(btnBoxParams);
			layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
			layoutBtn.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the single button take the whole strip width, so the entire orange
			// bar responds to clicks.
			buttonLayoutParams.weight = 1.0f;
			Button button = new Button(context);
			button.setText(buttonText);
			button.setTextColor(Color.WHITE);
			button.setTextSize(17f);
			button.setGravity(Gravity.CENTER);
			// The transparent button background lets the strip's rounded orange drawable show
			// through.
			button.setBackgroundColor(0);
			button.setLayoutParams(buttonLayoutParams);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The dialog stays open here; closing it is up to the callback.
					callback.onAction();
				}
			});
			layoutBtn.addView(button);
			linearLayout.addView(layoutBtn);
			layout.addView(linearLayout);

			// Close 图标
			if (showCloseButton)
			{
				FrameLayout.LayoutParams closelayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The close icon sits in the top-right corner, or top-left when LocaleUtils
				// reports an Arabic layout.
				if (!LocaleUtils.isArabicLayout())
				{
					closelayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				}
				else
				{
					closelayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				}
				LinearLayout closeBtn = new LinearLayout(context);
				closeBtn.setLayoutParams(closelayoutParams);
				// Unlike the panel contents, the icon size and its margins scale from the full
				// width, not cellWidth; the margins enlarge the clickable LinearLayout around the
				// small image.
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ScreenUtils.scale(20, width), ScreenUtils.scale(20, width));
				int cDelta = ScreenUtils.scale(16, width);
				imageParams.setMargins(cDelta, cDelta, cDelta, cDelta);
				ImageView mImageClose = new ImageView(context);
				// A state selector switches between two bundled images according to the view's
				// state.
				mImageClose.setBackgroundDrawable(DrawableFactory.createStateSelector(AssetUtils.loadAsset(context,
						"uc.9game.close.gray.png"), AssetUtils.loadAsset(context, "uc.9game.close.png")));
				mImageClose.setLayoutParams(imageParams);
				closeBtn.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// With no cancel listener set, a click does nothing and the dialog stays
						// open.
						if (cancelListener != null)
						{
							cancelListener.onAction();
						}
					}

				});
				closeBtn.addView(mImageClose);
				layout.addView(closeBtn);
			}

			final MessageDialog dialog = new MessageDialog(context, android.R.style.Theme_Dialog);
			// Touches outside the panel do not cancel the dialog.
			dialog.setCanceledOnTouchOutside(false);
			// requestWindowFeature must come before setContentView, or Android throws; removing
			// the title bar leaves the custom layout as the only content.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background leaves only the rounded panel and the overlaid close
			// icon visible.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 设置cancel回调
		 * 
		 * @param cancelListener
		 */
		public void setCancelListener(ActionCallback cancelListener)
		{
			// The close handler reads this field when clicked, so setting it even after create()
			// takes effect for that dialog.
			this.cancelListener = cancelListener;
		}

		/**
		 * 显示cancel按钮
		 * 
		 * @param showCloseButton
		 */
		public void setShowCloseButton(boolean showCloseButton)
		{
			// Read only by create(), so it must be set before building.
			this.showCloseButton = showCloseButton;
		}

		/**
		 * 设置标题
		 * 
		 * @param titleResID
		 */
		public Builder setTitleRes(int titleResID)
		{
			this.title = (String) context.getText(titleResID);
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 */
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		/**
		 * 设置要不要显示标题
		 * 
		 * @param showTitle
		 */
		public void setShowTitle(boolean showTitle)
		{
			// Returns void, unlike setTitle, so it cannot be chained; call it before create().
			this.showTitle = showTitle;
		}

		/**
		 * 标题位置
		 * 
		 * @param titleGravity
		 */
		public void setTitleGravity(int titleGravity)
		{
			this.titleGravity = titleGravity;
		}

		/**
		 * 按钮文字
		 * 
		 * @param buttonText
		 */
		public void setButtonText(String buttonText)
		{
			this.buttonText = buttonText;
		}

		/**
		 * 是不是要显示分割线
		 * 
		 * @param showDivider
		 */
		public void setShowDivider(boolean showDivider)
		{
			this.showDivider = showDivider;
		}

		/**
		 * 设置消息位置
		 * 
		 * @param messageGravity
		 */
		public void setMessageGravity(int messageGravity)
		{
			// Takes any Gravity value; create() treats 0 as CENTER.
			this.messageGravity = messageGravity;
		}
	}
}
