package de.galrira.mammutsafetyapp.teaser.types;

/**
 * Contains no information. Handled internally.
 */
public class UeppaTeaser extends Teaser {
	private static final long serialVersionUID = 6654914023030378568L;

	/** Identifier for the ueppa teaser */
	public static final String TYPE = "ueppa";

	/**
	 * Create a new ueppa teaser
	 * @param id The teaser identifier.
	 */
	public UeppaTeaser(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return "UeppaTeaser [id=" + id + "]";
	}
}
