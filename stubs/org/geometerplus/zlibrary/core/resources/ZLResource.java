/* Stand-in for the outside reader library (FBReader-style, not served): a named resource node; the key is its text. */
package org.geometerplus.zlibrary.core.resources;

public final class ZLResource {
	public final String Name;

	private ZLResource(String name) {
		Name = name;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public String getValue() {
		return Name;
	}
}
