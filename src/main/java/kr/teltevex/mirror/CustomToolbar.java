/*
 * Recolors a toolbar and the views inside it to one color. Image drawables get a SRC_IN color
 * filter, text views take the color as their text color, and action-menu items get the filter on
 * their compound drawables. tintToolbar visits the direct children, and tintView recurses through
 * any nested ViewGroup. The subclass repeats the whole walk after every layout, using its
 * tintColor field.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

// 커스터마이징된 Toolbar 액션바
public class CustomToolbar extends Toolbar {

	public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public CustomToolbar(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public static void tintToolbar(Toolbar toolbarView, int color) {

		// SRC_IN keeps each drawable's alpha shape and replaces its pixels with the color, so
		// icons become flat silhouettes in that color.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

		for (int i = 0; i < toolbarView.getChildCount(); i++) {

			View view = toolbarView.getChildAt(i);
			tintView(view, colorFilter, color);
		}

		toolbarView.setTitleTextColor(color);
		toolbarView.setSubtitleTextColor(color);
	}

	private static void tintView(View view, ColorFilter cf, int color) {

		// These checks are not exclusive. An ImageButton also passes the ImageView test, and an
		// EditText or AutoCompleteTextView also passes the TextView test, so some settings are
		// applied twice with the same values.
		if (view instanceof ImageButton) {
			((ImageButton) view).getDrawable().setAlpha(255); // alpha
			((ImageButton) view).getDrawable().setColorFilter(cf); // tint
		}

		if (view instanceof ImageView) {
			((ImageView) view).getDrawable().setAlpha(255); // alpha
			((ImageView) view).getDrawable().setColorFilter(cf); // tint
		}

		if (view instanceof AutoCompleteTextView) {
			((AutoCompleteTextView) view).setTextColor(color);
		}

		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}

		if (view instanceof EditText) {
			((EditText) view).setTextColor(color);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);

				tintView(child, cf, color);
			}
		}

		// ActionMenuView is itself a ViewGroup, so its children were already visited above. This
		// pass adds the filter to each non-null compound drawable of every ActionMenuItemView
		// child.
		if (view instanceof ActionMenuView) {

			for (int i = 0; i < ((ActionMenuView)view).getChildCount(); i++) {

				View child = ((ActionMenuView)view).getChildAt(i);

				if (child instanceof ActionMenuItemView) {

					int drawableCount = ((ActionMenuItemView)child).getCompoundDrawables().length;

					for (int j = 0; j < drawableCount; j++) {

						if (((ActionMenuItemView) child).getCompoundDrawables()[j] != null) {
							((ActionMenuItemView) child).getCompoundDrawables()[j].setColorFilter(cf);
						}

					}
				}
			}
		}
	}

	int tintColor;

	/**
	 * Re-tinting on every layout pass also reaches children that were added after an earlier tint.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// 뷰가 화면에 나타났을 때
		tintToolbar(this, tintColor);
	}
}
