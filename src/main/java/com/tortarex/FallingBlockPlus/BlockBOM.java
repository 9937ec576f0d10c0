/*
 * A fixed table of 25 block patterns, each giving cell offsets from the rotation centre [0,0], an
 * image key per cell and a shiftOrg flag. A static initializer fills it once, and Block reads an
 * entry when it builds its sprites. Static lookups give the pattern for an index, its paired
 * index, whether its angle is reversed, and a random index weighted by level. The two int tables
 * are indexed by pattern number and have the same length, 25, as sPatterns.
 */
package com.tortarex.FallingBlockPlus;

import java.util.Random;

//扩展方块的样式表
public class BlockBOM
{
	/**
	 * Filled once in the static block and shared by every Block built from it; Block only reads
	 * these arrays.
	 */
	public static BlockBOM[] sPatterns;
	/**
	 * Seeded with the current time, so the piece sequence differs between runs.
	 */
	public static Random sRandom = new Random(System.currentTimeMillis());

	public static final int BLOCK_I_1 = 15;
	public static final int BLOCK_I_2 = 24;
	public static final String FINISH_BIT = "bit_25";

	// 每个模型对应的二段模型编号
	//                                    0,1,2,3,4,5,6, 7, 8, 9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24
	private static final int[] sPatternsIdx2Table =      {1,0,3,2,5,4,7, 6, 9, 8,11,10,13,12,15,14,17,16,19,18,21,20,23,22,14};

	// 需要反向处理角度的模型标记
	public static final int[] sReverseTable = 		     {0,0,0,0,1,1,1,1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0};

	/**
	 * Patterns 4/5 and 8/9 are pairs in sPatternsIdx2Table.
	 */
	public static final int BLOCK_SAME_POS_1 = 4;
	public static final int BLOCK_SAME_POS_2 = 5;

	public static final int BLOCK_SAME_POS_3 = 8;
	public static final int BLOCK_SAME_POS_4 = 9;
	
