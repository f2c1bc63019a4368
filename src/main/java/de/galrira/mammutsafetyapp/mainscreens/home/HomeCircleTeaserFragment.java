/*
 * Shows a circular home menu split into three equal arc sectors, each drawn by a
 * TransparentCircleImageButton background with a label Button on top, and fades it in once its
 * real width is known. Touches reach the sectors through one touch listener on the risk-check
 * background. That listener tests the point against all three arcs and fires the matching label's
 * click listener, so the labels themselves are kept non-clickable. A host sets those click
 * listeners through the three setters, which need the buttons found in onCreateView first. A
 * hidden button spins the mammut image after enough taps.
 */
package de.galrira.mammutsafetyapp.mainscreens.home;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.galrira.mammutsafetyapp.R;

/**
 * Listens to its own fade-in animation so that the hardware layer turned on for the fade is
 * switched off again when the fade ends or is cancelled.
 */
public class HomeCircleTeaserFragment extends Fragment implements Animator.AnimatorListener {
    /**
     * Views e.g. Buttons
     */
    private TransparentCircleImageButton bulletinsButtonBg, sosButtonBg, riskcheckButtonBg;
    private Button bulletinsButton, sosButton, riskcheckButton;
    private ImageButton hiddenButton;
    private ImageView mammut;
    private View rootView;

    /**
     * Misc
     */

    private final int HIDDEN_BUTTON_MAX_CLICKS = 20;

    /**
     * Counts taps on the hidden button since the last spin; it is reset to 0 each time the spin
     * fires.
     */
    private int hiddenButtonClickCount = 0;

