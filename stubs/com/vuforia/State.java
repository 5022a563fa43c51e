// Stand-in for the Vuforia AR engine's tracking state (not served; the engine is not rebuilt).
package com.vuforia;

public class State {
}
