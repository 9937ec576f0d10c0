package com.tortarex.FallingBlockPlus;

/**
 * Told when a row is tapped, to show or hide its button.
 */
public interface CheckedListener {
	void onChecked(int itemPosition);
}
