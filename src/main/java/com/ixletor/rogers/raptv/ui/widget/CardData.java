package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * 
 * <p>
 * A data structure for card content.
 * </p>
 * 
 */
public final class CardData {
	/**
	 * All fields start unset: strings, icon and tag are null and state is 0 until a setter or
	 * constructor assigns them.
	 */
	private String title;
	private String subtitle;
	private Drawable icon;
	/**
	 * The meaning of the state values is left to callers; no range is enforced.
	 */
	private int state;
	private Object tag;

	/**
	 * <p>
	 * Constructs a new structure.
	 * </p>
	 */
	public CardData() {
	}

	/**
	 * <p>
	 * Constructs a new structure with title and subtitle.
	 * </p>
	 * 
	 * @param title
	 *            - The primary content of the card
	 * @param subtitle
	 *            - The secondary content of the card
	 */
	public CardData(String title, String subtitle) {
		// The icon, state and tag stay at their defaults with this constructor.
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * Sets the primary and secondary card content.
	 * 
	 * @param title
	 *            The primary content of the card
	 * @param subtitle
	 *            The secondary content of the card
	 */
	public final void setTitleAndSubtitle(String title, String subtitle) {
		// Updates both fields in one call, so callers never see a new title with an old subtitle
		// from this method.
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * @return The primary content of the card or {@code null} if not set
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Sets the primary content of the card.
	 * 
	 * @param title
	 *            The primary content of the card.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return The secondary content of the card or {@code null} if not set
	 */
	public final String getSubtitle() {
		return subtitle;
	}

	/**
	 * Sets the secondary content of the card.
	 * 
	 * @param subtitle
	 *            The secondary content of the card.
	 */
	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return The card icon or {@code null} if not set
	 */
	public final Drawable getIcon() {
		return icon;
	}

	/**
	 * Sets the card icon.
	 * 
	 * @param icon
	 *            the card icon
	 */
	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * @return The tag.
	 */
	public final Object getTag() {
		return tag;
	}

	/**
	 * Sets the tag.
	 * 
	 * @param tag
	 *            the tag to set
	 */
	public final void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * 
	 * @return The card state
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Sets the card state.
	 * 
	 * @param state
	 *            the state to set
	 */
	public final void setState(int state) {
		this.state = state;
	}
}
