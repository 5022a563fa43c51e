package com.telverex.arsdk.camera;

/** The AR module the camera was started for (set by the cameras' init). */
public class arModule {
    public static int activeModule;
}
