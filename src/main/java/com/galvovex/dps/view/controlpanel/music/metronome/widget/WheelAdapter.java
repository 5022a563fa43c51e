package com.galvovex.dps.view.controlpanel.music.metronome.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * Gets items count.
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null when index is invalid
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width. If it
	 * is less than 0 then wheel uses WRAP_CONTENT.
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
