/*
 * Builds the equipment screen by inflating a layout and placing a DynamicView, built from a raw
 * resource, into its container. It then pads the DynamicView's second child by a fraction of an
 * arm image's height. That padding needs the arm's measured height, so it waits until
 * RelativeLayoutWithCallback reports its size and is then posted to the paragraph's queue rather
 * than run inside the callback.
 */
package de.galrira.mammutsafetyapp.mainscreens.equipment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.dynamicview.DynamicView;
import de.galrira.mammutsafetyapp.helper.style.RelativeLayoutWithCallback;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;

public class EquipmentFragment extends MainNavigationFragment implements RelativeLayoutWithCallback.OnSizeAvailableListener {

    private static final String TAG = "EquipmentFragment";
    private ImageView arm;
    private TextView firstParagraph;
    /**
     * Sets the top padding to the arm height divided by 2.4: an arm 240 px tall gives 100 px.
     * Bottom padding is copied from the arm's own bottom padding, and the sides are set to 0.
     */
    private Runnable positionArmRunnable = new Runnable() {
        @Override
        public void run() {
            int padding = (int)(arm.getHeight() / 2.4);
            firstParagraph.setPadding(0, padding, 0, arm.getPaddingBottom());
        }
    };

    public EquipmentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_equipment, container, false);

        // dynamic layout container
        FrameLayout equipmentContainer = (FrameLayout) rootView.findViewById(R.id.equipment_container);
        DynamicView dynamicView = new DynamicView(getActivity(), R.raw.layout_equipment_main);
        equipmentContainer.addView(dynamicView);

        // Child index 1 of the dynamic layout is taken as the paragraph to pad, and the cast
        // assumes it is a TextView.
        firstParagraph = (TextView) dynamicView.getChildAt(1);

        arm = (ImageView) rootView.findViewById(R.id.equipment_arm);

        RelativeLayoutWithCallback callbackLayout = (RelativeLayoutWithCallback) rootView.findViewById(R.id.equipment_callback);
        callbackLayout.setOnSizeAvailableListener(this);

        return rootView;
    }

    /**
     * The reported width and height are not used. Posting runs the padding on the UI thread after
     * the current callback returns, when arm.getHeight() is already set.
     */
    @Override
    public void onSizeAvailable(int width, int height) {
        // pad the first paragraph according to the arm's height once the layout is measured
        firstParagraph.post(positionArmRunnable);
    }

    @Override
    public String getTrackingName() {
        return "Ausrüstung";
    }
}
