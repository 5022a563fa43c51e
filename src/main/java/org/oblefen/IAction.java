/*
 * Callback contract with a single no-argument method, doAction, for implementers.
 */
package org.oblefen;

public interface IAction {
	public void doAction();
}
