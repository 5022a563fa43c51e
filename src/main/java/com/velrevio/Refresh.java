/*
 * Single-method callback that lets a caller ask an implementer to refresh.
 */
package com.velrevio;

public interface Refresh {
	public void refresh();
}
