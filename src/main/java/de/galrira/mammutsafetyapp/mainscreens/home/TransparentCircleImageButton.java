package de.galrira.mammutsafetyapp.mainscreens.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Class that is implements the button circle with menu transparent parts
 * so that these parts do not receive any touch events
 *
 */

public class TransparentCircleImageButton extends ImageButton {
    // initial range of the circle / button
    private double lowestAngle = 0;
    private double highestAngle = Math.PI * 2;

    public TransparentCircleImageButton(Context context) {
        super(context);
    }

    public TransparentCircleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentCircleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Method to set the receiving touch angle for this this element
     * /!\ Start at the bottom, that is at angle Pi * 3/2 or 270° when compared to classic angle interpretation
     *
     * @param startAngle sets the start of the angle / arc that this button is responsible for
     * @param endAngle sets the end of the angle / arc that this button is responsible for
     */
    public void setAngleRange(double startAngle, double endAngle) {
        lowestAngle = startAngle;
        highestAngle = endAngle;
    }

    /**
     * Determines whether the given motion event was in this circle and in the specific angle range
     * defined for this button
     * @param event the motion event to examine
     * @return true when this button was hit false when it wasn't
     */
    public boolean isHit(MotionEvent event) {
        // Integer division happens before the result is converted to float. For example, a width
        // of 301 gives 150.
        float halfWidth  = getMeasuredWidth() / 2;
        float x = (event.getX() - halfWidth),
              y = (event.getY() - halfWidth);

        double distFromCenter = Math.sqrt(x * x + y * y);
        // atan gives (-π/2, π/2), so after the shift and modulo the right half (x > 0) maps into
        // [0, π], and the left half gets π added below. A touch straight right gives π/2, and one
        // straight left gives 3π/2. At the exact centre 0/0 is NaN, every comparison fails and
        // nothing is hit.
        double angle = (Math.atan(y/x) +  ((Math.PI * 3) / 2)) % Math.PI;

		// The event was left of the center so add Pi
        if (x < 0)
            angle += Math.PI;

        // Only touches inside the inscribed circle count.
        return (distFromCenter <= halfWidth) && (angle >= lowestAngle) && (angle <= highestAngle);
    }
}
