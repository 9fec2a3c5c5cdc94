/*
 * Builds the SDK's UI drawables in code: stroked and rounded GradientDrawables, ShapeDrawables
 * with chosen corners rounded, layered drawables, a pressed/focused state selector, a tiled
 * background from an asset bitmap, and separator lines. All methods are static and keep no state
 * between calls. createLayeredDrawable reads LocaleUtils.isArabicLayout to mirror its padding.
 * createRepeatBackground sizes its tile with ScreenUtils against the shorter screen side.
 */
package cn.uc.paysdk.lib.ui.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import cn.uc.paysdk.lib.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Creates drawables for various components.
 */
public class DrawableFactory {
	
	/**
	 * Fills with contentColor and draws a border width pixels thick in strokeColor. The corners
	 * stay square.
	 */
	public static GradientDrawable createStrokeDrawable(int contentColor,
            int strokeColor, int width) {
        GradientDrawable d = new GradientDrawable();

        d.setColor(contentColor);
        d.setStroke(width, strokeColor);

        return d;
    }
	
	/**
	 * Same as createStrokeDrawable, plus one corner radius in pixels applied to all four corners.
	 */
	public static GradientDrawable createRoundedStrokeDrawable(int contentColor,
            int strokeColor, int width, int radius) {
        GradientDrawable d = new GradientDrawable();

        d.setColor(contentColor);
        d.setStroke(width, strokeColor);
        d.setCornerRadius(radius);

        return d;
    }

    public static LayerDrawable createLayeredDrawable(Drawable bottomLayer,
            Drawable topLayer, int width, int height)
    {
        ArrayList<Drawable> layers = new ArrayList<Drawable>();

        // The transparent middle layer draws nothing. It exists only for its padding, which
        // LayerDrawable applies as an inset to the layers above it, so topLayer is squeezed into a
        // small box.
        ShapeDrawable transparentDrawable = new ShapeDrawable(new RectShape());
        transparentDrawable.getPaint().setColor(0x00000000);
        // Worked example: width 320 and height 80 give offsetY 30 and offsetX 10.
        int offsetY = height * 3 / 8;
        int offsetX = width / 32;
        // With those numbers, left-to-right padding is left 260, top 30, right 20, bottom 30. That
        // leaves a 40x20 box near the right edge. Arabic layouts swap left and right, putting the
        // box near the left edge.
        if(LocaleUtils.isArabicLayout()) {
            transparentDrawable.setPadding(offsetX * 2, offsetY, width - offsetX * 6, offsetY);
        }else {
            transparentDrawable.setPadding(width - offsetX * 6, offsetY, offsetX * 2,
                    offsetY);
        }

        // Null layers are skipped, so the array holds one to three entries.
        if (bottomLayer != null) {
            layers.add(bottomLayer);
        }

        if (transparentDrawable != null) {
            layers.add(transparentDrawable);
        }

        if (topLayer != null) {
            layers.add(topLayer);
        }

        return new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
    }

    public static ShapeDrawable createTopRoundedDrawable() {
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the first two pairs get 12, so just the top corners are rounded.
        RoundRectShape rrs = new RoundRectShape(new float[] {
                12, 12, 12, 12,
                0, 0, 0, 0}, null, null);

        ShapeDrawable drawable = new ShapeDrawable(rrs);
        drawable.getPaint().setColor(UiColors.TOP_PANEL_COLOR);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        return drawable;
    }

    public static ShapeDrawable createRoundedDrawable(int color) {
        // All four corners use radius 12, the fixed-size counterpart of
        // createRoundedDrawableWithRadius.
        RoundRectShape rrs = new RoundRectShape(new float[] {
                12, 12, 12, 12,
                12, 12, 12, 12}, null, null);

        ShapeDrawable drawable = new ShapeDrawable(rrs);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        return drawable;
    }

    public static ShapeDrawable createRoundedDrawableWithRadius(int color, int radius) {
        RoundRectShape rrs = new RoundRectShape(new float[] {
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius}, null, null);

        ShapeDrawable drawable = new ShapeDrawable(rrs);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        return drawable;
    }