	static {
		// Every entry is created first so each block below only sets fields; entries not given
		// shiftOrg keep false.
		sPatterns = new BlockBOM[25];
		for(int i = 0; i < sPatterns.length; i++) {
			sPatterns[i] = new BlockBOM();
		}
		{
			// Index i of bitXs, bitYs and bitImgs describes one cell, so the three arrays must
			// have equal length; Block loops over bitImgs.length and reads the other two at the
			// same index.
			sPatterns[0].bitXs = new byte[]{0,1};
			sPatterns[0].bitYs = new byte[]{0,0};
			sPatterns[0].bitImgs = new String[] {"bit_00","bit_00"};
		}

		{
			sPatterns[1].bitXs = new byte[]{0,1};
			sPatterns[1].bitYs = new byte[]{0,1};
			sPatterns[1].bitImgs = new String[] {"bit_01","bit_01"};
			// The two diagonal cells (0,0) and (1,1) use shiftOrg, so each turn adds the +1 shift.
			sPatterns[1].shiftOrg = true;
		}

		{
			sPatterns[2].bitXs = new byte[]{0,1,-1};
			sPatterns[2].bitYs = new byte[]{0,0,0};
			sPatterns[2].bitImgs = new String[] {"bit_02","bit_02","bit_02"};
		}
		{
			sPatterns[3].bitXs = new byte[]{0,1,1};
			sPatterns[3].bitYs = new byte[]{0,0,1};
			sPatterns[3].bitImgs = new String[] {"bit_03","bit_03","bit_03"};
			sPatterns[3].shiftOrg = true;
		}

		{
			sPatterns[4].bitXs = new byte[]{0,1,-1};
			sPatterns[4].bitYs = new byte[]{0,0,1};
			sPatterns[4].bitImgs = new String[] {"bit_04","bit_04","bit_04"};
		}

		{
			sPatterns[5].bitXs = new byte[]{0,1,-1};
			sPatterns[5].bitYs = new byte[]{0,1,0};
			sPatterns[5].bitImgs = new String[] {"bit_05","bit_05","bit_05"};
		}

		{
			sPatterns[6].bitXs = new byte[]{0,-1,+1,1,+2};
			sPatterns[6].bitYs = new byte[]{0,+0,+0,1,+1};
			sPatterns[6].bitImgs = new String[] {"bit_06","bit_06","bit_06","bit_06","bit_06"};
			sPatterns[6].shiftOrg = true;
		}
		{
			// The trailing comma is legal Java and adds no element; there are still five cells.
			sPatterns[7].bitXs = new byte[]{0,1,+2,+0,-1,};
			sPatterns[7].bitYs = new byte[]{0,+0,+0,1,+1};
			sPatterns[7].bitImgs = new String[] {"bit_07","bit_07","bit_07","bit_07","bit_07"};
			sPatterns[7].shiftOrg = true;
		}
		{
			sPatterns[8].bitXs = new byte[]{0,-1,-1,+0,1};
			sPatterns[8].bitYs = new byte[]{0,+0,+1,1, 0};
			sPatterns[8].bitImgs = new String[] {"bit_08","bit_08","bit_08","bit_08","bit_08"};
		}
		{
			sPatterns[9].bitXs = new byte[]{0,1,-1,0,1};
			sPatterns[9].bitYs = new byte[]{0,0,+0,+1,+1};
			sPatterns[9].bitImgs = new String[] {"bit_09","bit_09","bit_09","bit_09","bit_09"};
		}
		{
			// Hex indexes 0x0A to 0x18 are patterns 10 to 24.
			sPatterns[0x0A].bitXs = new byte[]{-1, 0,+1,+0,-1,+1};
			sPatterns[0x0A].bitYs = new byte[]{ 0, 0,+0,-1,-1,+1};
			sPatterns[0x0A].bitImgs = new String[] {"bit_10","bit_10","bit_10","bit_10","bit_10","bit_10"};
			// Setting false here matches the default.
			sPatterns[0x0A].shiftOrg = false;
		}
		{
			sPatterns[0x0B].bitXs = new byte[]{-1, 0,+1,+0,+1,-1};
			sPatterns[0x0B].bitYs = new byte[]{ 0, 0,+0,-1,-1,+1};
			sPatterns[0x0B].bitImgs = new String[] {"bit_11","bit_11","bit_11","bit_11","bit_11","bit_11"};
			sPatterns[0x0B].shiftOrg = false;
		}
		{
			sPatterns[0x0C].bitXs = new byte[]{0,-1,1,+2,+2};
			sPatterns[0x0C].bitYs = new byte[]{0, 0,0,+0,+1};
			sPatterns[0x0C].bitImgs = new String[] {"bit_12","bit_12","bit_12","bit_12","bit_12"};
			sPatterns[0x0C].shiftOrg = true;
		}
		{
			sPatterns[0x0D].bitXs = new byte[]{0,1,2,-1,-1,};
			sPatterns[0x0D].bitYs = new byte[]{0,0,0,+0,+1};
			sPatterns[0x0D].bitImgs = new String[] {"bit_13","bit_13","bit_13","bit_13","bit_13"};
			sPatterns[0x0D].shiftOrg = true;
		}
		{
			sPatterns[0x0E].bitXs = new byte[]{0,1,-1,+0,+1,-1};
			sPatterns[0x0E].bitYs = new byte[]{0, 0,0,+1,+1,+1};
			sPatterns[0x0E].bitImgs = new String[] {"bit_14","bit_14","bit_14","bit_14","bit_14","bit_14"};
		}
		{
			sPatterns[0x0F].bitXs = new byte[]{0,1,2,-1,-2};
			sPatterns[0x0F].bitYs = new byte[]{ 0, 0,0,0,0};
			sPatterns[0x0F].bitImgs = new String[] {"bit_15","bit_15","bit_15","bit_15","bit_15"};
		}
		{
			sPatterns[0x10].bitXs = new byte[]{0,+1,-1,+0,+1};
			sPatterns[0x10].bitYs = new byte[]{ 0, 0,0,+1,-1};
			sPatterns[0x10].bitImgs = new String[] {"bit_16","bit_16","bit_16","bit_16","bit_16"};
		}
		{
			sPatterns[0x11].bitXs = new byte[]{0,1,-1,+0,-1};
			sPatterns[0x11].bitYs = new byte[]{ 0,0,0,+1,-1};
			sPatterns[0x11].bitImgs = new String[] {"bit_17","bit_17","bit_17","bit_17","bit_17"};
		}
		{
			sPatterns[0x12].bitXs = new byte[]{0,+1,-1,-1,-1};
			sPatterns[0x12].bitYs = new byte[]{-1,-1,+0,+1,-1};
			sPatterns[0x12].bitImgs = new String[] {"bit_18","bit_18","bit_18","bit_18","bit_18"};
		}
		{
			sPatterns[0x13].bitXs = new byte[]{0,+0,+1,-1,-1};
			sPatterns[0x13].bitYs = new byte[]{0,-1,-1,+0,+1};
			sPatterns[0x13].bitImgs = new String[] {"bit_19","bit_19","bit_19","bit_19","bit_19"};
		}
		{
			sPatterns[0x14].bitXs = new byte[]{0,+0,+0,+1,-1};
			sPatterns[0x14].bitYs = new byte[]{0,+1,-1,-1,-1};
			sPatterns[0x14].bitImgs = new String[] {"bit_20","bit_20","bit_20","bit_20","bit_20"};
		}
		{
			sPatterns[0x15].bitXs = new byte[]{-1,0,1,+0,-1,+0};
			sPatterns[0x15].bitYs = new byte[]{0,0,0,+1,-1,-1};
			sPatterns[0x15].bitImgs = new String[]{"bit_21","bit_21","bit_21","bit_21","bit_21","bit_21"};
		}
		{
			sPatterns[0x16].bitXs = new byte[]{0,-1,1,+1,+2};
			sPatterns[0x16].bitYs = new byte[]{0,0,0,+1,+0};
			sPatterns[0x16].bitImgs = new String[]{"bit_22","bit_22","bit_22","bit_22","bit_22"};
			sPatterns[0x16].shiftOrg = true;
		}
		{
			sPatterns[0x17].bitXs = new byte[]{0,1,+2,+0,-1};
			sPatterns[0x17].bitYs = new byte[]{ 0,+0,+0,+1,+0};
			sPatterns[0x17].bitImgs = new String[]{"bit_23","bit_23","bit_23","bit_23","bit_23"};
			sPatterns[0x17].shiftOrg = true;
		}
		{
			sPatterns[0x18].bitXs = new byte[]{0,1,+2,-1,-2};
			sPatterns[0x18].bitYs = new byte[]{+0,+0,+0,+0,+0};
			sPatterns[0x18].bitImgs = new String[]{"bit_24","bit_24","bit_24","bit_24","bit_24"};
		}
	}

