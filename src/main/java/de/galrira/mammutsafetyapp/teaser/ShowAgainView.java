/*
 * Compound view inflated from teaser_show_again that holds a checkbox and a close button. The host
 * sets a listener to hear close presses and calls dontShowAgain to read the checkbox state at that
 * moment.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.galrira.mammutsafetyapp.R;

public class ShowAgainView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "ShowAgainView";

    protected interface OnShowAgainViewListener {
        void onCloseButtonPressed();
    }


    private OnShowAgainViewListener listener;
    private CheckBox showAgainBox;

    public ShowAgainView(Context context) {
        this(context, null);
    }

    public ShowAgainView(Context context, AttributeSet attrs) {
        // Uses the theme attribute teaserShowAgainStyle as the default style when none is given.
        this(context, attrs, R.attr.teaserShowAgainStyle);
    }

    public ShowAgainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout's children to this view; the findViewById calls below depend on it
        // running first.
        inflate(context, R.layout.teaser_show_again, this);
        showAgainBox = (CheckBox)findViewById(R.id.check_show_again);
        ImageButton closeButton = (ImageButton)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    public void setListener(OnShowAgainViewListener listener) {
        this.listener = listener;
    }

    /**
     * True when the box is checked. The state is read live, so callers get the value at the time
     * they ask.
     */
    public boolean dontShowAgain() {
        return showAgainBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before a listener is set are dropped.
        if (listener != null) {
            listener.onCloseButtonPressed();
        }
    }
}
