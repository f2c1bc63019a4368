package de.galrira.mammutsafetyapp.helper.math;

import android.content.Context;

import de.galrira.mammutsafetyapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Contains methods to convert numeric values to text
 * 
 */
public class NumberToLanguageConverter {

	/**
	 * Nine entries: N appears again at the end so that 337.5° up to 360° maps to index 8. Valid
	 * input is roughly -22.5° to below 382.5°; anything outside that overflows the array.
	 */
	private static final int[] DIRECTIONS_SHORT = { R.string.compass_direction_n_short,
			R.string.compass_direction_ne_short, R.string.compass_direction_e_short,
			R.string.compass_direction_se_short, R.string.compass_direction_s_short,
			R.string.compass_direction_sw_short, R.string.compass_direction_w_short,
			R.string.compass_direction_nw_short, R.string.compass_direction_n_short };

	private static final int[] DIRECTIONS_LONG = { R.string.compass_direction_n,
			R.string.compass_direction_ne, R.string.compass_direction_e, R.string.compass_direction_se,
			R.string.compass_direction_s, R.string.compass_direction_sw, R.string.compass_direction_w,
			R.string.compass_direction_nw, R.string.compass_direction_n };

	/**
	 * Returns the string resource id representing a direction like "N" or "NW".
	 * 
	 * @param angleInDeg
	 *            the angle in degrees
	 * @return the spoken direction
	 */
	public static int angleToShortDirectionStringId(float angleInDeg) {
		// Shifting by half a sector centres each sector on its direction. For example, 100° gives
		// (122.5) / 45 = 2.72, truncated to 2, which is E.
		int segment = (int) ((angleInDeg + 22.5) / 45); // north of direction, north-east of
														// direction, etc
		return DIRECTIONS_SHORT[segment];
	}

	/**
	 * Returns the string resource id representing a direction like "North" or "North West".
	 * 
	 * @param angleInDeg
	 *            the angle in degrees
	 * @return the spoken direction
	 */
	public static int angleToLongDirectionStringId(float angleInDeg) {
		int segment = (int) ((angleInDeg + 22.5) / 45); // north of direction, north-east of
														// direction, etc
		return DIRECTIONS_LONG[segment];
	}

	/**
	 * Returns the position in angle minutes seconds as a string.
	 * 
	 * @param position
	 *            the position in degrees
	 * @return the formatted string.
	 */
	public static String positionToAngleMinutesSeconds(double position, Locale locale) {

		// The sign is dropped here; callers append the hemisphere letter.
		position = Math.abs(position); // ignore the sign of lat, lon
		int degrees = (int) position;
		int minutes = (int) ((position - degrees) * 60);
		// Seconds come from the fractional minutes. For example, 47.5125 gives 47°, 30.75 minutes
		// (so 30'), then 0.75 * 60 = 45.00".
		double seconds = 60 * (((position - degrees) * 60) % 1);

		// formatter for seconds
		DecimalFormat decimalFormatter = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
		// The passed locale picks the decimal separator, such as a comma in German. The pattern
		// pads to two integer digits.
		decimalFormatter.applyPattern("00.00");

		// formatter for degrees and minutes
		NumberFormat intFormatter = new DecimalFormat("00");

		return new StringBuilder()
				.append(intFormatter.format(degrees))
				.append("° ")
				.append(intFormatter.format(minutes))
				.append("' ")
				.append(decimalFormatter.format(seconds))
				.append("\"").toString();
	}

	/**
	 * Returns the latitude in angle minutes seconds as string and whether it is north or south
	 * 
	 * @param latitude
	 *            the latitude in degrees
	 * @return the formatted string
	 */
	public static String latitudeToAngleMinutesSeconds(double latitude, Locale locale, Context activity) {

		// A latitude of exactly 0 is labelled north.
		return new StringBuilder(positionToAngleMinutesSeconds(latitude, locale)).append(" ")
				.append(latitude < 0 ? activity.getString(R.string.compass_direction_s_short) : activity.getString(R.string.compass_direction_n_short))
				.toString();
	}

	/**
	 * Returns the longitude in angle minutes seconds as string and whether it is west or east
	 * 
	 * @param longitude
	 *            the longitude in degrees
	 * @return the formatted string
	 */
	public static String longitudeToAngleMinutesSeconds(double longitude, Locale locale, Context activity) {

		// A longitude of exactly 0 is labelled east.
		return new StringBuilder(positionToAngleMinutesSeconds(longitude, locale)).append(" ")
				.append(longitude < 0 ? activity.getString(R.string.compass_direction_w_short) : activity.getString(R.string.compass_direction_e_short))
				.toString();
	}

}
