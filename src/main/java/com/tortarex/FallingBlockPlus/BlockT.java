package com.tortarex.FallingBlockPlus;

import java.util.ArrayList;

import org.cocos2d.types.CGSize;

/**
 * A block that transforms: main pattern patternIdx, second pattern patternIdx2, and isMainPattern
 * telling which one shows.
 */
public class BlockT extends Block {
	public int patternIdx2;
	public boolean isMainPattern;
	private CGSize bitSize;

	public BlockT(int patternIdx, int patternIdx2, CGSize bitSize) {
		this(patternIdx, patternIdx2, bitSize, true);
	}

	public BlockT(int patternIdx, int patternIdx2, CGSize bitSize, boolean isMainPattern) {
		super(isMainPattern ? patternIdx : patternIdx2, null, bitSize);
		this.patternIdx = patternIdx;
		this.patternIdx2 = patternIdx2;
		this.isMainPattern = isMainPattern;
		this.bitSize = bitSize;
	}

	// The cells of the pattern not shown, turned to angle; the block itself is not changed.
	public ArrayList<BitWrap> getTransformData(int angle) {
		BlockBOM bom = BlockBOM.getPattern(isMainPattern ? patternIdx2 : patternIdx);
		ArrayList<BitWrap> list = new ArrayList<BitWrap>();
		for (int i = 0; i < bom.bitImgs.length; i++) {
			list.add(new BitWrap(bom.bitXs[i], bom.bitYs[i], null));
		}
		turnToAngle(list, bom.shiftOrg, angle);
		return list;
	}

	// Shows the other pattern, built as Block builds one, with its cells turned to angle.
	public void transformSwitch(int angle) {
		isMainPattern = !isMainPattern;
		Block shown = new Block(isMainPattern ? patternIdx : patternIdx2, null, bitSize);
		removeAllChildren(true);
		bits = shown.bits;
		for (BitWrap bw : bits) {
			shown.removeChild(bw.bit, false);
			addChild(bw.bit);
		}
		shiftOrg = shown.shiftOrg;
		turnDir = shown.turnDir;
		setRelativeAnchorPoint(shown.getRelativeAnchorPoint());
		setContentSize(shown.getContentSize());
		setAnchorPoint(shown.getAnchorPoint());
		turnToAngle(bits, shiftOrg, angle);
	}

	// Angles are replayed in 90-degree turns, positive to the right, as Sink restores a block.
	private static void turnToAngle(ArrayList<BitWrap> list, boolean shiftOrg, int angle) {
		for (int i = 0; i < Math.abs(angle / 90); i++) {
			turnCoordinate(list, shiftOrg, angle > 0 ? ACTION_TURN_RIGHT : ACTION_TURN_LEFT);
		}
	}
}
