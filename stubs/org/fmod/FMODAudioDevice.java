// Stand-in for the FMOD audio output (not served; the engine is not rebuilt): starts and stops
// nothing, so the MIDI player stand-in stays silent.
package org.fmod;

public class FMODAudioDevice {
	public void start() {
	}

	public void stop() {
	}
}
