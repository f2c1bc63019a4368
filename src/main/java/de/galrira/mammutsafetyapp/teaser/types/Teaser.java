package de.galrira.mammutsafetyapp.teaser.types;

import java.io.Serializable;

/**
 * Base of all teasers. Serializable, so a teaser can be handed to its screen as an intent extra.
 */
public abstract class Teaser implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The teaser identifier. */
	protected String id;

	public Teaser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