	// 统一表示一个格子
	public byte[] bitXs = null;
	public byte[] bitYs = null;
	public String[] bitImgs = null;
	public boolean shiftOrg = false;
	/**
	 * No pattern above sets it, so each keeps 0 and Block copies 0.
	 */
	public int turnDir = 0; //转向方向
	
	public static BlockBOM getPattern(int idx) {
		// Returns null for any index outside 0..24 instead of throwing.
		return (idx >= 0 && idx < sPatterns.length) ? sPatterns[idx] : null;
	}

	//获取patternIdx的二段生成的号码
	public static int getPatternIdx2(int patternIdx) {
		// There is no range check; an index outside 0..24 throws ArrayIndexOutOfBoundsException.
		return sPatternsIdx2Table[patternIdx];
	}


	//随机获取一个Idx, 按level决定 0-5, 6-15, 16-24 三组模型的出现概率
	public static int getRandomPatternIdx(int level) {
		// Groups: nextInt(6) gives 0..5, nextInt(10)+6 gives 6..15, and nextInt(9)+16 gives
		// 16..24. Levels 0/4 split 50/50 between the first two groups; 1/5 give 30/50/20; 2/6 give
		// 10/45/45. Any other level, including 3, 7+ or a negative value, gives 30% middle and 70%
		// last, never the first; for example, level 1 with rand 65 picks from 6..15.
		int rand = sRandom.nextInt(100);
		int i;
		switch(level) {
			case 0:
			case 4:
				i = rand < 50 ? sRandom.nextInt(6) : sRandom.nextInt(10) + 6;
				break;
			case 1:
			case 5:
				i = rand < 30 ? sRandom.nextInt(6) : rand < 80 ? sRandom.nextInt(10) + 6 : sRandom.nextInt(9) + 16;
				break;
			case 2:
			case 6:
				i = rand < 10 ? sRandom.nextInt(6) : rand < 55 ? sRandom.nextInt(10) + 6 : sRandom.nextInt(9) + 16;
				break;
			default:
				i = rand < 30 ? sRandom.nextInt(10) + 6 : sRandom.nextInt(9) + 16;
				break;
		}
		return i;
	}
	
	public static boolean needReverseAngle(int pattern) {
		// An index outside 0..24 throws.
		return sReverseTable[pattern] == 1;
	}
}
