/*
 * Builds an on-screen block from a BlockBOM pattern: one Bit sprite per cell, each placed at its
 * grid offset times the cell size as a child of this node. An optional second BlockBOM is laid
 * over the pattern, replacing the sprite of matching cells or adding new ones. Rotation works only
 * on the byte offsets held in bits, around [0,0], with shiftOrg adding a +1 shift. It either
 * changes them in place or returns a rotated copy for trial moves.
 */
package com.tortarex.FallingBlockPlus;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

//所有方块基类, 自身表示一个普通方块, 可以直接生成普通方块的样式
public class Block extends CCNode {
	/**
	 * Pairs a grid offset with its sprite; as a non-static inner class it needs an enclosing Block
	 * to be created.
	 */
	public class BitWrap {
		public BitWrap(byte x, byte y, Bit bit) {
			this.x = x;
			this.y = y;
			this.bit = bit;
		}

		// 以1为x轴正方向, 1为y轴正方向, [0, 0]为旋转参考点
		public byte x;
		public byte y;
		public Bit bit;
	}

	public ArrayList<BitWrap> bits = new ArrayList<Block.BitWrap>();
	public int patternIdx; //模型编号
	public boolean shiftOrg; //是否发生起始点漂移
	public int turnDir; //转向方向

	/**
	 * Leaves bits empty and patternIdx 0; no sprites are added.
	 */
	protected Block() {}
	
	// 生成一个由patternIdx模型的方块, block 中的小块覆盖或追加到模型上
	public Block (int patternIdx, BlockBOM block, CGSize bitSize) {
		this.patternIdx = patternIdx;
		// getPattern returns null outside 0..24, so an out-of-range patternIdx fails on the next
		// line.
		BlockBOM bom = BlockBOM.getPattern(patternIdx);
		this.shiftOrg = bom.shiftOrg;
		this.turnDir = bom.turnDir;

		{
			int i;
			for (i = 0; i < bom.bitImgs.length; i++) {
				bits.add(new BitWrap(bom.bitXs[i], bom.bitYs[i], new Bit(
						bom.bitImgs[i], bitSize)));
			}
			if (block != null) {
				// Overlay step: a cell at the same offset only gets a new sprite, so the count
				// stays the same; for example, pattern 0 with (1,0) keeps 2 cells, while (0,1)
				// makes 3.
				for (i = 0; i < block.bitImgs.length; i++) { // 根据传入的block调整BOM
					int j;
					for (j = 0; j < bits.size(); j++) {
						BitWrap bw = bits.get(j);
						if (block.bitXs[i] == bw.x && block.bitYs[i] == bw.y) {
							bw.bit = new Bit(block.bitImgs[i], bitSize);
							break;
						}
					}
					// j reaching bits.size() means the inner loop ended without a break, so no
					// cell matched.
					if (j == bits.size()) {
						bits.add(new BitWrap(block.bitXs[i], block.bitYs[i],
								new Bit(block.bitImgs[i], bitSize)));
					}
				}
			}
			for (BitWrap bw : bits) {
				bw.bit.setRelativeAnchorPoint(true);
				// Offsets become pixels: x = -1 with a cell width of 30 gives -30.
				bw.bit.setPosition(bw.x * bitSize.width, bw.y * bitSize.height);
				addChild(bw.bit);
			}
		}
		// Shifted patterns get a one-cell content size with a centred anchor.
		if (shiftOrg) {
			setRelativeAnchorPoint(false);
			setContentSize(bitSize);
			setAnchorPoint(0.5f, 0.5f);
		}
	}
	
	public int bitCount() {
		return bits.size();
	}

	public static final int ACTION_MOVE_LEFT = 1;
	public static final int ACTION_MOVE_RIGHT = 2;
	public static final int ACTION_MOVE_DOWN = 3;
	public static final int ACTION_TURN_LEFT = 4;
	public static final int ACTION_TURN_RIGHT = 5;
	
	/**
	 * True only for patterns 15 and 24, whose five cells lie in one row.
	 */
	public boolean canAutoRotate() {
		return 	(patternIdx == BlockBOM.BLOCK_I_1) ||
				(patternIdx == BlockBOM.BLOCK_I_2);
	}

	public void turnLeft() {
		turnCoordinate(ACTION_TURN_LEFT, /*isCopy*/false);
	}

	public void turnRight() {
		turnCoordinate(ACTION_TURN_RIGHT, /*isCopy*/false);
	}

	// 将[0,0]点旋转中心进行旋转
	// action - ACTION_TURN_LEFT : 左旋转, ACTION_TURN_RIGHT : 右旋转, 其它返回null
	public ArrayList<BitWrap> turnCoordinate(int action, boolean isCopy) {
		// Returns null for any action other than the two turns; with isCopy the new BitWrap
		// objects share the same Bit sprites and leave this block's offsets untouched.
		ArrayList<BitWrap> desc = null;
		if(action == ACTION_TURN_LEFT || action == ACTION_TURN_RIGHT ) {
			desc = bits;
			if(isCopy) {
				desc = new ArrayList<Block.BitWrap>();
				for(BitWrap bw : bits) {
					desc.add(new BitWrap(bw.x, bw.y, bw.bit));
				}
			}
			// Left (D = 1) maps (x, y) to (-y, x) and right maps it to (y, -x); with shiftOrg,
			// (1,0) turned left gives (0,1) then (1,1), and turned right gives (0,-1) then (0,0).
			// Only offsets change; sprite positions are not reset here.
			double D = (action == ACTION_TURN_LEFT) ? 1 : -1;
			for(BitWrap bw : desc) {
				double x = -bw.y*D;
				double y = bw.x*D;
				bw.x = (byte)x;
				bw.y = (byte)y;
				if(shiftOrg && (action == ACTION_TURN_LEFT)) bw.x++;
				if(shiftOrg && (action == ACTION_TURN_RIGHT)) bw.y++;
			}
		}
		return desc;
	}

	/**
	 * The same transform is applied in place to any list, with shiftOrg supplied by the caller
	 * instead of read from a block.
	 */
	public static void turnCoordinate(ArrayList<BitWrap> list, boolean shiftOrg, int action) {
		if(action == ACTION_TURN_LEFT || action == ACTION_TURN_RIGHT ) {
			double D = (action == ACTION_TURN_LEFT) ? 1 : -1;
			for(BitWrap bw : list) {
				double x = -bw.y*D;
				double y = bw.x*D;
				bw.x = (byte)x;
				bw.y = (byte)y;
				if(shiftOrg && (action == ACTION_TURN_LEFT)) 
					bw.x++;
				if(shiftOrg && (action == ACTION_TURN_RIGHT)) 
					bw.y++;
			}
		}
	}
}
