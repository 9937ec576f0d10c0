package com.tortarex.FallingBlockPlus;

import android.view.View;
import android.widget.ListView;

/**
 * Told when a row's drag starts, moves and stops.
 */
public interface DragListener {
	void onStartDrag(View itemView, int itemIndex);
	void onDrag(int x, int y, ListView listView);
	void onStopDrag(View itemView);
}
