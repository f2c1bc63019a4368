package de.galrira.mammutsafetyapp.mainscreens.altimeter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

/**
 * Draws a flag on the altimeter Scale at an altitude, labelled with its text and the altitude in
 * meters or feet. Styled attributes, read by index from the CustomView styleable, set its
 * direction, layout, label and starting altitude. The view stays transparent until displayAltitude
 * has placed it with a measured label height; the runnable posted on each layout pass then fades
 * it in. The own flag also uses showProgress and hideProgress to switch between a search message
 * with a progress bar and the altitude text.
 */
public class HeightFlag extends RelativeLayout {

    private static final String TAG = HeightFlag.class.getSimpleName();
    /**
     * Converts meters to feet; for example, 1000 m becomes round(3280.84) = 3281 ft.
     */
    private static final float METRES_TO_FEET = 3.28084f;
    private static final String FLAG_DIRECTION_UP = "up";
    private static final String FLAG_DIRECTION_DOWN = "down";

    private ProgressBar progress;
    private ImageView stick;
    private TextView labelView;
    private Scale scale;
    private int altitudeInMeter;
    private int altitudeInFeet;
    private boolean isAltitudeDisplayed;
    private String label;
    private String flagDirection;
    /**
     * Posted from onLayout, so it runs after a layout pass: it positions the flag and then fades
     * its alpha from 0 to 1.
     */
    private Runnable displayAltitudeRunnable = new Runnable() {

        @Override
        public void run() {
            displayAltitude();
            animate().alpha(1.0f);
        }
    };

    private Scale.Unit currentUnit = Scale.Unit.METER;
    /**
     * While this is true, refreshLabel shows the search text instead of the altitude.
     */
    private boolean showProgress = false;

    private float textSize;
    private float textSizeSearch;

    public HeightFlag(Context context) {
        this(context, null);
    }

