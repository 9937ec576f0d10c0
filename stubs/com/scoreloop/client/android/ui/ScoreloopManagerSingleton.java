// Stand-in for the online leaderboard service: keeps the submitted scores of each mode on this
// device and reports each one as sent.
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public class ScoreloopManagerSingleton {
	private static ScoreloopManagerSingleton manager;
	private final SharedPreferences scores;
	private final Runnable onScoreSent;

	private ScoreloopManagerSingleton(Context context, Runnable onScoreSent) {
		scores = context.getSharedPreferences("leaderboard", Context.MODE_PRIVATE);
		this.onScoreSent = onScoreSent;
	}

	/** onScoreSent runs on the UI thread once a submitted score is sent. */
	public static void init(Context context, Runnable onScoreSent) {
		manager = new ScoreloopManagerSingleton(context, onScoreSent);
	}

	public static ScoreloopManagerSingleton get() {
		return manager;
	}

	public void onGamePlayEnded(final double score, final int mode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String kept = scores.getString("mode" + mode, "");
				scores.edit().putString("mode" + mode, kept + score + ",").commit();
				onScoreSent.run();
			}
		});
	}

	/** The kept scores of a mode, highest first. */
	public ArrayList<Double> getScores(int mode) {
		ArrayList<Double> list = new ArrayList<Double>();
		for (String s : scores.getString("mode" + mode, "").split(",")) {
			if (!s.isEmpty())
				list.add(Double.valueOf(s));
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}
}
