package com.tortarex.FallingBlockPlus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A game in progress as ClassicScene.saveGameState stores it; the hold fields are null when no
 * block is held.
 */
public class GameStateWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public int gameLevel;
	public int scores;
	public int lines;
	public int level;
	public String[][] allBitImgs;

	public int currBlockPatternIdx;
	public int currBlockPatternIdx2;
	public boolean currBlockIsMain;
	public int currBlockX;
	public int currBlockY;
	public float currBlockAngle;
	public int currShiftY;
	public int comboTimes;

	public ArrayList<Integer> nextBlockPatternIdxes;
	public ArrayList<Integer> nextBlockPatternIdx2es;

	public Integer holdBlockPatternIdx;
	public Integer holdBlockPatternIdx2;
	public Boolean holdBlockIsMain;

	public int currFallingSpeed;
	public int fallingCount;
	public boolean lastFalling;
	public boolean held;
}
