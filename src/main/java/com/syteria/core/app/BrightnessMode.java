package com.syteria.core.app;

/**
 * Screen brightness source: follow the system setting or a specified level.
 */
public enum BrightnessMode {
	SYSTEM,    /* Use the system screen brightness at all times */
	MANUAL     /* Use specified screen brightness at all times */
}
