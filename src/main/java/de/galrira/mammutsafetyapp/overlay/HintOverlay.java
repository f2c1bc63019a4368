/*
 * Provides a clickable hint panel that starts gone and fades in and out over 250 ms. It hides the
 * activity's action bar while shown and restores the bar afterwards if the bar had been showing.
 * Visibility is tracked in isHidden, and a resource flag read at construction can turn show and
 * hide into no-ops. Subclasses replace setView to inflate other content, because the constructor
 * calls it after the common setup.
 */
package de.galrira.mammutsafetyapp.overlay;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

/**
 * Displays a hint overlaying with transparent their background When the overlay
 * get visible the action bar will be hidden.
 * 
 */
public class HintOverlay extends LinearLayout {

	private static final int HINT_ANIMATION_DURATION = 250;
	protected ActionBar actionBar;

	protected boolean isHidden = true;
	protected boolean isDisabled = true;
	protected boolean wasActionbarVisible = true;

	public HintOverlay(Context context) {
		this(context, null);
	}

	public HintOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.hintOverlayStyle);
	}

	public HintOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// When this flag is true, show and hide do nothing, so the overlay stays gone.
		isDisabled = context.getResources().getBoolean(R.dimen.disable_hints);

		// The context must be an Activity or this cast throws ClassCastException; getActionBar may
		// return null, which show, hide and onDetachedFromWindow check.
		actionBar = ((Activity) context).getActionBar();

		setVisibility(View.GONE);
		this.setClickable(true);

		// Called from the constructor, so an overriding setView in a subclass runs before that
		// subclass's own field initializers and constructor body.
		setView(context, attrs, defStyle);
	}
	
	/**
	 * Sets the view for this overlay
	 */
	protected void setView(Context context, AttributeSet attrs, int defStyle) {
		
		View view = inflate(context, R.layout.hint_overlay, this);

		TextView textView = (TextView) view.findViewById(R.id.hint_overlay_text);
		ImageView iconView = (ImageView) view.findViewById(R.id.hint_overlay_icon);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
		try {
			// Indices of the text and icon attributes within CustomView
			String text = attributes.getString(1);
			textView.setText(text);

			Drawable icon = attributes.getDrawable(3);
			iconView.setImageDrawable(icon);

		} finally {
			attributes.recycle();
		}
	}

	public void setVisible(boolean isVisible) {
		if (isVisible) {
			show();
		} else {
			hide();
		}
	}

	public boolean isVisible() {
		return !isHidden;
	}

	public void show() {

		if (isHidden && !isDisabled) {

			if (actionBar != null) {
				// Remembering whether the bar was showing lets hide() leave a bar hidden if it was
				// already hidden.
				wasActionbarVisible = actionBar.isShowing();
				actionBar.hide();
			}

			// The hardware layer is kept only for the fade; fadeInListener drops it when the
			// animation ends or is cancelled.
			setLayerType(LAYER_TYPE_HARDWARE, null);
			setVisibility(View.VISIBLE);
			animate().setDuration(HINT_ANIMATION_DURATION).alpha(1).setListener(fadeInListener);

			isHidden = false;
		}
	}

	private Animator.AnimatorListener fadeInListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			HintOverlay.this.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			HintOverlay.this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	};

	public void hide() {
		if (!isHidden && !isDisabled) {

			if (wasActionbarVisible && actionBar != null) {
				actionBar.show();
			}

			setLayerType(LAYER_TYPE_HARDWARE, null);
			animate().setDuration(HINT_ANIMATION_DURATION).alpha(0).setListener(fadeOutListener);

			// isHidden flips at once, before the fade ends, so isVisible() reports false while the
			// overlay is still fading out.
			isHidden = true;
		}
	}

	private Animator.AnimatorListener fadeOutListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// GONE is set only after the fade, so the view stays on screen until its alpha reaches
			// 0.
			HintOverlay.this.setVisibility(View.GONE);
			HintOverlay.this.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			HintOverlay.this.setVisibility(View.VISIBLE);
			HintOverlay.this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		if (actionBar != null) {
			actionBar.show();
		}
		super.onDetachedFromWindow();
	}
}
