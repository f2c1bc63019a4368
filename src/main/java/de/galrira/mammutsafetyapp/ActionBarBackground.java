package de.galrira.mammutsafetyapp;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

/**
 * used to fade in and out the actionbar background
 *
 */
public class ActionBarBackground extends ColorDrawable {
	/**
	 * Alpha changes are only animated from Android 4.2 (JELLY_BEAN_MR1) on. Below that, the new
	 * alpha is set at once and the drawable is handed to the action bar again.
	 */
	private static final String TAG = "ActionBarBackground";

    // notes:
    // ActionBar.setBackgroundDrawable is bugged in older android versions:
    // If Alpha of @param drawable equals 255 then the Actionbar will be totally transparent
    // (which isn't helpfull if we want to animate alpha changes from 255 to 0 and vice versa)
	//
	// the function setTransitionDrawable is bugged at all:
	// animation only works from transparent to solid and not reverse
	//
	// animating alpha like this only works on:
	// android >= 4.2
	//
	// seems like ActionBarBackground always draws on android < 4.2

    private ActionBar actionBar;
    private long animationDuration;
    private boolean useAnimation;

    public ActionBarBackground(int backgroundcolor, long animationDuration, ActionBar actionBar) {

        super(backgroundcolor);

        this.actionBar = actionBar;
        this.animationDuration = animationDuration;

        actionBar.setBackgroundDrawable(this);

        useAnimation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

        //will always be drawn on invisible state first, because
        //actionbar gets instantiated only on requests
        this.setAlpha(0);
    }

    public void fadeIn() {
        // Skipping when already opaque keeps a repeated call from starting a redundant animator or
        // re-setting the drawable.
        if (this.getAlpha() == 255) return;

        // The animator drives setAlpha/getAlpha through the "alpha" property and starts from the
        // current alpha, so a fade that interrupts another one carries on from wherever the first
        // one stopped.
        if (useAnimation) {
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "alpha" , this.getAlpha(), 255);
            anim.setDuration(animationDuration);
            anim.start();
        } else {
            this.setAlpha(255);
            actionBar.setBackgroundDrawable(this);
        }
    }

    public void fadeOut() {
        // Skipping when already transparent is the mirror of fadeIn.
        if (this.getAlpha() == 0) return;

        if (useAnimation) {
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "alpha" , this.getAlpha(), 0);
            anim.setDuration(animationDuration);
            anim.start();
        } else {
            this.setAlpha(0);
            actionBar.setBackgroundDrawable(this);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        if (alpha == 0) {
            fadeOut();
        }
    }
}
