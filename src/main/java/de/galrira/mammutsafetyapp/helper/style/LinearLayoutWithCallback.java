/*
 * A LinearLayout that reports its size to one registered listener after layout, but only when
 * width or height differs from the last reported size. The report is posted to the view's message
 * queue instead of being called inside onLayout, so the listener runs after the current layout
 * pass has returned.
 */
package de.galrira.mammutsafetyapp.helper.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithCallback extends LinearLayout {

	/**
	 * Starting at 0 means a first layout of 0x0 sends nothing, while the first non-zero size does.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;
	private OnSizeAvailableListener listener;
	private Runnable sizeAvailableRunnable = new Runnable() {
		@Override
		public void run() {
			// The fields are read when the runnable runs, not when it is posted. If two size
			// changes are posted before it runs, both deliveries carry the latest size.
			listener.onSizeAvailable(lastWidth, lastHeight);
		}
	};
	
	public LinearLayoutWithCallback(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LinearLayoutWithCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LinearLayoutWithCallback(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		int width = r - l;
		int height = b - t;
		
		// Without a listener no size is recorded. For example, after a layout at 100x50 and then
		// setting a listener, the next layout at 100x50 still differs from the stored 0x0 and
		// fires.
		if (listener != null && (width != lastWidth || height != lastHeight)) {
			lastWidth = width;
			lastHeight = height;
			post(sizeAvailableRunnable);
		}
	}
	
	public void setOnSizeAvailableListener(OnSizeAvailableListener listener) {
		this.listener = listener;
	}
	
	public interface OnSizeAvailableListener {
		public void onSizeAvailable(int  width, int height);
	}
	
}
