/*
 * A vertical compound layout that inflates a position-status layout and shows one of three states
 * by toggling two groups of child views: searching (text plus progress bar), unavailable (text
 * plus settings button), or OK (both groups hidden). The layout resource comes from a styled
 * attribute and falls back to a default. The button opens location settings through the
 * PositionProvider passed to setPositionProvider, so that must be set before the button can be
 * clicked.
 */
package de.galrira.mammutsafetyapp.providers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.providers.PositionProvider;

public class PositionStatesView extends LinearLayout {

    private static final String TAG = "PositionStatesView";

    private PositionProvider positionProvider;

    private TextView searchForPositionTxt;
    private ProgressBar searchForPositionProgress;
    private TextView noPositionTxt;
    private Button noPositionButton;

    /**
     * Each state maps to exactly one combination of the two view groups in setState.
     */
    public enum PositionState {
        SEARCHING, UNAVAILABLE, OK
    }

    public PositionStatesView(Context context) {
        super(context);
        init(context, null);
    }

    public PositionStatesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PositionStatesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * All three constructors end here; the one-argument constructor passes null attrs, so the
     * layout attribute falls back to its default.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);

        // getResourceId returns -1 when the attribute is absent, which selects the default layout
        // below.
        try {
            // index of the custom layout attribute within CustomView
            int id = attributes.getResourceId(8, -1);

            // if id is empty use default layout
            if (id == -1) {
                id = R.layout.position_states_big;
            }

            // view includes custom view
            inflate(context, id, this);
        } finally {
            // Recycling in finally returns the TypedArray even if inflation throws.
            attributes.recycle();
        }

        View root = this;

        // Any layout used here, custom or default, must contain these four ids, otherwise the
        // lookups yield null and the calls below or in setState fail.
        searchForPositionTxt = (TextView) root.findViewById(R.id.search_txt);
        searchForPositionProgress = (ProgressBar) root.findViewById(R.id.search_progress);
        noPositionTxt = (TextView) root.findViewById(R.id.none_txt);
        noPositionButton = (Button) root.findViewById(R.id.none_btn);

        noPositionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dereferences the provider at click time, not at init, so it may be set after
                // construction.
                positionProvider.navigateToPositionSettings();
            }
        });
    }

    /**
     * Needed for link to position settings
     * @param positionProvider  position provider
     */
    public void setPositionProvider(PositionProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    /**
     * For example, UNAVAILABLE hides the search text and progress bar and shows the message and
     * settings button.
     */
    public void setState(PositionState state) {
        switch (state) {
            case SEARCHING:
                setSearchForPositionVisibility(true);
                setNoPositionVisibility(false);
                break;
            case UNAVAILABLE:
                setSearchForPositionVisibility(false);
                setNoPositionVisibility(true);
                break;
            case OK:
                setSearchForPositionVisibility(false);
                setNoPositionVisibility(false);
                break;
        }
    }

    private void setSearchForPositionVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so hidden views take no space in the vertical layout.
        int view = visible ? View.VISIBLE : View.GONE;
        searchForPositionTxt.setVisibility(view);
        searchForPositionProgress.setVisibility(view);
    }

    private void setNoPositionVisibility(boolean visible) {
        int view = visible ? View.VISIBLE : View.GONE;
        noPositionTxt.setVisibility(view);
        noPositionButton.setVisibility(view);
    }
}