    public static StateListDrawable createStateSelector(Drawable defaultDrawable,
                                                        Drawable highlightDrawable) {
        // StateListDrawable uses the first entry whose states all match, so the highlight entries
        // must come first and the empty set last as the catch-all. A view that is neither pressed
        // nor focused falls through to defaultDrawable.
        StateListDrawable d = new StateListDrawable();

        d.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused }, highlightDrawable);
        d.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, highlightDrawable);
        d.addState(new int[] { android.R.attr.state_focused }, highlightDrawable);
        d.addState(new int[] { android.R.attr.state_pressed }, highlightDrawable);
        d.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
        d.addState(new int[] {}, defaultDrawable);

        return d;
    }
    
    public static LinearLayout createRepeatBackground(Context mContext){
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// minValue is the shorter display side, so portrait and landscape pass the same reference
		// to ScreenUtils.scale.
		int minValue = width <= height ? width:height;
		LinearLayout content = new LinearLayout(mContext);
		// On IOException the layout is returned with no background, orientation or weight sum set.
		try {
			InputStream bgStream = mContext.getAssets().open("uc.9game.repeat_bg.png");
			Bitmap bgBmp = BitmapFactory.decodeStream(bgStream);
			bgStream.close();
			bgBmp = Bitmap.createScaledBitmap(bgBmp,ScreenUtils.scale(bgBmp.getWidth(), minValue),
					ScreenUtils.scale(bgBmp.getHeight(), minValue), true);
			BitmapDrawable bd = new BitmapDrawable(bgBmp);
			// The tile repeats across the width, and its edge pixels stretch vertically.
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			content.setBackgroundDrawable(bd);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setWeightSum(1f);
			content.setVisibility(View.VISIBLE);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return content;
    }
    
    public static void startSpinAnimation(View view) {
        // Clear any previous animation first.
        view.clearAnimation();

        // Going from 359 to 0 degrees turns the view counterclockwise about its own center, at 0.5
        // of its width and height.
        RotateAnimation rotate = new RotateAnimation(359,
                0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // One full rotation per second.
        rotate.setDuration(1 * 1000);
        // Repeating forever with a linear interpolator gives constant speed with no pause between
        // turns. The spin runs until the view's animation is cleared, for example by calling this
        // method again.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.setAnimation(rotate);

        view.startAnimation(rotate);
    }
    
    public static ShapeDrawable createBottomRoundedDrawable() {
        // Only the last two radius pairs, bottom-right and bottom-left, are rounded, mirroring
        // createTopRoundedDrawable.
        RoundRectShape rrs = new RoundRectShape(new float[] {
                0, 0, 0, 0,
                12, 12, 12, 12}, null, null);

        ShapeDrawable drawable = new ShapeDrawable(rrs);
        drawable.getPaint().setColor(-23534);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        return drawable;
    }

    public static ShapeDrawable createBottomRoundedDrawableWithRadius(int color, int radius) {
        RoundRectShape rrs = new RoundRectShape(new float[] {
                0, 0, 0, 0,
                radius, radius, radius, radius}, null, null);

        ShapeDrawable drawable = new ShapeDrawable(rrs);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        return drawable;
    }

    public static LayerDrawable createSeparatorDrawable() {
        Drawable[] layers = { null, null };

        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        rect.getPaint().setColor(-3158065);
        // The 1 px bottom padding insets the second layer by one pixel, so the first color shows
        // as a one-pixel line along the bottom edge.
        rect.setPadding(0, 0, 0, 1);

        ShapeDrawable rect2 = new ShapeDrawable(new RectShape());
        rect2.getPaint().setColor(UiColors.SEPARATOR_FILL_COLOR);

        layers[0] = rect;
        layers[1] = rect2;

        return new LayerDrawable(layers);
    }

    /**
     * Same layering as createSeparatorDrawable, with the alternate fill color on top.
     */
    public static LayerDrawable createAltSeparatorDrawable() {
        Drawable[] layers = { null, null };

        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        rect.getPaint().setColor(-3158065);
        rect.setPadding(0, 0, 0, 1);

        ShapeDrawable rect2 = new ShapeDrawable(new RectShape());
        rect2.getPaint().setColor(UiColors.ALT_SEPARATOR_FILL_COLOR);

        layers[0] = rect;
        layers[1] = rect2;

        return new LayerDrawable(layers);
    }
    
    
}
