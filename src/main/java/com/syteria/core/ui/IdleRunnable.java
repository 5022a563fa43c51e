/*
 * Declares a task run during idle time, returning a boolean.
 */
package com.syteria.core.ui;

/**
 * 空闲运行接口。
 */
public interface IdleRunnable {

	boolean idleRun();
}
