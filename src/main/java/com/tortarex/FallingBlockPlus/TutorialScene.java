/*
 * Runs a step-by-step interactive tutorial for the block game on top of a live playfield, the
 * Sink. goTutorial reads mTutorialId and builds one page: it places a fixed BlockT in the sink,
 * swaps in that page's hint sprite and moves the finger pointer. NavigationLayer touches in the
 * prev/next areas change mTutorialId and call goTutorial again; id 0 returns to the menu and id 8
 * starts a classic game. Block operations arriving through the IOperationCommand methods are
 * mostly forwarded to the Sink, while the scoring and pause callbacks do nothing.
 */
package com.tortarex.FallingBlockPlus;

import android.view.MotionEvent;
import android.view.View;

import java.util.Hashtable;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TutorialScene extends CCScene implements IOperationCommand, ISceneCallback {
	protected int mTutorialId;
	protected CCSprite mTutorial;
	protected CCSprite mPrevNext;
	/**
	 * True while the current page's hint sprite is showing; the next touch anywhere hides it and
	 * clears this flag.
	 */
	protected boolean mShowTutorial = true; 
	protected CCSprite mFinger;
	
	/**
	 * Layout rectangles are looked up by key ("Sink", "HoldBlock", "GoPrevArea", ...); a missing
	 * key yields null and the following .origin or .contains call throws.
	 */
	protected Hashtable<String, CGRect> mLayout = ViewHelper.layout;
	protected Sink mSink;
	protected TouchLayer mTouchLayer;
	/**
	 * Block moved out of the sink by holdBlock; it is a child of this scene, not of the sink, so
	 * resetHoldBlock removes it from here.
	 */
	protected BlockT mHoldBlock;
	protected boolean mHeld;
	
	// 20 rows of 10 bit image indices; -1 leaves the cell empty
	protected int[] mTutorialBits = {
			 18, 18, -1, -1, -1, 18, 18, 18, 18, 18
			,18, 18, -1, -1, -1, 18, 18, 18, 18, 18  
		    ,20, 20, -1, -1, -1, 20, 20, 20, 20, 20 
		    ,20, 20, -1, -1, -1, 20, 20, 20, 20, 20 
		    ,21, 21, -1, -1, -1, 21, 21, 21, 21, 21 
		    ,21, 21, -1, -1, -1, 21, 21, 21, 21, 21 
		    ,12, 12, -1, -1, -1, 12, 12, 12, 12, 12 
		    ,19, 19, -1, -1, -1, -1, -1, -1, -1, -1  
		    ,19, 19, 19, 19, 19, 19, 19, -1, -1, -1 
		    ,17, 17, 17, 17, 17, 17, 17, -1, -1, -1 
		    ,19, 19, 19, 19, 19, 19, 19, -1, -1, -1  	    		
		    ,19, 19, 19, -1, -1, -1, -1, -1, -1, -1 
		    ,6, 6, 6, -1, -1, -1, 6, 6, 6, 6 
		    ,6, 6, 6, -1, -1, -1, 6, 6, 6, 6
		    ,8, 8, 8, -1, -1, -1, 8, 8, 8, 8
		    ,8, 8, 8, -1, -1, -1, 8, 8, 8, 8
		    ,3, 3, 3, -1, -1, -1, 3, 3, 3, 3
		    ,3, 3, 3, -1, -1, -1, 3, 3, 3, 3
		    ,1, 1, 1, -1, -1, -1, 1, 1, 1, 1
		    ,1, 1, 1, -1, -1, -1, 1, 1, 1, 1
	};
	
	/**
	 * Children are added in drawing order, so the background goes first and the navigation layer,
	 * prev/next strip and finger sit above the sink and touch layer.
	 */
	public TutorialScene() {
		CCSprite background = ViewHelper.loadSprite("menu_background.jpg", true, true);
		this.addChild(background);
		
		// obj
		CCSprite backgroundobj = ViewHelper.loadSprite("game2", "cs_backgroundobj", true, false);
		backgroundobj.setPosition(ViewHelper.shiftOrgX, ViewHelper.shiftOrgY);
		this.addChild(backgroundobj);
		
		// The sink is offset by half a bit from the layout rect's lower-left origin, so a cell
		// positioned at x*bitSize.width lands half a cell inside the rect.
		mSink = new Sink(mLayout.get("Sink").size, this);
		mSink.setPosition(
				mLayout.get("Sink").origin.x + mSink.bitSize.width/2, 
				mLayout.get("Sink").origin.y + mSink.bitSize.height/2
		);
		this.addChild(mSink);
		
		mTouchLayer = new TouchLayer(this, mLayout);
		this.addChild(mTouchLayer);
		mTouchLayer.buttonDetectionEnabled = true;
		
		
		this.addChild(new NavigationLayer());
		
		// The ad view is an Android View, so its visibility is changed through a post to the main
		// activity's handler rather than directly from this code.
		MainActivity.mainActivityHandler.post(new Runnable() {
			@Override
			public void run() {
				Conf.adView.setVisibility(View.INVISIBLE);
			}
		});
		
		SoundHelper.pauseMusic();
		
		
		mPrevNext = ViewHelper.loadSprite("tutorial", "tutorial_prevnext", true, false);
		mPrevNext.setPosition(mLayout.get("Sink").origin);
		this.addChild(mPrevNext);
		
		mFinger = ViewHelper.loadSprite("tutorial", "tutorial_finger", true, false);
		// Moving the finger left by its own width hides it off screen without removing it; every
		// page that needs no pointer does the same.
		mFinger.setPosition(-mFinger.getContentSize().width, 0);
		this.addChild(mFinger);
		
		
		mTutorialId = 1;
		goTutorial();
	}
	
	/**
	 * For each cell whose value is not -1, builds an image name such as "bit_06" from 6 and stores
	 * a hidden Bit in allBits[x][y]. It also sets the same image on that row's BlockLineAtlas,
	 * creating the atlas on the row's first filled cell. The array is row-major, so bits[12] is
	 * x=2, y=1.
	 */
	public void inflateBits(int[] bits) {
		String img;
		int num;
		for (int y = 0; y < Sink.SINK_HEIGHT; y++) {
			for (int x = 0; x < Sink.SINK_WIDTH; x++) {
				num = bits[y*Sink.SINK_WIDTH + x];
				if (num == -1) continue;
				img = "bit_" + String.format("%02d", num);
				mSink.allBits[x][y] = new Bit(img, mSink.bitSize);
				mSink.allBits[x][y].setPosition(x*mSink.bitSize.width, y*mSink.bitSize.height);
				mSink.addChild(mSink.allBits[x][y]);
				mSink.allBits[x][y].setVisible(false);
				
				if (mSink.lines[y] == null) {
					mSink.lines[y] = new BlockLineAtlas();
					// The row atlas is shifted half a bit left and down relative to the bits' own
					// x*width, y*height positions.
					mSink.lines[y].setPosition(- mSink.bitSize.width/2, y*mSink.bitSize.height - mSink.bitSize.height/2);
					mSink.addChild(mSink.lines[y]);
				}
				mSink.lines[y].setImage(x, img);
				
			}
		}
		// Shadow placement depends on the occupied cells, so it is recomputed after the grid is
		// filled.
		this.mSink.setShadowPosition();
	}
	
	/**
	 * removeAllChildren drops every sink child, including the current block and the row atlases.
	 * The grid arrays are then nulled so that inflateBits creates fresh rows.
	 */
	public void cleanSinkBits() {
		mSink.removeAllChildren(true);
		for (int y = 0; y < Sink.SINK_HEIGHT; y++)
			for (int x = 0; x < Sink.SINK_WIDTH; x++)
				mSink.allBits[x][y] = null;
		for (int y = 0; y < Sink.SINK_HEIGHT; y++)
			mSink.lines[y] = null;
	}
	
	/**
	 * Only ids 0 through 8 do anything. Pages 3 and 5 empty the sink and page 4 fills it from
	 * mTutorialBits, so stepping from 4 to either neighbour clears it again. Pages 1, 2, 6 and 7
	 * leave the existing cells as they are.
	 */
	public void goTutorial() {
		
		if (mTutorialId == 0) {
			MainActivity.replaceScene(new MenuScene());
			MainActivity.mainActivityHandler.post(new Runnable() {
				@Override
				public void run() {
					Conf.adView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		if (mTutorialId == 1) {
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(6, 7, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_1", true, false);
			mTutorial.setPosition(mLayout.get("Tutorial1").origin);
			this.addChild(mTutorial);
			
			mFinger.setPosition(mLayout.get("Finger1").origin);
			// Z order 2 keeps the finger above the hint sprite that was just added at the default
			// order.
			this.reorderChild(mFinger, 2);
		}
		else if (mTutorialId == 2) {
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(9, 8, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_2", true, false);
			// Hint sprites for pages 2, 3, 4, 6 and 7 sit at the sink origin, raised by the height
			// of the prev/next strip so they rest just above it.
			mTutorial.setPosition(
					mLayout.get("Sink").origin.x, 
					mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
			this.addChild(mTutorial);
			
			mFinger.setPosition(-mFinger.getContentSize().width, 0);
		}
		else if (mTutorialId == 3) {
			cleanSinkBits();
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(20, 21, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_3", true, false);
			mTutorial.setPosition(
					mLayout.get("Sink").origin.x, 
					mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
			this.addChild(mTutorial);
			
			mFinger.setPosition(-mFinger.getContentSize().width, 0);
		}
		else if (mTutorialId == 4) {
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(2, 3, mSink.bitSize));
			resetHoldBlock();
			inflateBits(mTutorialBits);
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_4", true, false);
			mTutorial.setPosition(
					mLayout.get("Sink").origin.x, 
					mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
			this.addChild(mTutorial);
			
			mFinger.setPosition(-mFinger.getContentSize().width, 0);
		}
		else if (mTutorialId == 5) {
			cleanSinkBits();
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(10, 11, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_5", true, false);
			mTutorial.setPosition(mLayout.get("Tutorial5").origin);
			this.addChild(mTutorial);
			
			mFinger.setPosition(mLayout.get("Finger5").origin);
			this.reorderChild(mFinger, 2);
		}
		else if (mTutorialId == 6) {
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(14, 15, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_6", true, false);
			mTutorial.setPosition(
					mLayout.get("Sink").origin.x, 
					mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
			this.addChild(mTutorial);
			
			mFinger.setPosition(mLayout.get("Finger6").origin);
			this.reorderChild(mFinger, 2);
		}
		else if (mTutorialId == 7) {
			mSink.removeChild(mSink.currBlock, true);
			mSink.putBlockStartPosition(new BlockT(15, 14, mSink.bitSize));
			resetHoldBlock();
			
			if (mTutorial != null) this.removeChild(mTutorial, true);
			mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_7", true, false);
			mTutorial.setPosition(
					mLayout.get("Sink").origin.x, 
					mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
			this.addChild(mTutorial);
			
			mFinger.setPosition(-mFinger.getContentSize().width, 0);
		}
		else if (mTutorialId == 8) {
			// Writes ShowTipClassic as "false" before switching to ClassicScene at Conf.gameLevel.
			Conf.saveSetting("ShowTipClassic", "false");
			MainActivity.replaceScene(new ClassicScene(Conf.gameLevel));
		}
	}
	
	/**
	 * Does nothing when no block is held; otherwise it removes the held block and re-enables
	 * holdBlock for the new page.
	 */
	public void resetHoldBlock() {
		if (mHoldBlock != null) {
			this.removeChild(mHoldBlock, true);
			mHoldBlock = null;
			mHeld = false;
		}
	}
	
	/**
	 * Splits rect into total equal vertical slots, with serial counted from the top. For example,
	 * height 300 and total 3 give 100 per slot, so serial 0 is centred at origin.y + 50 + 2*100 =
	 * origin.y + 250. Blocks with shiftOrg move half a bit left and down, and every block ends at
	 * scale 0.6.
	 */
	protected void putBlockCenter(Block block, CGRect rect, int total, int serial, boolean withAnimation) {
		float evenlyHeight = rect.size.height / total;
		float shiftDist = 0;
		if (block.shiftOrg) shiftDist = mSink.bitSize.width/2;
		
		CGPoint position = CGPoint.ccp(
				rect.origin.x + rect.size.width/2 - shiftDist, 
				rect.origin.y + evenlyHeight/2 + (total - serial-1)*evenlyHeight - shiftDist
		);
		if (withAnimation) {
			block.runAction(CCMoveTo.action(0.3f, position));
		} else {
			block.setPosition(position);
		}
		block.setScale(0.6f);
	}
	
	// IOperationCommand
	@Override public void turnBlock() { if (Conf.blockTurnLeft) turnBlockLeft(); else turnBlockRight(); }
	@Override public void turnBlockLeft() { mSink.turnBlockLeft(); }
	@Override public void turnBlockRight() { mSink.turnBlockRight(); }
	/**
	 * If the move is blocked and auto-rotate is on, a turn and move is tried instead, towards the
	 * same side.
	 */
	@Override public void moveBlockLeft() { boolean succ = mSink.moveBlockLeft(); if (!succ && Conf.autoRotate) mSink.tryTurnMoveBlockI(Block.ACTION_MOVE_LEFT); }				
	@Override public void moveBlockRight() { boolean succ = mSink.moveBlockRight(); if (!succ && Conf.autoRotate) mSink.tryTurnMoveBlockI(Block.ACTION_MOVE_RIGHT); }				
	/**
	 * An adjust of 0 or less retries towards the left.
	 */
	@Override public void moveBlockHorizontal(int adjust) { boolean succ = mSink.moveBlockHorizontal(adjust); if (!succ && Conf.autoRotate) mSink.tryTurnMoveBlockI((adjust>0) ? Block.ACTION_MOVE_RIGHT : Block.ACTION_MOVE_LEFT); }
	@Override public void moveBlockDown(int adjust) { mSink.moveBlockDown(adjust); }
	
	@Override public void dropBlockDown() { mSink.dropBlockDown(); }
	
	/**
	 * The block shrinks to 0.1 over 0.1s, then CCCallFunc invokes _transformBlock by its name
	 * string, then the block grows back. That call only resolves if the method stays public and
	 * keeps that exact name.
	 */
	@Override public void transformBlock() { mSink.currBlock.runAction(CCSequence.actions(CCScaleTo.action(.1f, .1f), CCCallFunc.action(this, "_transformBlock"), CCScaleTo.action(.1f, 1.f))); }
	public void _transformBlock() {	mSink.transformBlock(); }
	
	@Override
	public void holdBlock() {
		// can only hold once.
		if (mHeld) return;
		// The flag is set before the swap, so repeated taps during the animation are ignored until
		// resetHoldBlock clears it.
		mHeld = true;
		
		// switchCurrBlock puts the new BlockT in the sink and returns the block it replaced, whose
		// position is in sink coordinates. Adding the sink origin plus half a bit converts that
		// position to scene coordinates, so the block does not jump when it is added here.
		mHoldBlock = mSink.switchCurrBlock(new BlockT(12, 13, mSink.bitSize));
		mHoldBlock.setPosition(CGPoint.ccpAdd(CGPoint.ccpAdd(mHoldBlock.getPosition(), mLayout.get("Sink").origin), 
				CGPoint.ccp(mSink.bitSize.width/2, mSink.bitSize.height/2)));
		this.addChild(mHoldBlock);
		CGRect holdArea = mLayout.get("HoldBlock");
		CGPoint position = CGPoint.ccp(holdArea.origin.x + holdArea.size.width/2, holdArea.origin.y + holdArea.size.height/2);
		// The move to the hold area's centre, the rotation back upright and the scale to 0.6 all
		// run at the same time over 0.3s.
		mHoldBlock.runAction(CCMoveTo.action(0.3f, position));
		mHoldBlock.runAction(CCRotateTo.action(0.3f, 0f));
		mHoldBlock.runAction(CCScaleTo.action(0.3f, 0.6f));
	}
	
	/**
	 * The tutorial keeps no score and never pauses, so these callbacks are empty and the score
	 * queries return 0.
	 */
	@Override public void pauseGame() {}
	@Override public void startToFall() {}
	@Override public int inquiryScores(int level) {	return 0; }
	@Override public int inquiryComboScores(int max, int base) { return 0; }
	@Override public void increaseScores(int base, int newScore) {}
	
	
	
	
	/**
	 * Handles only the prev/next hit areas; it returns false for touches anywhere else.
	 */
	public class NavigationLayer extends CCLayer {
		public NavigationLayer() {
			this.setIsTouchEnabled(true);
		}

		@Override public boolean ccTouchesBegan(MotionEvent event) {
			// Any first touch, not only one on a navigation area, hides the current hint and the
			// finger.
			if (mShowTutorial) {
				mFinger.setPosition(-mFinger.getContentSize().width, 0);
				TutorialScene.this.removeChild(mTutorial, true);
				mTutorial = null;
				mShowTutorial = false;
			}
			
			// convertToGL turns the touch's top-left screen coordinates into the bottom-left
			// coordinates that the layout rectangles use.
			CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));		
			if (mLayout.get("GoPrevArea").contains(point.x, point.y)) {
				mShowTutorial = true;
				// Going back from page 1 gives id 0, which returns to the menu; going forward from
				// page 7 gives id 8, which starts the game.
				mTutorialId--;
				goTutorial();
				return true;
			} else if (mLayout.get("GoNextArea").contains(point.x, point.y)) {
				mShowTutorial = true;
				mTutorialId++;
				goTutorial();
				return true;
			}
			return false;
		}
		
		@Override public boolean ccTouchesMoved(MotionEvent event) {
			CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));		
			if (mLayout.get("GoPrevArea").contains(point.x, point.y) || mLayout.get("GoNextArea").contains(point.x, point.y)) {
				return true;
			}
			return false;
		}
		
		@Override public boolean ccTouchesEnded(MotionEvent event) {		 	
			CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));		
			if (mLayout.get("GoPrevArea").contains(point.x, point.y) || mLayout.get("GoNextArea").contains(point.x, point.y)) {
				return true;
			}
			return false;
		}
	}
}
