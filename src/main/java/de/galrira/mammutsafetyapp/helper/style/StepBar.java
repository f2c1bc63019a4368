/*
 * A RelativeLayout that draws a step slider from three inflated images: a full-width track, a fill
 * and a square thumb, all placed by hand in onLayout from progress, max and the side offsets.
 * Touches are taken from a separate parent view, mapped to a whole step and passed through
 * setProgress, which notifies the listener and requests a new layout. max starts at 0 until setMax
 * is called.
 */
package de.galrira.mammutsafetyapp.helper.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.galrira.mammutsafetyapp.R;

public class StepBar extends RelativeLayout {

	private ImageView scrubber, progressBar, bar;
	private OnProgressListener listener;
	
	private int progress = 0, max = 0;
	private int offsetLeft = 0;
	private int offsetRight = 0;
	
	public StepBar(Context context) {
		super(context);
		init(context);
	}
	
	public StepBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public StepBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.step_bar, this);
		
		scrubber = (ImageView)findViewById(R.id.scrubber);
		progressBar = (ImageView)findViewById(R.id.progress);
		bar = (ImageView)findViewById(R.id.bar);
	}
	
	/**
	 * Splits the parent width into max + 1 equal bands. For example, width 300 and max 2 give
	 * bands of 100, so x 250 gives floor(250 / 300 * 3) = 2. Negative x is clamped to 0, and x at
	 * or past the right edge is clamped to max.
	 */
	public void setParentWrapper(final View parentWrapper) {
		parentWrapper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Pressed state is set on this bar, not on the parent that receives the
					// touches.
					setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setPressed(false);
					break;
				}
				
				float x = Math.max(0, event.getX());
				int value = (int)Math.floor(x / parentWrapper.getWidth() * (max + 1));
				value = Math.min(value, max);
				setProgress(value);
				
				// Returning true consumes the down event, so the following move and up events keep
				// arriving here.
				return true;
			}
		});
	}
	
	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	/**
	 * There is no range or equality check: the listener hears every call, including repeats of the
	 * same step during a drag.
	 */
	public void setProgress(int progress) {
		this.progress = progress;

		if (listener != null) {
			listener.onProgressChanged(progress);
		}
		
		 requestLayout();
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setOffsetLeft(int offset) {
		offsetLeft = offset;
		requestLayout();
	}
	
	public void setOffsetRight(int offset) {
		offsetRight = offset;
		requestLayout();
	}
	
	/**
	 * super.onLayout is not called, so the three children are positioned only here, and any
	 * RelativeLayout rules from the XML are not applied.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 int width = r - l;
		 int height = b - t;
		 int effectiveWidth = width - offsetLeft - offsetRight;

		 // The thumb is a height-sized square, so its left edge is its center minus half the
		 // height. For example, effective width 200, max 4, progress 1, height 20 and offsetLeft
		 // 10 give 200 / 4 * 1 - 10 + 10 = 50. height / 2 uses integer division.
		 int scrubberLeft = (int)((float)effectiveWidth / max * progress - height / 2 + offsetLeft);
		 
		 scrubber.layout(scrubberLeft, 0, scrubberLeft + height, height);
		 // The fill runs from the left edge to the thumb's center.
		 progressBar.layout(0, 0, scrubberLeft + height / 2, height);
		 bar.layout(0, 0, width, height);
	}
	
	public interface OnProgressListener {
		public void onProgressChanged(int progress);
	}
	
}
