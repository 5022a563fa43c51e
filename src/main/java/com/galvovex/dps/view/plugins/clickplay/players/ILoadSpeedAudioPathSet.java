/*
 * Lets an APlayer, through setOnLoadSpeedAudioPathSet, obtain an array of path strings.
 */
package com.galvovex.dps.view.plugins.clickplay.players;

/** APlayer类多倍速复用接口
 *
 */
public interface ILoadSpeedAudioPathSet {
	public String[] getStringPahts();
}
