/*
 * Callback that receives the view id of a clicked menu button.
 */
package org.oblefen.menu;

public interface ButtonOnClick {
	boolean buttonClick(int id);
}
