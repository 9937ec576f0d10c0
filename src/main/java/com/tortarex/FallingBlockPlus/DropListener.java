package com.tortarex.FallingBlockPlus;

/**
 * Told when a dragged row is let go.
 */
public interface DropListener {
	void onDrop(int from, int to);
}
