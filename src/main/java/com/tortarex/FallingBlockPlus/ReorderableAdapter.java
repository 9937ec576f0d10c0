/*
 * Feeds the list of ButtonWrap entries to a ListView as rows with a name, an icon and a checkbox,
 * and reorders or toggles entries in the list it was given. getView reuses recycled row views
 * through a ViewHolder tag. It hides the row whose index equals invisibleIdx, which the drag code
 * sets while a row is being dragged.
 */
package com.tortarex.FallingBlockPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ReorderableAdapter extends BaseAdapter implements DropListener {
	
	private LayoutInflater mInflater;
    private ArrayList<ButtonWrap> mButtons;

    /**
     * The position of the row to hide, or -1 to show every row.
     */
    public int invisibleIdx = -1;
    
    public ReorderableAdapter(Context context, ArrayList<ButtonWrap> buttons) {  
        mInflater = LayoutInflater.from(context);
        mButtons = buttons;
    }

    public int getCount() {
        return mButtons.size();
    }
    
    public ButtonWrap getItem(int position) {
        return mButtons.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes when it is moved.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) 
        {
        	convertView = mInflater.inflate(R.layout.drag_item, null);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.button_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.button_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.buttonEnabled);
            // The checkbox cannot be clicked, so taps reach the list instead. Its state is always
            // taken from buttonChecked.
            holder.checkBox.setClickable(false);

            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(mButtons.get(position).buttonName);
        holder.imageView.setImageResource(mButtons.get(position).buttonResId);
        holder.checkBox.setChecked(mButtons.get(position).buttonChecked);
        // A recycled view may have been hidden for a different row earlier, so visibility is reset
        // before invisibleIdx is checked.
        convertView.setVisibility(View.VISIBLE);
        
        if (position == invisibleIdx) {
        	convertView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
    
	/**
	 * Removal comes before insertion, so to is an index in the shortened list: [A,B,C,D] from 1 to
	 * 3 gives [A,C,D,B].
	 */
	public void onDrop(int from, int to) {
    	ButtonWrap temp = mButtons.get(from);
    	mButtons.remove(from);
    	mButtons.add(to, temp);
    }

	/**
	 * Same remove-then-insert move as onDrop, called for each step of a drag.
	 */
	public void onSwap(int from, int to) {
    	ButtonWrap temp = mButtons.get(from);
    	mButtons.remove(from);
    	mButtons.add(to, temp);
    }
	
	public void onChecked(int itemIndex) {
		mButtons.get(itemIndex).buttonChecked = !mButtons.get(itemIndex).buttonChecked;
    }

    static class ViewHolder {
    	TextView textView;
        ImageView imageView;
        CheckBox checkBox;
    }

}
