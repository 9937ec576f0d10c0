package com.tortarex.FallingBlockPlus;

/**
 * What Sink asks its scene when lines are cleared: the line and combo scores, and the increase.
 */
public interface ISceneCallback {
	int inquiryScores(int lines);
	int inquiryComboScores(int comboTimes, int lines);
	void increaseScores(int lines, int deltaScore);
}
