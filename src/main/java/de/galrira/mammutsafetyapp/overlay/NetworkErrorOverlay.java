/*
 * Reuses the hint overlay's show, hide and fade behavior but inflates a network-error layout whose
 * OK button forwards clicks to one registered listener.
 */
package de.galrira.mammutsafetyapp.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import de.galrira.mammutsafetyapp.R;

/**
 * Shows a overlay for network errors.
 * User has to confirms by clicking on Button.
 * 
 *
 */
public class NetworkErrorOverlay extends HintOverlay {

	private OnOkClickListener listener;
	private Button btnOk;
	
	public NetworkErrorOverlay(Context context) {
		this(context, null);		
	}

	public NetworkErrorOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.hintOverlayStyle);		
	}

	public NetworkErrorOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void setView(Context context, AttributeSet attrs, int defStyle) {
		
		// Runs from the HintOverlay constructor and replaces the hint text and icon layout
		// entirely, reading no styled attributes.
		View view = inflate(context, R.layout.hint_overlay_network_error, this);
		btnOk = (Button) view.findViewById(R.id.network_error_ok);
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before setListener, or after a null listener is set, is ignored. The
				// button never hides the overlay itself; only the listener can react.
				if (listener != null) {
					listener.onOkClick();
				}
			}
		});
		
	}
	
	public void setListener(OnOkClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnOkClickListener {
		public void onOkClick();
	}
}
