package de.galrira.mammutsafetyapp.teaser.types;

/**
 * Contains no information. Handled internally.
 */
public class AlpineSchoolTeaser extends Teaser {
	private static final long serialVersionUID = -3781558604058227753L;

	/** Identifier for the alpine school */
	public static final String TYPE = "alpine-school";

	/**
	 * Create a new alpine school teaser
	 * @param id The teaser identifier.
	 */
	public AlpineSchoolTeaser(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return "AlpineSchoolTeaser [id=" + id + "]";
	}
}
