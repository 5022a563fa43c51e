// Stand-in for the AR sample library's start-up error (not served).
package com.mibenex.arlib;

public class SampleApplicationException extends Exception {
	public SampleApplicationException(String message) {
		super(message);
	}
}
