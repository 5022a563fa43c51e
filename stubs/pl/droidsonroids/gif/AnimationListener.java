// Stand-in for the android-gif-drawable library's loop listener (not served).
package pl.droidsonroids.gif;

public interface AnimationListener {
	void onAnimationCompleted(int loopNumber);
}
