package de.galrira.mammutsafetyapp.dynamicview;

/**
 * Gives the DynamicView access to some layout properties.
 * 
 */
public interface IDynamicLayoutParams {
	/**
	 * Implementers take padding and margins from this instead of DynamicView defaults.
	 */
	public LayoutParams getDynamicLayout();
}
