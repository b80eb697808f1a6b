package ru.sollenix.gymapplib.excercise;

/**
 * Called by an exercise page's prev/next arrows.
 */
public interface IPrevNextListener {
	void prevOnClick();

	void nextOnClick();
}
