/*
 * Keeps the 10×20 grid of a falling-block puzzle and drives the falling block on it: moving,
 * turning, transforming, dropping, landing, clearing full rows and scoring them. Settled cells
 * live in two views kept in step, allBits for collision tests and one BlockLineAtlas per row for
 * drawing. A block enters through putBlockStartPosition, is steered by the move, turn and
 * transform methods, each checked by canPut through canMove, canTurn or canTransform, and lands in
 * putCurrBlockBitToSink, which schedules _removeLineIfNeed. currShiftY records how far the block
 * was lifted to fit, so later moves can lower it back to its unlifted row.
 */
package com.tortarex.FallingBlockPlus;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Sink extends CCNode {

	// == Const ==
	static final int SINK_WIDTH = 10;		//Sink width
	static final int SINK_HEIGHT = 20;
	
	/**
	 * One entry per block pattern index, with 25 entries. It gives both the largest upward lift
	 * tried and the reach of the sideways search in canTurn and canTransform.
	 */
	static final int[] shiftTable = {2, 2, 2, 2, 2, 2, 3, 3, 3, 3,
									2, 2, 3, 3, 3, 3, 2, 2, 2, 2,
									2, 2, 3, 3, 3};
	
	/**
	 * Sideways offsets tried nearest first, alternating right then left. The search stops at the
	 * first offset above shift - 1, so shift 2 tries 0, 1, -1 and shift 3 tries 0, 1, -1, 2, -2.
	 */
	static final int[] xTable = {0, 1, -1, 2, -2, 3, -3};
	
	// == Variables ==
	public ISceneCallback sceneCallback;
	
	/**
	 * Indexed [x][y] with y 0 at the bottom. A non-null entry marks a settled cell, and canPut,
	 * setShadowPosition and line clearing read it.
	 */
	public  Bit[][] allBits;						//Bitmap objects storage.
	/**
	 * Indexed by row and null for a row with no settled cells. It draws settled cells once their
	 * own Bit sprites are hidden.
	 */
	public  BlockLineAtlas[] lines;				//Every line is drawn by a BlockLineAtlas.
	/**
	 * Sink size divided by the grid, so a 400×800 sink gives 40×40 cells. It turns grid
	 * coordinates into node positions.
	 */
	public CGSize bitSize;						//Size of squared bit
	
	public BlockT currBlock;						//Current Block, which is falling.
	/**
	 * Grid column of the block origin, with each bit's x offset added to it. Integer.MIN_VALUE
	 * means no block has been placed yet.
	 */
	public int currBlockX;						//Current Block X position in sink.
	public int currBlockY;						//Current Block Y position in sink.
	/**
	 * canPut tests against currBlockY - currShiftY, the unlifted row, so each move, turn or
	 * transform recomputes the lift from that base instead of adding to it.
	 */
	public int currShiftY;						//Y shift used to fit the block into the sink at the current Y.
	/**
	 * Stays a multiple of 90 within -270..270, because Java's % keeps the sign. For example, -270
	 * - 90 = -360 and -360 % 360 = 0.
	 */
	public float currBlockAngle;					//Current Block rotation angle.

	public Bit[] shadowBits;		//Shadow bits showing where the current block lands.
	
	/**
	 * Set by dropBlockDown and cleared on each new block. It makes cleared bits jump higher in
	 * _removeLineIfNeed.
	 */
	public boolean isDropDown;						//For record whether it is in drop down mode.
	/**
	 * Counts consecutive placements that scored at least one row. It is reset by a placement that
	 * clears nothing.
	 */
	public int comboTimes;						//Combo lines time.
	public CCLabelAtlas glanceScore;			//Show line scores.
	public CCLabelAtlas glanceScore2;			//Show combo scores.

	/**
	 * Builds an empty sink with no current block or shadow, so putBlockStartPosition must run
	 * before any move or turn. Both score labels start fully transparent.
	 */
	public Sink(CGSize sinkSize, ISceneCallback sceneCallback) {
		this.sceneCallback = sceneCallback;
		
		this.glanceScore = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(this.glanceScore);
		addChild(this.glanceScore);
		this.glanceScore.setOpacity(0);
		
		this.glanceScore2 = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(this.glanceScore2);
		addChild(this.glanceScore2);
		this.glanceScore2.setOpacity(0);
		
		setContentSize(sinkSize);
		setRelativeAnchorPoint(false);
		
		allBits = new Bit[SINK_WIDTH][SINK_HEIGHT];
		bitSize = CGSize.make(sinkSize.width / SINK_WIDTH, sinkSize.height / SINK_HEIGHT);
		
		currBlock = null;
		currBlockX = Integer.MIN_VALUE;
		currBlockY = Integer.MIN_VALUE;
		currBlockAngle = 0;
		currShiftY = 0;

		lines = new BlockLineAtlas[SINK_HEIGHT];
	}
	
	//Restore from save
	public Sink(CGSize sinkSize, ISceneCallback sceneCallback, GameStateWrapper gsw)
	{
		this.sceneCallback = sceneCallback;
		
		this.glanceScore = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(this.glanceScore);
		addChild(this.glanceScore);
		this.glanceScore.setOpacity(0);
		
		this.glanceScore2 = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(this.glanceScore2);
		addChild(this.glanceScore2);
		this.glanceScore2.setOpacity(0);
		
		setContentSize(sinkSize);
		setRelativeAnchorPoint(false);
		
		bitSize = CGSize.make(sinkSize.width / SINK_WIDTH, sinkSize.height / SINK_HEIGHT);
		
		currBlockX = gsw.currBlockX;
		currBlockY = gsw.currBlockY;
		currBlockAngle = gsw.currBlockAngle;
		currShiftY = gsw.currShiftY;

		allBits = new Bit[SINK_WIDTH][SINK_HEIGHT];
		for(int x=0; x<SINK_WIDTH; x++)
			for(int y=0; y<SINK_HEIGHT; y++)
			{
				allBits[x][y] = null == gsw.allBitImgs[x][y] ? null :
					new Bit(gsw.allBitImgs[x][y], bitSize);
				if(null != allBits[x][y])
				{
					allBits[x][y].setPosition(x * bitSize.width, y * bitSize.height);
					this.addChild(allBits[x][y]);
					allBits[x][y].setVisible(false);
				}
			}

		currBlock = new BlockT(gsw.currBlockPatternIdx, gsw.currBlockPatternIdx2, bitSize,
				gsw.currBlockIsMain);
		currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
		currBlock.setRotation(currBlockAngle);
		// Reapplies the saved rotation to the block's bit data in the angle's direction. For
		// example, -180 gives two turnLeft calls and 90 gives one turnRight call.
		int abs = (int)Math.abs(currBlockAngle / 90);
		for(int i=0; i<abs; i++)
		{
			if(currBlockAngle > 0)
				currBlock.turnRight();
			else
				currBlock.turnLeft();
		}
		addChild(currBlock);
		// This must follow the bit rotation above, because the shadow is placed from
		// currBlock.bits.
		setShadowPosition();
		
		comboTimes = gsw.comboTimes;

		lines = new BlockLineAtlas[SINK_HEIGHT];
		// Rows are built in a second pass so that each row that has any saved cell gets one atlas,
		// offset by half a cell like those made in putCurrBlockBitToSink.
		for(int y=0; y<SINK_HEIGHT; y++)
			for(int x=0; x<SINK_WIDTH; x++)
				if(null != gsw.allBitImgs[x][y])
				{
					if(null == lines[y])
					{
						lines[y] = new BlockLineAtlas();
						lines[y].setPosition(-bitSize.width / 2, y * bitSize.height - bitSize.height / 2);
						this.addChild(lines[y]);
					}
					lines[y].setImage(x, gsw.allBitImgs[x][y]);
				}
	}
	
	/**
	 * Puts a new block in column 4 with its lowest bit on row 20, just above the top row. For
	 * example, a lowest bit offset of -1 gives currBlockY 21.
	 */
	public void putBlockStartPosition(BlockT block) {
		currBlock = block;
		currBlockAngle = 0;
		currShiftY = 0;
		isDropDown = false;
		currBlockX = SINK_WIDTH / 2 - 1;
		int minY = Integer.MAX_VALUE;
		// This finds the smallest bit y offset. The loop assumes the block has at least one bit.
		for(int i=0; i<currBlock.bitCount(); i++)
			minY = Math.min(minY, currBlock.bits.get(i).y);
		
		currBlockY = SINK_HEIGHT - minY;

		currBlock.setPosition(currBlockX * bitSize.width,
				(currBlockY + 3) * bitSize.height);		//Start above the sink, then slide down.
		currBlock.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(currBlockX * bitSize.width,
				currBlockY * bitSize.height)));
		this.addChild(currBlock);

		setShadowPosition();
	}

	/**
	 * Swaps in a new block and returns the old one with its bit data turned back to 0°. For
	 * example, -90 becomes 270, which is undone by one turnRight.
	 */
	public BlockT switchCurrBlock(BlockT block)
	{
		float angle = currBlockAngle;
		if(currBlockAngle < 0)
			angle = 360 + angle;
		if(angle == 90)
			currBlock.turnLeft();
		else if (angle == 180)
		{
			currBlock.turnRight();
			currBlock.turnRight();
		}
		else if(angle == 270)
			currBlock.turnRight();
		
		// Detaches the old block before putBlockStartPosition adds the new one as a child.
		this.removeChild(currBlock, true);
		BlockT rtn = currBlock;
		putBlockStartPosition(block);
		return rtn;
	}
	
	//Put the current block's bits into the sink.
	//Returns false when the block sticks out above the top of the sink.
	public boolean putCurrBlockBitToSink(CCCallFunc callFuncOnRemoveLine) {
		// Every bit is checked before anything changes, so a false result leaves the grid, the
		// lines and currBlock untouched.
		for(int j=0; j<currBlock.bitCount(); j++)
		{
			if((currBlockY + currBlock.bits.get(j).y) >= SINK_HEIGHT)
				return false;
		}
		
		// Each bit is written into both views: its image goes into the row atlas, and the Bit
		// itself moves into allBits and becomes a direct child of the sink.
		for (int i = 0; i < currBlock.bitCount(); i++)
		{
			Block.BitWrap bw = currBlock.bits.get(i);
			if(null == lines[currBlockY + bw.y])
			{
				lines[currBlockY + bw.y] = new BlockLineAtlas();
				lines[currBlockY + bw.y].setPosition(-bitSize.width / 2,
						(currBlockY + bw.y) * bitSize.height - bitSize.height / 2);
				this.addChild(lines[currBlockY + bw.y]);
			}
			lines[currBlockY + bw.y].setImage(currBlockX + bw.x, bw.bit.img);
			
			allBits[currBlockX + bw.x][currBlockY + bw.y] = bw.bit;
			currBlock.removeChild(bw.bit, false);			//Avoid curr block remove a bit be referenced.
			this.addChild(bw.bit);
			
			// Any turn or slide animation is stopped before the bit snaps to its cell. It then
			// flashes grey, goes back to white and is hidden, after which the atlas shows the
			// cell.
			bw.bit.stopAllActions();
			bw.bit.setPosition((currBlockX + bw.x) * bitSize.width,
					(currBlockY + bw.y) * bitSize.height);
			bw.bit.runAction(CCSequence.actions(
					CCTintTo.action(0.15f, ccColor3B.ccc3(128, 128, 128)),
					CCTintTo.action(0.15f, ccColor3B.ccc3(255, 255, 255)),
					CCCallFuncND.action(this, "_setBitInvisible", bw.bit)));
		}
		
		// Row clearing is queued as an action on this node rather than called directly.
		// callFuncOnRemoveLine reaches _removeLineIfNeed as its data argument.
		this.runAction(CCCallFuncND.action(this, "_removeLineIfNeed", callFuncOnRemoveLine));
		
		this.removeChild(currBlock, true);
		// Until putBlockStartPosition runs again, methods that read currBlock would fail on null.
		currBlock = null;		//Ready for get a new block afterward.
		return true;
	}

	public void _setBitInvisible(Object sender, Object data)
	{
		((Bit)data).setVisible(false);
	}
	
	//Remove a line while have, and re-position every lines and their containing bits.
	public void _removeLineIfNeed(Object sender, Object data)
	{
		int fullLine = 0;
		int lastRemoveLine = 0;
		for(int y=0; y<SINK_HEIGHT; y++)
		{
			int x = 0;
			for(; x<SINK_WIDTH; x++)
				if(null == allBits[x][y])
					break;
			if(x == SINK_WIDTH)				//A full line
			{
				fullLine++;
				lastRemoveLine = y;
				// The row's atlas is dropped, and its ten Bits are shown again so they can fly off
				// on their own.
				this.removeChild(lines[y], true);
				
				for(int xx=0; xx<SINK_WIDTH; xx++)
				{
					// The jump is higher and lasts longer for higher rows. With 40-pixel cells, no
					// hard drop, a random value of 0.5 and a row at y 400, the height is 80 + 30 =
					// 110 and the time is 0.6 × (1 + 510/800) ≈ 0.98 s.
					float tempJumpHeight = bitSize.height * (isDropDown ? 4 : 2) + (bitSize.height * (isDropDown ? 3f : 1.5f)) * (float)Math.random();
					float tempJumpTime = 0.6f * ((1f + ((allBits[0][y].getPosition().y + tempJumpHeight) / ((bitSize.height * SINK_HEIGHT)))));
					float moveUpHeight = allBits[0][y].getPosition().y / 3f + bitSize.height * (isDropDown ? 4 : 2) + tempJumpHeight;

					if(allBits[xx][y].isRunning())
						allBits[xx][y].stopAllActions();
					this.reorderChild(allBits[xx][y], 1);
					allBits[xx][y].setVisible(true);
					// The landing point is up to five cells left or right of the bit. Its y is the
					// sink's own offset negated, which is level with the parent's origin.
					allBits[xx][y].runAction(CCJumpTo.action(tempJumpTime, CGPoint.ccp(
							(allBits[xx][y].getPosition().x) + (float)((Math.random() - 0.5f) * bitSize.width * 10f),
							-this.getPosition().y),
							moveUpHeight, 1));
					allBits[xx][y].runAction(CCRotateBy.action(tempJumpTime, 
							(float)(Math.random() * 360f)));
					allBits[xx][y].runAction(CCSequence.actions(
								CCDelayTime.action(tempJumpTime),
								CCCallFuncND.action(this, "_removeBit", allBits[xx][y])));
				}
			}
			else if(fullLine > 0)
			{
				for(int xx=0; xx<SINK_WIDTH; xx++)
				{
					// Copies references down. Visible bits, which are still flashing, slide into
					// place, while hidden ones are just repositioned because the moving atlas
					// draws them.
					allBits[xx][y - fullLine] = allBits[xx][y];

					if(null != allBits[xx][y])
					{
						if(allBits[xx][y].getVisible())
							allBits[xx][y].runAction(CCMoveTo.action(0.6f, 
									CGPoint.ccp(xx * bitSize.width, (y - fullLine) * bitSize.height)));
						else
							allBits[xx][y].setPosition(xx * bitSize.width,
									(y - fullLine) * bitSize.height);
					}
				}
				lines[y - fullLine] = lines[y];
				if(null != lines[y])
					lines[y].runAction(CCMoveTo.action(0.6f, 
							CGPoint.ccp(-bitSize.width / 2, (y - fullLine) * bitSize.height - bitSize.height / 2)));
			}
		}
		if(fullLine > 0)
		{
			// The top fullLine rows still hold the references that were copied down, so they are
			// cleared to leave each Bit in one cell.
			for(int i=0; i<fullLine; i++)
			{
				lines[SINK_HEIGHT - i - 1] = null;
				for(int j=0; j<SINK_WIDTH; j++)
					allBits[j][SINK_HEIGHT - i - 1] = null;
			}
			
			// A score label is shown only when the callback returns more than zero. The combo
			// count rises only in that case.
			int scores = sceneCallback.inquiryScores(fullLine);
			if(scores > 0)
			{
				glanceScore.setString("+" + scores);
				glanceScore.setOpacity(255);
				this.reorderChild(this.glanceScore, 1);
				glanceScore.setPosition((this.getContentSize().width - glanceScore.getContentSize().width) / 2,
						lastRemoveLine * bitSize.height);
				
				glanceScore.runAction(CCMoveBy.action(1f, CGPoint.ccp(0f,  bitSize.height * 2)));
				glanceScore.runAction(CCSequence.actions(CCDelayTime.action(0.7f), CCFadeOut.action(0.3f)));
				
				// For example, the third scoring placement in a row asks for combo scores with
				// comboTimes 3.
				comboTimes++;
				
				int comboScores = sceneCallback.inquiryComboScores(comboTimes, fullLine);
				if(comboScores > 0)
				{
					glanceScore2.setString("+" + comboScores);
					glanceScore2.setOpacity(255);
					this.reorderChild(this.glanceScore2, 1);
					// Placed one row below the line-score label, and it rises and fades the same
					// way.
					glanceScore2.setPosition(
							(this.getContentSize().width - glanceScore2.getContentSize().width) / 2,
							(lastRemoveLine - 1) * bitSize.height);
					
					glanceScore2.runAction(CCMoveBy.action(1f, CGPoint.ccp(0f,  bitSize.height * 2)));
					glanceScore2.runAction(CCSequence.actions(CCDelayTime.action(0.7f), CCFadeOut.action(0.3f)));
				}
				
				sceneCallback.increaseScores(fullLine, comboScores);
			}
			if(Conf.vibrationOn)
			{
		        Vibrator v = (Vibrator) CCDirector.sharedDirector().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		        // The vibration lasts 50 ms per cleared row, so four rows give 200 ms.
		        v.vibrate(fullLine * 50);
			}
			SoundHelper.playSound(R.raw.snd_remove_line);
			setShadowPosition();
		}
		else						//Clean combo.
		{
			comboTimes = 0;
		}
		
		// Runs the callback from putCurrBlockBitToSink 0.3 s later, so the caller resumes after
		// the clearing has started.
		if(null != data)
			this.runAction(CCSequence.actions(CCDelayTime.action(0.3f),(CCCallFunc)data));
	}
	
	public void _removeBit(Object sender, Object data)
	{
		this.removeChild((Bit)data, true);
	}

	//Darken lines from top to bottom, while the game is over.
	public float playGameOverAnimation() {
		for(int y=SINK_HEIGHT - 1; y>=0; y--)
		{
			if(null != lines[y])
				lines[y].runAction(CCSequence.actions(
						CCDelayTime.action((SINK_HEIGHT - y) * 0.05f),
						CCTintTo.action(0.3f, ccColor3B.ccc3(72, 72, 72))
						));
		}
		
		for(int i=0; i<currBlock.bitCount(); i++)
			currBlock.bits.get(i).bit.runAction(CCTintTo.action(0.3f, ccColor3B.ccc3(72, 72, 72)));
		
		return 1.3f;
	}
	
	/**
	 * Tests the given offsets at column currBlockX + shiftX and at row currBlockY - currShiftY +
	 * shiftY, the unlifted row plus the trial lift. Cells outside the side walls or below row 0
	 * block. Rows at or above SINK_HEIGHT count as free, so a block may stick out over the top.
	 */
	private boolean canPut(ArrayList<Block.BitWrap> bws, int bitCount, int shiftX, int shiftY)
	{
		Block.BitWrap bw = null;
		for (int i = 0; i < bitCount; i++)
		{
			bw = bws.get(i);
			if ((currBlockX + bw.x + shiftX < 0)
				|| (currBlockX + bw.x + shiftX >= SINK_WIDTH)
				|| (currBlockY - currShiftY + bw.y + shiftY < 0)
				|| ((currBlockY - currShiftY + bw.y + shiftY < SINK_HEIGHT) && 
					(allBits[currBlockX + bw.x + shiftX][currBlockY - currShiftY + bw.y + shiftY] != null)))
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean moveBlockLeft() {
		
			CanResult rslt = canMove(Block.ACTION_MOVE_LEFT);
			if(!rslt.can)
				return false;
			else
			{
				// The old lift is removed and the new one applied, so the block can sink back
				// after an earlier lift.
				currBlockX -= 1;
				currBlockY -= currShiftY;
				currBlockY += rslt.shiftY;
				currShiftY = rslt.shiftY;
				
				currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
				setShadowPosition();
				return true;
			}

	}

	public boolean moveBlockRight() {
		
			CanResult rslt = canMove(Block.ACTION_MOVE_RIGHT);
			if(!rslt.can)
				return false;
			else
			{
				// Same lift handling as moveBlockLeft, mirrored.
				currBlockX += 1;
				currBlockY -= currShiftY;
				currBlockY += rslt.shiftY;
				currShiftY = rslt.shiftY;
				
				currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
				setShadowPosition();
				return true;
			}

	}
	
	//--------------------------------------------------------
	//Usage: If return false, it is no real moving block.
	//		 If return true, block move somewhere.
	//--------------------------------------------------------
	public boolean moveBlockHorizontal(int shiftX)
	{
		// Moves one column at a time and stops at the first blocked step. For example, shiftX 3
		// with a wall two columns away moves two columns and returns true. A shiftX of 0 takes the
		// left branch and tries one step left.
		boolean rtn = false;
		
		if(shiftX > 0)
		{
			if(moveBlockRight())
			{
				rtn = true;
				shiftX--;
				while(shiftX >= 1)
				{
					if(!moveBlockRight())
						break;
					shiftX--;
				}
			}
		}
		else						//<= 0
		{
			if(moveBlockLeft())
			{
				rtn = true;
				shiftX++;
				while(shiftX <= -1)
				{
					if(!moveBlockLeft())
						break;
					shiftX++;
				}
			}
		}
		return rtn;
	}
	
	//For an auto-rotatable block at column 2 or 7, move it next to the wall and turn it there if it fits.
	public boolean tryTurnMoveBlockI(int direction)
	{
		// Only for blocks that allow auto-rotate, at 0° or ±180°, when column 2 is moving left or
		// column 7 is moving right.
		boolean rtn = false;
		if(currBlock.canAutoRotate() && (currBlockAngle % 180) == 0)
			if((currBlockX == 2 && direction == Block.ACTION_MOVE_LEFT) || (currBlockX == 7 && direction == Block.ACTION_MOVE_RIGHT))
			{
				int oldX = currBlockX;
				int wallX = direction == Block.ACTION_MOVE_LEFT ? 0 : 9;
				int innerX = direction == Block.ACTION_MOVE_LEFT ? 1 : 8;
				
				// canTurn reads currBlockX, so the column is set before each trial.
				currBlockX = wallX;
				// Tries the turn at the wall column and one column in from it. When both fit, the
				// one needing the smaller lift wins, with ties going to the wall column.
				CanResult crWall = canTurn(Conf.blockTurnLeft ? Block.ACTION_TURN_LEFT : Block.ACTION_TURN_RIGHT);
				currBlockX = innerX;
				CanResult crInner = canTurn(Conf.blockTurnLeft ? Block.ACTION_TURN_LEFT : Block.ACTION_TURN_RIGHT);
				
				if(crWall.can && crInner.can)
				{
					currBlockX = crWall.shiftY <= crInner.shiftY ? wallX : innerX;
				}
				else if(crWall.can && !crInner.can)
					currBlockX = wallX;
				else if(!crWall.can && crInner.can)
					currBlockX = innerX;
				else			//!crWall && !crInner
				{
					currBlockX = oldX;
					return rtn;
				}
				// The chosen column stays set while turning, and the turn's own sideways shift is
				// added to it. If the turn fails, the old column is restored.
				if(Conf.blockTurnLeft)
					rtn = turnBlockLeft();
				else
					rtn = turnBlockRight();
				if(!rtn)
					currBlockX = oldX;
				
				currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
				setShadowPosition();
			}
		return rtn;
	}

	//Returns true if the block moved down at least one line.
	public synchronized boolean moveBlockDown(int rows)
	{
		// The sign of rows is ignored. The method moves down one row at a time until blocked,
		// leaving currShiftY as it is.
		int total = Math.abs(rows);
		rows = total;
		while(rows > 0)
		{
			CanResult rslt = canMove(Block.ACTION_MOVE_DOWN);
			if(!rslt.can)
				break;
			currBlockY -= 1;
			
			currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height); 	//Don't need to check ghost cause Block will hit ground.
			
			rows--;
		}
		return rows != total;
	}
	
	//Direct drop down cursor key.
	public void dropBlockDown() {
		isDropDown = true;
		// Asks for 20 rows, which is enough to reach the floor from any row inside the sink.
		moveBlockDown(-SINK_HEIGHT);
	}

	//0:Unknow 1:Left 2:Right 3:Down
	public CanResult canMove(int dir) {
		CanResult rslt = new CanResult();
		if(dir == Block.ACTION_MOVE_LEFT)
		{
			for(int y=0; y<=currShiftY; y++)
			{
				if(canPut(currBlock.bits, currBlock.bitCount(), -1, y))
				{
					rslt.can = true;
					rslt.shiftX = 0;
					rslt.shiftY = y;
					return rslt; 
				}
			}
		}
		else if(dir == Block.ACTION_MOVE_RIGHT)
		{
			for(int y=0; y<=currShiftY; y++)
			{
				if(canPut(currBlock.bits, currBlock.bitCount(), 1, y))
				{
					rslt.can = true;
					rslt.shiftX = 0;
					rslt.shiftY = y;
					return rslt; 
				}
			}
		}
		else if(dir == Block.ACTION_MOVE_DOWN)
		{
			if(canPut(currBlock.bits, currBlock.bitCount(), 0, currShiftY - 1))
			{
				rslt.can = true;
				rslt.shiftX = 0;
				rslt.shiftY = currShiftY;
				return rslt; 
			}
		}
		return rslt;
	}
	
	public boolean turnBlockLeft() 
	{
		// For blocks that only toggle between two angles, a turn that would leave the pair is sent
		// the other way. With turnDir left the toggle is 0 and -90, and with turnDir right it is 0
		// and 90.
		if((currBlock.turnDir == Block.ACTION_TURN_LEFT && currBlockAngle == -90) 
			|| (currBlock.turnDir == Block.ACTION_TURN_RIGHT && currBlockAngle == 0))
			return turnBlockRight();
		
		CanResult rslt = canTurn(Block.ACTION_TURN_LEFT);
		if(!rslt.can)
			return false;
		else
		{
			currBlock.turnLeft();
			// For example, -180 becomes -270, and -270 becomes -360 % 360 = 0.
			currBlockAngle = (currBlockAngle - 90) % 360;
			currBlockX += rslt.shiftX;
			currBlockY -= currShiftY;
			currBlockY += rslt.shiftY;
			currShiftY = rslt.shiftY;

			if(Conf.turnAnimationOn)
				currBlock.runAction(CCRotateTo.action(0.1f, currBlockAngle));
			else
				currBlock.setRotation(currBlockAngle);
			currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
			setShadowPosition();
			
			return true;
		}
	}

	public boolean turnBlockRight()
	{
		// Mirror of the toggle check in turnBlockLeft.
		if((currBlock.turnDir == Block.ACTION_TURN_LEFT && currBlockAngle == 0) 
			|| (currBlock.turnDir == Block.ACTION_TURN_RIGHT && currBlockAngle == 90))
			return turnBlockLeft();
		
		CanResult rslt = canTurn(Block.ACTION_TURN_RIGHT);
		if(!rslt.can)
			return false;
		else
		{
			currBlock.turnRight();
			// For example, 180 becomes 270, and 270 becomes 360 % 360 = 0.
			currBlockAngle = (currBlockAngle + 90) % 360;
			currBlockX += rslt.shiftX;
			currBlockY -= currShiftY;
			currBlockY += rslt.shiftY;
			currShiftY = rslt.shiftY;

			if(Conf.turnAnimationOn)
				currBlock.runAction(CCRotateTo.action(0.1f, currBlockAngle));
			else
				currBlock.setRotation(currBlockAngle);
			currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
			setShadowPosition();
			
			return true;
		}

	}

	/**
	 * Uses the rotated bit offsets from turnCoordinate. It tries xTable offsets within the
	 * pattern's shift, and for each offset the lifts 0..shift lowest first, returning the first
	 * fit. A null offset list means the turn is not allowed.
	 */
	private CanResult canTurn(int dir)
	{
		CanResult rslt = new CanResult();
		if(dir == Block.ACTION_TURN_LEFT || dir == Block.ACTION_TURN_RIGHT)
		{
			ArrayList<Block.BitWrap> bws = currBlock.turnCoordinate(dir, true);
			if(null != bws)
			{
				int shift = shiftTable[currBlock.isMainPattern ? currBlock.patternIdx : currBlock.patternIdx2];
				
				for(int x : xTable)
				{
					if(x > (shift - 1))
						return rslt;

					for(int y=0; y<=shift; y++)
					{
						if(canPut(bws, currBlock.bitCount(), x, y))
						{
							rslt.can = true;
							rslt.shiftX = x;
							rslt.shiftY = y;
							return rslt; 
						}
					}
				}
			}
		}
		return rslt;
	}
	
	public boolean transformBlock()
	{
		int orgCurrBlockX = currBlockX;

		// These patterns nudge the column before transforming: +1 at 90 or -270, -1 at -90 or 270,
		// and none at 0 or 180.
		if(currBlock.patternIdx == BlockBOM.BLOCK_SAME_POS_1 || currBlock.patternIdx == BlockBOM.BLOCK_SAME_POS_2
				|| currBlock.patternIdx == BlockBOM.BLOCK_SAME_POS_3 || currBlock.patternIdx == BlockBOM.BLOCK_SAME_POS_4)
		{
			if(currBlockAngle != -90 && currBlockAngle != 270)
			{
				if(currBlockAngle == 90 || currBlockAngle == -270)
					currBlockX += 1;
			}
			else
				currBlockX -= 1;
		}

		CanResult rslt = canTransform();
		if(!rslt.can)
		{
			currBlockX = orgCurrBlockX;
			// The scale is reset to 1 only on failure. On success the block's scale is left as
			// transformSwitch sets it.
			currBlock.setScale(1f);								//Recovery from zero scale
			return false;
		}
		else
		{
			if(BlockBOM.needReverseAngle(currBlock.patternIdx))
				currBlockAngle = (currBlockAngle > 0 ? 360 : -360) - currBlockAngle;
			
			currBlockX += rslt.shiftX;
			currBlockY -= currShiftY;
			currBlockY += rslt.shiftY;
			currShiftY = rslt.shiftY;

			currBlock.transformSwitch((int)currBlockAngle);
			currBlock.setRotation(currBlockAngle);
			currBlock.setPosition(currBlockX * bitSize.width, currBlockY * bitSize.height);
			setShadowPosition();
			
			return true;
		}
	}
	
	/**
	 * Only an object whose class is exactly BlockT can transform. It uses the same offset and lift
	 * search as canTurn, over the bits from getTransformData.
	 */
	private CanResult canTransform()
	{
		CanResult rslt = new CanResult();
		if(currBlock.getClass() == BlockT.class )
		{
			int angle = (int)currBlockAngle;
			if(BlockBOM.needReverseAngle(currBlock.patternIdx))
				angle = (currBlockAngle > 0 ? 360 : -360) - (int)currBlockAngle;
			ArrayList<Block.BitWrap> bws = currBlock.getTransformData(angle);
			int shift = shiftTable[currBlock.isMainPattern ? currBlock.patternIdx : currBlock.patternIdx2];
			
			for(int x : xTable)
			{
				if(x > (shift - 1))
					return rslt;
				for(int y=0; y<=shift; y++)
				{
					if(canPut(bws, bws.size(), x, y))
					{
						rslt.can = true;
						rslt.shiftX = x;
						rslt.shiftY = y;
						return rslt; 
					}
				}
			}
		}
		return rslt;
	}
	
	//Place the shadow bits at the lowest position the current block can fall to.
	public void setShadowPosition()
	{
		if(Conf.shadowOn)
		{
			if(null == shadowBits)
			{
				// Created once and kept below the other children. Any slots beyond the block's bit
				// count are hidden further down.
				shadowBits = new Bit[6];				//	6 is the max bits count of a block.
				for(int i=0; i<6; i++)
				{
					shadowBits[i] = new Bit("bit_shadow", bitSize);
					addChild(shadowBits[i], -1);		//Z-order below
				}
			}
			
			// Starting at the block's current row, this walks down while every bit has a free cell
			// beneath it, stopping at the first blocked row or after 20 steps. Rows at or above
			// the top count as free.
			int currY = currBlockY;
			int freeCount = 0;
			for(int y=SINK_HEIGHT; y>0; y--)
			{
				freeCount = 0;
				for(int i=0; i<currBlock.bitCount(); i++)
				{
					Block.BitWrap bw = currBlock.bits.get(i);
					if((bw.y + currY - 1 < 0)
						|| ((bw.y + currY - 1 < SINK_HEIGHT)				//Check the line below the current Y.
								&& allBits[currBlockX + bw.x][bw.y + currY - 1] != null))
							break;
					freeCount++;
				}
				if(freeCount < currBlock.bitCount())
					break;
				else
					currY--;
			}
			
			for(int i=0; i<6; i++)
			{
				shadowBits[i].setVisible(i < currBlock.bitCount());		//Don't render unused bits.
				if(i < currBlock.bitCount())
					shadowBits[i].setPosition((currBlockX + currBlock.bits.get(i).x) * bitSize.width,
						(currBlock.bits.get(i).y + currY) * bitSize.height);
			}
		}
		else
		{
			// Turning the shadow option off frees the shadow bits. Setting shadowBits to null
			// makes the next call with the option on build them again.
			if(null != shadowBits)
			{
				for(int i=0; i<6; i++)
					this.removeChild(shadowBits[i], true);
				shadowBits = null;
			}
		}
	}
	
	/**
	 * Result of a fit search. shiftX is the column offset to add, and shiftY is the lift above the
	 * unlifted row, which replaces currShiftY.
	 */
	public class CanResult
	{
		boolean can = false;
		int shiftX = 0;
		int shiftY = 0;
	}

	/**
	 * Shows an image centred across the sink at 80% of its height. After 0.5 s it fades out over 1
	 * s, then _removeObject detaches it.
	 */
	public void showImageAtHeader(String section, String fileName)
	{
		CCSprite spr = ViewHelper.loadSprite(section, fileName);
		spr.setRelativeAnchorPoint(false);
		spr.setPosition((this.getContentSize().width - spr.getContentSize().width) / 2,
				this.getContentSize().height / 10f * 8f);
		spr.runAction(CCSequence.actions(CCDelayTime.action(0.5f), CCFadeOut.action(1f),
				CCCallFuncND.action(this, "_removeObject", spr)));
		this.addChild(spr);
	}
	
	public void _removeObject(Object sender, Object para)
	{
		this.removeChild((CCSprite)para, true);
	}
}
