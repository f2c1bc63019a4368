package de.galrira.mammutsafetyapp.teaser.types;

/**
 * A teaser containing no information.
 */
public class EmptyTeaser extends Teaser {
	private static final long serialVersionUID = 1619427260896628916L;

	/** Identifier to distinguish the teasers. */
	public static final String TYPE = "empty";

	/**
	 * Creates an empty teaser
	 */
	public EmptyTeaser() {
		// This fixed id matches the row TeaserDbHelper seeds, so it counts as forbidden.
		super("empty");
	}

	@Override
	public String toString() {
		return "EmptyTeaser";
	}
}