    public HeightFlag(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.heightFlagStyle);
    }

    public HeightFlag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progress = null;
        isAltitudeDisplayed = false;
        textSize = getResources().getDimension(R.dimen.altimeter_flag_own_textsize);
        textSizeSearch = getResources().getDimension(R.dimen.altimeter_flag_own_textsize_search);
        
        // Hide when not initalized
        setAlpha(0.0f);

        // Read attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
        View view;
        try {
            // Flag direction
            flagDirection = typedArray.getString(11);
            if (flagDirection == null) {
                flagDirection = FLAG_DIRECTION_UP;
            }

            // Flag layout
            int flagLayoutResource = typedArray.getResourceId(8, -1);
            if (flagLayoutResource == -1) {
                flagLayoutResource = R.layout.fragment_main_altimeter_flag;
            }

            // Inflate layout
            view = inflate(context, flagLayoutResource, this);
            stick = (ImageView) view.findViewById(R.id.stick);
            labelView = (TextView) view.findViewById(R.id.label);

            // Flag label
            label = typedArray.getString(9);
            if (label == null) {
                label = "";
            }

            // Flag altitude
            altitudeInMeter = typedArray.getInt(10, 0);
            // The feet value is derived here and again in setAltitude, so the two units stay in
            // step.
            altitudeInFeet = Math.round(altitudeInMeter * METRES_TO_FEET);

            // Align the stick to the flag direction
            alignStick();

        } finally {
            typedArray.recycle();
        }
        // Search for progress bar
        try {
            progress = (ProgressBar) view.findViewById(R.id.progress);
        } catch (Exception e) {
            // We are not in own flag layout
        }
        refreshLabel();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass posts the runnable again until displayAltitude has seen a nonzero label
        // height.
        if (isAltitudeDisplayed == false) {
            post(displayAltitudeRunnable);
        }
    }

    /**
     * displayAltitude dereferences scale, so this must be called before any layout runs the display
     * runnable.
     */
    public void setScale(Scale scale) {
        this.scale = scale;
        displayAltitude();
    }

    /**
     * Updates both units, moves the flag and relabels it. It also undoes a GONE set by the
     * fragment, for example after the GPS dialog was cancelled.
     */
    public void setAltitude(int altitude) {
        altitudeInMeter = altitude;
        altitudeInFeet = Math.round(altitudeInMeter * METRES_TO_FEET);
        displayAltitude();
        refreshLabel();
        setVisibility(View.VISIBLE);
    }

    public void setUnit(Scale.Unit unit) {
        currentUnit = unit;
        refreshLabel();
    }

    /**
     * For own flag only. Hide altitude and show search for position.
     */
    public void showProgress() {
        showProgress = true;
        // Fixes the label at its current height so the smaller search text does not shrink it.
        labelView.setHeight(labelView.getHeight());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSearch);
        if (progress != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
            // A value of 0 removes the ALIGN_PARENT_RIGHT rule so the label can take the wider
            // own-flag width; hideProgress adds the rule back.
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);
            labelView.setLayoutParams(layoutParams);
            labelView.setWidth(getResources().getDimensionPixelSize(R.dimen.altimeter_flag_own_width));
            labelView.setPadding(labelView.getPaddingLeft(), 
                                 labelView.getPaddingTop(), 
                                 labelView.getPaddingRight(), 
                                 getResources().getDimensionPixelSize(R.dimen.altimeter_flag_padding_vertical_own_search));
            progress.setVisibility(View.VISIBLE);
        }
        refreshLabel();
        setVisibility(View.VISIBLE);
    }
    
    /**
     * For own flag only. Show altitude and hide search for position.
     */
    public void hideProgress() {
        showProgress = false;
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (progress != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            labelView.setLayoutParams(layoutParams);
            labelView.setWidth(getResources().getDimensionPixelSize(R.dimen.altimeter_flag_width));
            labelView.setPadding(labelView.getPaddingLeft(), 
                                 labelView.getPaddingTop(), 
                                 labelView.getPaddingRight(), 
                                 getResources().getDimensionPixelSize(R.dimen.altimeter_flag_padding_vertical_own));
            progress.setVisibility(View.GONE);
        }
        refreshLabel();
        setVisibility(View.VISIBLE);
    }

    /**
     * Sets topMargin to the scale height minus the altitude's pixel offset, and for "up" flags
     * also subtracts the label height so the flag's bottom sits on the altitude line. For example,
     * a scale 4000 px high, an altitude at 1200 px and a label 60 px high give 2740 for an up flag
     * and 2800 for a down flag. This needs setScale to have been called and RelativeLayout
     * parameters from the parent.
     */
    private void displayAltitude() {

        // Layout parms
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        // Calculate the position
        int height = labelView.getHeight();
        int altitudeInPixel = scale.getMeterInPixel(altitudeInMeter);
        int altitudeOffsetTop = (scale.getHeightInPixel() - altitudeInPixel);
        // Adjust position for flag direction
        if (flagDirection.equals(FLAG_DIRECTION_UP)) {
            altitudeOffsetTop -= height;
        }
        // Set the new position
        layoutParams.topMargin = altitudeOffsetTop;
        setLayoutParams(layoutParams);

        // If the height is not zero, then the altitude is displayed
        if (height != 0) {
            isAltitudeDisplayed = true;
        }
    }

    private void alignStick() {
        // For up flags the stick is anchored to the bottom so it reaches the altitude line; down
        // flags keep the layout's default placement.
        if (flagDirection.equals(FLAG_DIRECTION_UP)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stick.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            stick.setLayoutParams(layoutParams);
        }
    }

    private void refreshLabel() {
        if (showProgress) {
            labelView.setText(R.string.search_for_position);
        } else {
            // Builds the label text, a space, the number, a non-breaking space that keeps the
            // number and unit together on one line, and then the unit string.
            StringBuilder builder = new StringBuilder(label);
            builder.append(" ");
            switch (currentUnit) {
                case FEET:
                    builder.append(altitudeInFeet);
                    builder.append("\u00A0"); // Hard  space
                    builder.append(getResources().getString(R.string.altimeter_feet));
                    break;
                case METER:
                    builder.append(altitudeInMeter);
                    builder.append("\u00A0"); // Hard  space
                    builder.append(getResources().getString(R.string.altimeter_meters));
            }
            labelView.setText(builder.toString());
        }
    }

}
