/*
 * Lets the player reorder the on-screen game buttons and switch each one on or off. onCreate reads
 * the "BtnLayout" setting, a comma-separated list of tokens made of an id digit and a T or F flag.
 * It turns each token into a ButtonWrap in one list, and that same list object is handed to
 * ReorderableAdapter. Drag, drop and check events from a ReorderableListView change that list in
 * place through the adapter. onStop encodes the list back into the token format and saves it only
 * when it differs from the stored value.
 */
package com.tortarex.FallingBlockPlus;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionsButtonActivity extends ListActivity {

	/**
	 * Shared by reference with the adapter. List order is the button order, and this is what
	 * onStop encodes.
	 */
	ArrayList<ButtonWrap> buttons = new ArrayList<ButtonWrap>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make it full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.options_button_activity);

		// A token such as "3T" means button id 3, enabled. The id is the first character and the
		// flag the second.
		String currButtonLayout = Conf.loadSetting("BtnLayout", TouchLayer.DEFAULT_BTN_LAYOUT);
		String[] keyArray = currButtonLayout.split(",");

		for (String k : keyArray) {
			// Only an uppercase 'T' counts as enabled. Any other second character reads as
			// unchecked.
			boolean checked = k.charAt(1) == 'T';
			// Subtracting '0' turns the ASCII digit into its number, so '3' becomes 3. Any id
			// outside 1-6 falls through to the transform button.
			int buttonId = k.charAt(0) - '0';
			if (buttonId == TouchLayer.BTN_MOVE_LEFT) {
				buttons.add(new ButtonWrap(getString(R.string.move_left), R.drawable.btn_move_left, checked));
			} else if (buttonId == TouchLayer.BTN_MOVE_RIGHT) {
				buttons.add(new ButtonWrap(getString(R.string.move_right), R.drawable.btn_move_right, checked));
			} else if (buttonId == TouchLayer.BTN_TURN_LEFT) {
				buttons.add(new ButtonWrap(getString(R.string.rotate_left), R.drawable.btn_turn_left, checked));
			} else if (buttonId == TouchLayer.BTN_TURN_RIGHT) {
				buttons.add(new ButtonWrap(getString(R.string.rotate_right), R.drawable.btn_turn_right, checked));
			} else if (buttonId == TouchLayer.BTN_MOVE_DOWN) {
				buttons.add(new ButtonWrap(getString(R.string.move_down), R.drawable.btn_move_down, checked));
			} else if (buttonId == TouchLayer.BTN_DROP_DOWN) {
				buttons.add(new ButtonWrap(getString(R.string.drop_down), R.drawable.btn_drop_down, checked));
			} else { // transform
				buttons.add(new ButtonWrap(getString(R.string.transform), R.drawable.btn_transform, checked));
			}
		}

		ListAdapter adapter = new ReorderableAdapter(this, buttons);

		setListAdapter(adapter);

		ListView listView = getListView();
		// The listeners are attached only when the layout supplies a ReorderableListView. A plain
		// ListView still shows the rows but cannot be dragged or toggled.
		if (listView instanceof ReorderableListView) {
			((ReorderableListView) listView).setDropListener(mDropListener);
			((ReorderableListView) listView).setDragListener(mDragListener);
			((ReorderableListView) listView).setCheckedListener(mCheckedListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		StringBuilder sb = new StringBuilder();
		// The drawable resource id identifies each button, so it is mapped back to its TouchLayer
		// id. Each entry then gets its flag and a comma, for example "1T,2F,".
		for (ButtonWrap bw : buttons) {
			if (bw.buttonResId == R.drawable.btn_move_left) {
				sb.append(TouchLayer.BTN_MOVE_LEFT);
			} else if (bw.buttonResId == R.drawable.btn_move_right) {
				sb.append(TouchLayer.BTN_MOVE_RIGHT);
			} else if (bw.buttonResId == R.drawable.btn_turn_left) {
				sb.append(TouchLayer.BTN_TURN_LEFT);
			} else if (bw.buttonResId == R.drawable.btn_turn_right) {
				sb.append(TouchLayer.BTN_TURN_RIGHT);
			} else if (bw.buttonResId == R.drawable.btn_move_down) {
				sb.append(TouchLayer.BTN_MOVE_DOWN);
			} else if (bw.buttonResId == R.drawable.btn_drop_down) {
				sb.append(TouchLayer.BTN_DROP_DOWN);
			} else { // R.drawable.btn_transform
				sb.append(TouchLayer.BTN_TRANSFORM);
			}
			sb.append(bw.buttonChecked ? "T" : "F").append(",");
		}
		// Dropping the last comma turns "1T,2F," into "1T,2F", matching the stored format.
		sb.deleteCharAt(sb.length() - 1); // remove the ',' at the end

		String currButtonLayout = Conf.loadSetting("BtnLayout", TouchLayer.DEFAULT_BTN_LAYOUT);
		// The setting is written and the touch-change flag raised only when the layout really
		// changed.
		if (!currButtonLayout.equals(sb.toString())) {
			Conf.saveSetting("BtnLayout", sb.toString());
			Conf.isTouchPreferenceChanged = true;
		}
	}	
	
	private DropListener mDropListener = 
		new DropListener() {
			// Moves the dropped row from index from to index to in the shared list, then redraws
			// the visible rows.
			public void onDrop(int from, int to) {
				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter)adapter).onDrop(from, to);
		    		getListView().invalidateViews();
				}
	        }
		};
	
	private DragListener mDragListener =
	    new DragListener() {
			// The current index of the dragged row. Each onDrag updates it, because the row is
			// moved at once when the finger crosses into another row.
			int fromIdx;

			public void onDrag(int x, int y, ListView listView) {
				// pointToPosition returns -1 when the point is over no row. That case and staying
				// over the same row cause no move.
				int toIdx = listView.pointToPosition(x, y);
				if (toIdx == -1 || fromIdx == toIdx)
					return;

				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter)adapter).onSwap(fromIdx, toIdx);
					// The dragged row now sits at toIdx, so both the tracked index and the hidden
					// slot follow it. This keeps the empty gap under the finger.
					fromIdx = toIdx;
					((ReorderableAdapter)adapter).invisibleIdx = toIdx;
		    		getListView().invalidateViews();
				}
	        }

			@Override
			public void onStartDrag(View itemView, int itemIndex) {
				// The row being dragged is hidden in the list while it is dragged.
				fromIdx = itemIndex; 

				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter)adapter).invisibleIdx = itemIndex;
		    		getListView().invalidateViews();
				}
			}

			@Override
			public void onStopDrag(View itemView) {
				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter)adapter).invisibleIdx = -1;
		    		getListView().invalidateViews();
				}				
			}
   	    };

   	private CheckedListener mCheckedListener = 
		new CheckedListener() {

			@Override
			public void onChecked(int itemPosition) {
				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter)adapter).onChecked(itemPosition);
					getListView().invalidateViews();
				}
	        }
		};
}
