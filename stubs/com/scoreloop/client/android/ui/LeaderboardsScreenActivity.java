// Stand-in for the online leaderboard service: lists the kept scores of the "mode" extra,
// highest first.
package com.scoreloop.client.android.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class LeaderboardsScreenActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = getIntent().getIntExtra("mode", 0);
		ArrayList<String> rows = new ArrayList<String>();
		for (double score : ScoreloopManagerSingleton.get().getScores(mode))
			rows.add(String.format("%d. %,d", rows.size() + 1, (long) score));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
