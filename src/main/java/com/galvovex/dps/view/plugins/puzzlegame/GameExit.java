/*
 * Callback the puzzle view uses to ask its host to exit the game.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

public interface GameExit {
	public void onGameExit();
}