    public HomeCircleTeaserFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_home_circleteaser, container);

        // Starts fully transparent; the fade posted in onViewCreated brings it to 1.
        rootView.setAlpha(0);

        hiddenButton = (ImageButton) rootView.findViewById(R.id.button_hidden);

        bulletinsButton  = (Button) rootView.findViewById(R.id.button_bulletins);
        // Labels don't take touches themselves; circleTouchListener decides which sector was hit
        // and calls performClick on that sector's label.
        bulletinsButton.setClickable(false);
        riskcheckButton  = (Button) rootView.findViewById(R.id.button_riskcheck);
        riskcheckButton.setClickable(false);
        sosButton        = (Button) rootView.findViewById(R.id.button_sos);
        sosButton.setClickable(false);

        bulletinsButtonBg = (TransparentCircleImageButton) rootView.findViewById(R.id.button_bulletins_bg);
        // Angles follow TransparentCircleImageButton.isHit and are measured from the bottom of the
        // circle; the ranges 0 to 2/3 Pi, 2/3 to 4/3 Pi and 4/3 to 2 Pi split the circle into
        // equal thirds with no gap.
        bulletinsButtonBg.setAngleRange(Math.PI * 4/3, Math.PI * 2);
        sosButtonBg = (TransparentCircleImageButton) rootView.findViewById(R.id.button_sos_bg);
        sosButtonBg.setAngleRange(0, Math.PI * 2/3);
        riskcheckButtonBg = (TransparentCircleImageButton) rootView.findViewById(R.id.button_riskcheck_bg);
        riskcheckButtonBg.setAngleRange(Math.PI * 2/3, Math.PI * 4/3);

        mammut = (ImageView) rootView.findViewById(R.id.home_mammut);

        // Only this background gets the listener, so the event coordinates are in its frame, and
        // the listener checks them against all three sectors.
        riskcheckButtonBg.setOnTouchListener(circleTouchListener);

        hiddenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenButtonClickCount++;

                // The test is strictly greater, so the spin fires on the 21st tap: the count goes
                // from 20 to 21 and is then reset to 0.
                if(hiddenButtonClickCount > HIDDEN_BUTTON_MAX_CLICKS) {

                    hiddenButtonClickCount = 0;

                    // A full turn leaves the image at its starting angle, ready for the next spin.
                    mammut.animate().rotationBy(360);
                }

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resize all the elements so that they look good on ever possible screen size
        rootView.post(new Runnable() {
            @Override
            public void run() {

                // This runs posted, after the first layout pass, because the measured width is
                // only known then.
                int w = rootView.getMeasuredWidth();

                // Setting the height to the width makes the teaser square, e.g. w = 700 gives 700
                // x 700.
                rootView.getLayoutParams().height = w;
                rootView.setLayoutParams(rootView.getLayoutParams());

                // The mammut image takes 40 percent of the width, e.g. 280 px at w = 700.
                mammut.getLayoutParams().width = (int) (w * 0.4);
                mammut.setLayoutParams(mammut.getLayoutParams());

                // The padding puts the label a fixed share of the width from the edge. For
                // example, w = 700 gives 200 minus the button's own width. The padded label may
                // take that whole share, so its lines keep the width they were measured at.
                bulletinsButton.setMaxWidth((int) (w/3.5));
                bulletinsButton.setPadding((int) (w/3.5) - bulletinsButton.getWidth(), w/4, 0, 0);

                sosButton      .setMaxWidth((int) (w/3.5));
                sosButton      .setPadding(0, w/4, (int) (w/3.5) - sosButton.getWidth(), 0);

                // Uses the same share as the side labels but measured vertically, placing the
                // risk-check label w/3.5 from the bottom edge, e.g. 200 minus its height at w =
                // 700.
                riskcheckButton.setPadding(0, 0, 0, (int) (w/3.5) - riskcheckButton.getHeight());

                // Holds a hardware layer only for the fade; onAnimationEnd and onAnimationCancel
                // switch it off again.
                rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                rootView.animate().alpha(1)
                        .setDuration(800)
                        .setListener(HomeCircleTeaserFragment.this)
                        .start();
            }
        });
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // The manager finds a still added instance by its id before it calls onInflate and then
        // refuses the layout, so this instance is removed again at once. Its view stays and works,
        // and the next inflation of the home layout creates a new one.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(this).commit();
        }

        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Only valid after onCreateView has found the buttons. setOnClickListener makes a view
     * clickable, so clickable is turned off again right after, keeping taps going only through
     * circleTouchListener.
     */
    public void setBulletinsButtonListener(OnClickListener listener) {
        bulletinsButton.setOnClickListener(listener);
        bulletinsButton.setClickable(false);
    }

    public void setSosButtonListener(OnClickListener listener) {
        sosButton.setOnClickListener(listener);
        sosButton.setClickable(false);
    }

    public void setRiskcheckButtonListener(OnClickListener listener) {
        riskcheckButton.setOnClickListener(listener);
        riskcheckButton.setClickable(false);
    }


    // Animation stuff

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        rootView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        rootView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    // Event Listeners

    private final OnTouchListener circleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Marks every sector whose arc contains the point; returning true keeps the rest of
            // the gesture coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (sosButtonBg.isHit(event)) {
                    sosButtonBg.setPressed(true);
                    sosButton.setPressed(true);
                }

                if (riskcheckButtonBg.isHit(event)) {
                    riskcheckButtonBg.setPressed(true);
                    riskcheckButton.setPressed(true);
                }

                if (bulletinsButtonBg.isHit(event)) {
                    bulletinsButtonBg.setPressed(true);
                    bulletinsButton.setPressed(true);
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A click needs ACTION_UP, a point inside the sector, and the sector still pressed
                // from the down. A lift in a different sector or a cancel clicks nothing.
                if (event.getAction() == MotionEvent.ACTION_UP && sosButtonBg.isHit(event) && sosButtonBg.isPressed()) {
                    sosButton.performClick();
                }

                if (event.getAction() == MotionEvent.ACTION_UP && riskcheckButtonBg.isHit(event) && riskcheckButtonBg.isPressed()) {
                    riskcheckButton.performClick();
                }

                if (event.getAction() == MotionEvent.ACTION_UP && bulletinsButtonBg.isHit(event) && bulletinsButtonBg.isPressed()) {
                    bulletinsButton.performClick();
                }

                // All pressed states are cleared on every up or cancel, whether or not a click
                // fired.
                bulletinsButtonBg.setPressed(false);
                sosButtonBg.setPressed(false);
                riskcheckButtonBg.setPressed(false);

                bulletinsButton.setPressed(false);
                sosButton.setPressed(false);
                riskcheckButton.setPressed(false);

                return true;
            }

            // Other actions, such as moves, are not handled here.
            return false;
        }
    };
}
