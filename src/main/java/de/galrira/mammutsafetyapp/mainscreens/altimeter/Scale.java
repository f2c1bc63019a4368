/*
 * Draws the altimeter's vertical strip of four scale images, whose artwork can switch between
 * meters and feet, and maps altitudes in meters to pixels measured up from its bottom. init
 * inflates the parts and derives the pixels per meter from the drawable heights and the configured
 * from/to range. Callers get a top offset by subtracting getMeterInPixel from getHeightInPixel.
 */
package de.galrira.mammutsafetyapp.mainscreens.altimeter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.galrira.mammutsafetyapp.R;

/**
 * A scale for the altimeter view. The scale can hold meters, ft.
 */
public class Scale extends LinearLayout {

    public enum Unit {
        FEET, METER
    }
    private ImageView scalePart01;
    private ImageView scalePart02;
    private ImageView scalePart03;
    private ImageView scalePart04;

    private float oneMeterInPixel;
    private int scaleZeroOffsetInPixel;
    private int heightInPixel;

    public Scale(Context context) {
        super(context);
        init(context);
    }

    public Scale(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Scale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Layout
        View view = inflate(context, R.layout.fragment_main_altimeter_scale, this);

        // Find views
        scalePart01 = (ImageView) view.findViewById(R.id.scale_01);
        scalePart02 = (ImageView) view.findViewById(R.id.scale_02);
        scalePart03 = (ImageView) view.findViewById(R.id.scale_03);
        scalePart04 = (ImageView) view.findViewById(R.id.scale_04);

        // Layout
        setOrientation(LinearLayout.VERTICAL);

        // Calculate one meter in pixel
        Resources resources = context.getResources();
        // The height counts parts 01–03 at the intrinsic height of meter part 01 and adds part 04.
        // The meter drawables are measured even when feet are shown later, so the mapping does not
        // depend on the unit.
        heightInPixel = resources.getDrawable(R.drawable.am_skala_m_01).getIntrinsicHeight() * 3
                + resources.getDrawable(R.drawable.am_skala_m_04).getIntrinsicHeight();

        // Calculate the number of meters we have on the scale
        int from = resources.getInteger(R.dimen.altimeter_scale_from);
        int to = resources.getInteger(R.dimen.altimeter_scale_to);
        int meters = to - from;
        oneMeterInPixel = ((float) heightInPixel) / ((float) meters);
        // The pixel offset of the range start makes getMeterInPixel(from) come out near 0. For
        // example, from 500 to 4500 over 2000 px gives 0.5 px/m and an offset of 250, so 500 m
        // maps to 0 and 4500 m maps to 2000.
        scaleZeroOffsetInPixel = (int) (oneMeterInPixel * from);
    }

    /**
     * Only the images change; the pixel mapping stays in meters, so flags keep their positions
     * when the unit changes.
     */
    public void setUnit(Unit unit) {
        switch (unit) {
            case FEET:
                scalePart01.setImageResource(R.drawable.am_skala_ft_01);
                scalePart02.setImageResource(R.drawable.am_skala_ft_02);
                scalePart03.setImageResource(R.drawable.am_skala_ft_03);
                scalePart04.setImageResource(R.drawable.am_skala_ft_04);
                break;
            case METER:
                scalePart01.setImageResource(R.drawable.am_skala_m_01);
                scalePart02.setImageResource(R.drawable.am_skala_m_02);
                scalePart03.setImageResource(R.drawable.am_skala_m_03);
                scalePart04.setImageResource(R.drawable.am_skala_m_04);
                break;
        }
    }

    public int getHeightInPixel() {
        return heightInPixel;
    }

    public int getMeterInPixel(int meter) {
        // The result is truncated toward zero by the int cast, and the offset was already
        // truncated separately in init.
        return (int) (meter * oneMeterInPixel - scaleZeroOffsetInPixel);
    }

}
