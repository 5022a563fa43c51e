/*
 * Declares the Java side of the native graph3d library, whose methods are all implemented in
 * native code. Every instance method except addplugin and removeplugin takes a String key first,
 * and destroy is static with no arguments.
 */
package com.galvovex.graph3d;

public class Graph3dLib {
	 public native void zoom(String key, float ratio);
	 public native void translate(String key, float dx, float dy);
	 public native void rotation(String key, float dx, float dy);
	 public native void onsize(String key, int width, int height);
	 public native void frame(String key);
	 public native void click(String key, float dx, float dy);
	 public native void clickup(String key, float dx, float dy);
	 public native void playanimation(String key, String animationpath);
	 public native void loadmodel(String key, String modelpath, float x, float y, float z, float dx, float dy, float dz);
	 public native void grabscreen(String key, String imagename);
	 public static native void destroy();
	 public native void createshapes(String key, String shapes);
	 public native void addplugin(String libname);
	 public native void removeplugin(String libname);
	
	 static {
			// This runs once, when the class is first initialized; if no library by this name can
			// be found, the loader throws UnsatisfiedLinkError.
			System.loadLibrary("graph3d");
	 }
}
