package org.oblefen.fragment;

/**   
* @overview:control menu sub fragment
*/
public interface MenuFragment {
	
	/**
	 * Reloads a menu page's content; CatalogFragment rebuilds its catalog here.
	 */
	public void refrish();

}
