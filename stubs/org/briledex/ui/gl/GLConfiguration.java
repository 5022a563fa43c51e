// Stand-in for the PDF viewer library's OpenGL set-up check (not served): the stand-in viewer
// draws with a plain Canvas, so there is nothing to configure.
package org.briledex.ui.gl;

public class GLConfiguration {
	public static void checkConfiguration() {
	}
}
