/*
 * Smooths a stream of angles in radians by averaging their sine and cosine separately and
 * recovering the angle with atan2, so readings near ±π don't average toward 0.
 */
package de.galrira.mammutsafetyapp.helper.math;

public class AngleLowpassFilter {

	private static final float SMOOTHING_FACTOR_DEFAULT = 0.96f;
	
	private float smoothedSin;
	private float smoothedCos;

	private float smoothingFactor;	
	
	public AngleLowpassFilter(float smoothnessFactor) {
		smoothedSin = 0f;
		smoothedCos = 0f;
		// The value is stored inverted: the default 0.96 gives each new sample a weight of 0.04.
		smoothingFactor = 1 - smoothnessFactor;
	}
	
	public AngleLowpassFilter() {
		this(SMOOTHING_FACTOR_DEFAULT);
	}
	
	public void add(float angle) {
		smoothedSin = (float) (smoothedSin + smoothingFactor * (Math.sin(angle) - smoothedSin));
		smoothedCos = (float) (smoothedCos + smoothingFactor * (Math.cos(angle) - smoothedCos));
	}
	
	public float get() {
		return (float) Math.atan2(smoothedSin, smoothedCos);
	}
	
}
