/*
 * Shared constants: a log tag, a charset name and a port number.
 */
package org.oblefen;

public class Globals{
	
	public final static String TAG="epubreader";

	public final static String UTF8 = "UTF-8";
	
	public final static int WEB_SERVER_PORT=1026;
	
}
