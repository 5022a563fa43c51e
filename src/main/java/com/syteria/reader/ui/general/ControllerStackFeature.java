/*
 * Feature interface with one operation that pushes a controller, with a flag for adding it to the
 * stack.
 */
package com.syteria.reader.ui.general;

import com.syteria.core.app.Controller;
import com.syteria.core.app.Feature;

public interface ControllerStackFeature extends Feature {

	void pushController(Controller newController, boolean addToStack);

}
