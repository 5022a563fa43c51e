/*
 * Callbacks for selecting, unselecting or deleting a cart item, identified by a string id.
 */
package com.galvovex.dps.main.adapter;

public interface ICartUpdateListener {
	public void select(int num,String id);
	public void unSelect(int num,String id);
	public void delete(String id);
}
