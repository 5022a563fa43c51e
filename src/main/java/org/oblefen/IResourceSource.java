package org.oblefen;

import android.net.Uri;

/**
 * interface representing some source from which a static resource can be fetched
 * 
 *
 */
public interface IResourceSource{

	/**
	 * fetches a resource from this source according to the parameter
	 * 
	 * @param resourceUri
	 * @return resource response
	 */
	public ResourceResponse fetch(Uri resourceUri);
}
