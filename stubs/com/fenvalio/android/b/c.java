// Stand-in for the map SDK's internal settings class (not served): there is no geocoding
// service, so the server address is empty and TGeoDecode answers "no server URL".
package com.fenvalio.android.b;

public class c {
	public static String e() {
		return "";
	}
}
