/*
 * Runs one classic falling-block game: it builds the board, score panel, preview and hold areas,
 * then drives gravity, locking, scoring, pausing, saving and the game-over screen. A scheduled
 * onFallingCheck steps the current piece down through the Sink, while touch input reaches the
 * IOperationCommand methods, and both act only while mStopFalling is false. In this code only
 * startToFall clears that flag. It runs as the shared mStartToFallFunc at the end of the countdown
 * and of a hold, is handed to the Sink when a piece locks, and leaves the flag set while
 * mGamePaused is true. Each lock goes through processBlockTransition, which pulls the next piece
 * from the three-piece preview queue or ends the game.
 */
package com.tortarex.FallingBlockPlus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.ArrayList;
import java.util.Hashtable;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Scene that is also the command target for TouchLayer and the callback target for Sink. The
 * protected generate* factories and newSameScene are the points a subclass can override to change
 * the sink, the overlay layers and the scene that Retry starts.
 */
public class ClassicScene extends CCScene implements IOperationCommand, ISceneCallback{

	///////////////////////////////////////
	//////// GAME PARAMETERS //////////////
	///////////////////////////////////////
	protected static final int[] mSpeedTable = {
		55,	34,	21,	13,	8,	5,	3,	2,	1
	};
	/**
	 * Points for clearing 0 to 5 lines at once, indexed by the line count; inquiryScores reads it
	 * directly, so any other count throws ArrayIndexOutOfBoundsException.
	 */
	protected static final int[] mScoreTable = {
		0,	100,	300,	600,	1000,	1500
	};
	/**
	 * Lines needed per level: level = lines / 16 + 1, so 15 lines is level 1 and 32 lines is level
	 * 3.
	 */
	protected int mEveryNLines = 16;
	
	///////////////////////////////////////
	//////// MAIN PARAMETERS //////////////
	///////////////////////////////////////
	protected int mGameLevel;
	/**
	 * Named screen rectangles shared from ViewHelper; this scene reads "Sink", "ScorePanel",
	 * "PauseArea", "NextBlock", "HoldBlock", "Scores", "Lines" and "Level", and a missing key
	 * makes get return null and fail on .origin.
	 */
	protected Hashtable<String, CGRect> mLayout;

	///////////////////////////////////////
	/////////// DISPLAY OBJECTS ///////////
	///////////////////////////////////////
	protected Sink mSink;
    /**
     * Preview queue of upcoming pieces, kept at three by getOneFromNextBlocks; index 0 enters next
     * and sits in the top slot.
     */
    protected ArrayList<BlockT> mNextBlocks;
    /**
     * Piece set aside by holdBlock, or null while nothing is held; drawn at 0.6 scale in the
     * HoldBlock area.
     */
    protected BlockT mHoldBlock;
    
	///////////////////////////////////////
	//////////// UI OBJECTS ///////////////
	///////////////////////////////////////
    protected CCSprite mScorePanel;
    
    
	///////////////////////////////////////
	//////////// IA OBJECTS ///////////////
	///////////////////////////////////////
    protected TouchLayer mTouchLayer;
	
	///////////////////////////////////////
	//////////// MISC OBJECTS /////////////
	///////////////////////////////////////
    protected CCCallFunc mStartToFallFunc;
    
	///////////////////////////////////////
	/////////// SYSTEM PARAMETERS /////////
	///////////////////////////////////////
	protected int mCurrFallingSpeed;
    /**
     * Checks left before the next gravity step or, while mLastFalling is set, before the piece
     * locks. onFallingCheck decrements it once per call and refills it from mCurrFallingSpeed,
     * which comes from mSpeedTable: 55 checks per row at level 1, falling to 1 check from level 9
     * on.
     */
    protected int mFallingCount;
    /**
     * True while the piece cannot move down and the 60-check lock delay is running.
     */
    protected boolean mLastFalling;
    /**
     * Gate for gravity and for every piece command; set during countdowns, pauses, lock
     * processing, holds and game over.
     */
    protected boolean mStopFalling;
    /**
     * Set from construction until the countdown calls resumeGame, and again by pauseGame; while it
     * is set, startToFall leaves mStopFalling true.
     */
    protected boolean mGamePaused;
    /**
     * Whether hold was already used for the current piece; cleared when the next piece enters in
     * processBlockTransition.
     */
    protected boolean mHeld;
    /**
     * Picks one of three rotate sounds, cycling 0, 1, 2 and restarting at 0 for each new piece.
     */
    protected int mRotateCount;
	
	///////////////////////////////////////
	/////////// GAME PROCESS //////////////
	///////////////////////////////////////
	protected int mScores;
	/**
	 * Total cleared lines; the level is derived from it in increaseScores.
	 */
	protected int mLines;
	/**
	 * Current level, starting at 1 and only raised, never lowered, by increaseScores.
	 */
	protected int mLevel;
	

	///////////////////////////////////////
	/////////// COUNT DOWN ////////////////
	///////////////////////////////////////
	protected CCSprite mCountDown3;
	/**
	 * Like mCountDown3, created in initDisplayObjs and parked at the top-right corner until
	 * playCountDown drops it into the sink.
	 */
	protected CCSprite mCountDown2;
	protected CCSprite mCountDown1;
	protected CCSprite mCountDownGo;


	///////////////////////////////////////
	/////////// GAME OVER PANEL ///////////
	///////////////////////////////////////
    protected CCLabelAtlas mScoresLabel;
    /**
     * The three counters are right-aligned "%7d" atlas labels placed by initDisplayObjs.
     */
    protected CCLabelAtlas mLinesLabel;
    protected CCLabelAtlas mLevelLabel;
	/**
	 * Game-over panel parts: all are parked at the top edge of the display at z order 2 and slid
	 * into place by gameOver.
	 */
	protected CCSprite mGoBackground;
	protected CCSprite mGoGameOver;
	protected CCLabel mGoScore;
	protected CCSprite mGoSubmit;
	protected CCSprite mGoRetry;
	protected CCSprite mGoMainMenu;
	protected CCSprite mGoRateMe;
	protected CCSprite mGoScoreBrd;
	protected CCLabel mGoBest;
	protected CCLabel mGoDifficulty;
	protected CCSprite mGoStar;
	/**
	 * Touch layer for the game-over buttons; gameOver turns on its touch handling.
	 */
	protected CCLayer mGoLayer;


	///////////////////////////////////////
	//////////// PAUSE PANEL //////////////
	///////////////////////////////////////
	protected CCSprite mPsBackground;
	/**
	 * Pause panel parts, parked like the game-over parts and placed by pauseGame.
	 */
	protected CCSprite mPsPaused;
	protected CCSprite mPsResume;
	protected CCSprite mPsOptions;
	protected CCSprite mPsMainMenu;
	/**
	 * Touch layer for the pause buttons, enabled in pauseGame and disabled by its own Resume
	 * button.
	 */
	protected CCLayer mPsLayer;

	public ClassicScene(int gameLevel) {
    	// The difficulty goes to the shared Conf as well as to this scene, where it picks the
    	// random piece set in getRandomBlock and the best-score slot.
    	Conf.gameLevel = gameLevel;
		
        this.mGameLevel = gameLevel;

		mLayout = ViewHelper.layout;
		
		// Children draw in the order added: background, decoration, score panel, sink, pause area,
		// touch layer; the overlays added in initDisplayObjs are lifted to z order 2 so they cover
		// all of these.
		CCSprite background = ViewHelper.loadSprite("menu_background.jpg", true, true);
		addChild(background);
		CCSprite backgroundobj = ViewHelper.loadSprite("game2", "cs_backgroundobj", true, false);
		backgroundobj.setPosition(ViewHelper.shiftOrgX, ViewHelper.shiftOrgY);
		addChild(backgroundobj);
		
		mScorePanel = ViewHelper.loadSprite("game", "cs_score_panel", true, false);
		mScorePanel.setPosition(mLayout.get("ScorePanel").origin);
		addChild(mScorePanel);

		
        // The sink must exist before any piece is made, because getRandomBlock sizes pieces by
        // mSink.bitSize.
        mSink = generateSink();
        // The sink position is the layout origin plus half a cell in each axis; holdBlock adds the
        // same offset when it converts a piece's sink position to scene coordinates.
        mSink.setPosition(mLayout.get("Sink").origin.x + mSink.bitSize.width/2,
        		mLayout.get("Sink").origin.y + mSink.bitSize.height/2);
        addChild(mSink);
        
        CCSprite pauseArea = ViewHelper.loadSprite("game2", "cs_pause_area", true);
		pauseArea.setPosition(mLayout.get("PauseArea").origin);
		addChild(pauseArea);

        
        mNextBlocks = new ArrayList<BlockT>();
        mHoldBlock = null;

        // TouchLayer gets this scene as its command target, so its gestures call turnBlock,
        // moveBlock*, dropBlockDown, holdBlock and the rest.
        mTouchLayer = new TouchLayer(this, mLayout);
    	addChild(mTouchLayer);
    	
        // start falling check
        schedule("onFallingCheck", 0.01f);
        
        
        
        // One shared action object; the countdown, holdBlock and processBlockTransition all hand
        // out this same instance to restart falling.
        mStartToFallFunc = CCCallFunc.action(this, "startToFall");
        
        // Creates the labels and overlay sprites, so it must run before the label strings are set
        // below and before playCountDown.
        initDisplayObjs();


        // The first piece goes straight to the sink's start position; the next three fill preview
        // slots 0 to 2 at 0.6 scale.
        BlockT blk = this.getRandomBlock();
        mSink.putBlockStartPosition(blk);
        
        for (int i=0; i<this.mNextBlocks.size(); ++i) {
        	removeChild(this.mNextBlocks.get(i), true);
        }
        this.mNextBlocks.clear();
        
        for (int i=0; i<3; ++i) {
        	BlockT nextblk = this.getRandomBlock();
        	nextblk.setScale(0.6f);
        	putBlockCenter(nextblk, mLayout.get("NextBlock"), 3, i, false);
        	this.mNextBlocks.add(nextblk);
        	addChild(nextblk);
        }
        
        
        
        if (mHoldBlock != null) {
        	removeChild(mHoldBlock, true);
        	mHoldBlock = null;
        }
        
        

        // Starts at level-1 speed (55 checks per row) with everything stopped; the countdown
        // started last clears mGamePaused and then calls startToFall, which lets pieces fall.
        this.mCurrFallingSpeed = mSpeedTable[0];
        this.mFallingCount = mCurrFallingSpeed;
        this.mLastFalling = false;
        this.mStopFalling = true;		// pause the game when initializing
        this.mGamePaused = true;
        this.mHeld = false;
		this.mScores = 0;
		this.mLines = 0;
		this.mLevel = 1;
  	
		// "%7d" right-aligns each counter in seven characters, so 1250 shows as three spaces
		// followed by 1250.
		mScoresLabel.setString(String.format("%7d", this.mScores));
		mLinesLabel.setString(String.format("%7d", this.mLines));
		mLevelLabel.setString(String.format("%7d", this.mLevel));

        SoundHelper.prepareMusic(R.raw.music_tetris);
		

        // One second of delay before the countdown begins; playCountDown describes the timeline.
        playCountDown(1.0f);
	}

	public ClassicScene(GameStateWrapper gsw) {
    	// Rebuilds a saved game from a GameStateWrapper with the same scene layout as a new game,
    	// then waits for the countdown like the other constructor.
    	Conf.gameLevel = gsw.gameLevel;
    	
		mGameLevel = gsw.gameLevel;
		mLayout = ViewHelper.layout;
		
		CCSprite background = ViewHelper.loadSprite("menu_background.jpg", true, true);
		addChild(background);
		
		CCSprite backgroundobj = ViewHelper.loadSprite("game2", "cs_backgroundobj", true, false);
		backgroundobj.setPosition(ViewHelper.shiftOrgX, ViewHelper.shiftOrgY);
		addChild(backgroundobj);
		
		mScorePanel = ViewHelper.loadSprite("game", "cs_score_panel", true, false);
		mScorePanel.setPosition(mLayout.get("ScorePanel").origin);
		addChild(mScorePanel);

        // The Sink rebuilds the board and current piece from the wrapper.
        mSink = generateSink(gsw);
        mSink.setPosition(mLayout.get("Sink").origin.x + mSink.bitSize.width/2,
        		mLayout.get("Sink").origin.y + mSink.bitSize.height/2);
        addChild(mSink);
        
        CCSprite pauseArea = ViewHelper.loadSprite("game2", "cs_pause_area", true);
		pauseArea.setPosition(mLayout.get("PauseArea").origin);
		addChild(pauseArea);

        
        mTouchLayer = new TouchLayer(this, mLayout);
    	addChild(mTouchLayer);
    	
        // start falling check
        schedule("onFallingCheck", 0.01f);
        
        
        mStartToFallFunc = CCCallFunc.action(this, "startToFall");

        initDisplayObjs();

        
        
        // Preview pieces are rebuilt from the saved pattern lists, which need at least three
        // entries each.
        mNextBlocks = new ArrayList<BlockT>();
        for (int i=0; i<3; ++i) {
        	BlockT nextblk = new BlockT(gsw.nextBlockPatternIdxes.get(i), gsw.nextBlockPatternIdx2es.get(i), mSink.bitSize);
        	nextblk.setScale(0.6f);
        	putBlockCenter(nextblk, mLayout.get("NextBlock"), 3, i, false);
        	this.mNextBlocks.add(nextblk);
        	addChild(nextblk);
        }
        
        
        // A null holdBlockPatternIdx marks that nothing was held; otherwise the hold piece goes to
        // the center of the HoldBlock area, without the shiftOrg correction that putBlockCenter
        // applies.
        mHoldBlock = gsw.holdBlockPatternIdx == null ? null : new BlockT(gsw.holdBlockPatternIdx, gsw.holdBlockPatternIdx2, mSink.bitSize, gsw.holdBlockIsMain);
        if (mHoldBlock != null) {
            CGRect area = mLayout.get("HoldBlock");
            CGPoint p = CGPoint.ccp(area.origin.x + area.size.width/2, area.origin.y + area.size.height/2);
            mHoldBlock.setPosition(p);
        	mHoldBlock.setScale(0.6f);
            addChild(mHoldBlock);
        }
        
        
        // Speed, lock state, hold use and counters come from the save, while mFallingCount starts
        // at a full gravity step.
        this.mCurrFallingSpeed = gsw.currFallingSpeed;
        this.mFallingCount = mCurrFallingSpeed;
        this.mLastFalling = gsw.lastFalling;
        // Play waits for the countdown here just as in a new game.
        this.mStopFalling = true;		// pause the game when initializing
        this.mGamePaused = true;
        this.mHeld = gsw.held;
		this.mScores = gsw.scores;
		this.mLines = gsw.lines;
		this.mLevel = gsw.level;
  	
		mScoresLabel.setString(String.format("%7d", this.mScores));
		mLinesLabel.setString(String.format("%7d", this.mLines));
		mLevelLabel.setString(String.format("%7d", this.mLevel));

        SoundHelper.prepareMusic(R.raw.music_tetris);
		

        playCountDown(1.0f);
	}
	
	/**
	 * Factories called by the constructors and initDisplayObjs; overriding them changes the sink
	 * and overlay layers for every new or restored game.
	 */
	public Sink generateSink() {
		return new Sink(mLayout.get("Sink").size, this);
	}

	public Sink generateSink(GameStateWrapper gsw) {
		return new Sink(mLayout.get("Sink").size, this, gsw);
	}

	public CCLayer generateGameOverLayer() {
		return new GameOverLayer();
	}

	public CCLayer generatePauseLayer() {
		return new PauseLayer();
	}

	
	public void startGame() {
		// Registers this scene as the game in progress; the countdown calls it, and gameOver sets
		// the value back to null.
		Conf.openGameMode = this;
	}
	
	public boolean isGamePaused() {
		return this.mGamePaused;
	}
	
	public void onEnter() {
		// Runs reloadPreference each time the scene enters.
		super.onEnter();

		reloadPreference();
		
	}
	
	public void reloadPreference() {
		// Touch settings reload only when the flag shows a change, and the flag is then cleared so
		// later entries skip the reload.
		if (Conf.isTouchPreferenceChanged) {
			mTouchLayer.reloadPreferences();
			
			Conf.isTouchPreferenceChanged = false;
		}
	}



	////////////////////////////////////////////////
    ////////////// UPDATE //////////////////////////
    ////////////////////////////////////////////////

	public void startToFall() {
		// Re-enables the TouchLayer buttons that processBlockTransition turned off; mStopFalling
		// clears only when not paused, so a hold or lock finishing during a pause does not restart
		// play.
		this.mTouchLayer.buttonDetectionEnabled = true;
		if (!this.mGamePaused) {
			this.mStopFalling = false;
		}

		// The ad view is an Android view, so its visibility is changed on the main thread through
		// the handler rather than on the game's drawing thread.
		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.INVISIBLE);
			}});
		
		SoundHelper.startMusic();
	}
	
	public int inquiryScores(int lines) {
		// Base points for the line count, scaled by 1 + (level - 1) / 8 with the level capped at
		// 9: 4 lines at level 3 gives 1000 * 1.25 = 1250, and from level 9 on the factor stays
		// 2.0. The int cast truncates any fraction.
		int score = mScoreTable[lines];

		// increase with level in rate (1+(level-1)/8.0)
		score = (int)(score*(1+(Math.min(mLevel, mSpeedTable.length)-1)/8.0f));
		return score;
	}

	public int inquiryComboScores(int comboTimes, int lines) {
		// The combo bonus starts at the second consecutive clear: comboTimes 3 clearing 2 lines at
		// level 1 gives 3 * 100 * 2 = 600, and comboTimes 0 or 1 gives 0. It uses the same level
		// factor as inquiryScores.
		if (comboTimes <= 1) { return 0; }
		
		int score = comboTimes*100*lines;

		// increase with level in rate (1+(level-1)/8.0)
		score = (int)(score*(1+(Math.min(mLevel, mSpeedTable.length)-1)/8.0f));
		return score;
	}
	
	public void increaseScores(int lines, int deltaScore) {
		// deltaScore is added on top of the scaled table score without scaling.
		mScores += (inquiryScores(lines) + deltaScore);
		mScoresLabel.setString(String.format("%7d", this.mScores));

		
		mLines += lines;
		mLinesLabel.setString(String.format("%7d", mLines));
		// The level is derived from total lines rather than counted up: 30 lines gives 30 / 16 + 1
		// = 2. Only a rise changes the speed; reaching 32 lines sets level 3 and mCurrFallingSpeed
		// to mSpeedTable[2] = 21.
		int lv = mLines/mEveryNLines + 1;
		if (lv > mLevel) {
			mLevel = lv;
			mLevelLabel.setString(String.format("%7d", this.mLevel));
			mCurrFallingSpeed = mSpeedTable[Math.min(mLevel, mSpeedTable.length) - 1];

			SoundHelper.playSound(R.raw.snd_levelup);

			if (lines != 5) {
				// skip LEVEL_UP image when PERFECT is shown
				mSink.showImageAtHeader("game", "level_up");
			}
		}
		
		if (lines == 5) {
			// only show PERFECT image when 5 lines
			mSink.showImageAtHeader("game", "perfect");
		}

	}
	
	public void onFallingCheck(float dt) {
		// Gravity tick. The && skips the decrement while mStopFalling is set, so a pause keeps the
		// remaining count. At speed 55 the piece drops one row every 55 calls. The first failed
		// step starts a 60-call lock delay, and the next failed step after that delay locks the
		// piece.
		if (!this.mStopFalling && --this.mFallingCount <= 0) {
			if (mSink.moveBlockDown(-1)) {
				this.mFallingCount = mCurrFallingSpeed;
				
				checkToSetLastFalling();
			}
			else {
				if (mLastFalling) {
					processBlockTransition();
					
					SoundHelper.playSound(R.raw.snd_hit_bottom);
				}
				else {
					mLastFalling = true;
					mFallingCount = 60; // delay before locking
				}
			}
		}
	}


	protected void processBlockTransition() {
		// Falling and buttons stop while the Sink fixes the piece; they come back only through
		// startToFall, which is passed to the Sink here.
		this.mLastFalling = false;
		this.mStopFalling = true;
		this.mTouchLayer.buttonDetectionEnabled = false;
		// put current block bit to sink
		boolean succ = mSink.putCurrBlockBitToSink(mStartToFallFunc);
		// A false result from the Sink ends the game; otherwise the next queued piece enters with
		// a full gravity count, hold allowed again and the rotate sound cycle restarted.
		if (succ) {
	    	// generate new block from next-blocks
	    	BlockT blk = this.getOneFromNextBlocks();
	        mSink.putBlockStartPosition(blk);
	        this.mFallingCount = mCurrFallingSpeed;
	        this.mHeld = false;
	        this.mRotateCount = 0;
		}
		else {
			// check fail
			gameOver();
		}
		
	}
	
	protected BlockT getOneFromNextBlocks() {
		// The front preview piece is taken off this scene without cleanup and returned at full
		// scale for the Sink to place.
		BlockT blk = mNextBlocks.remove(0);
		blk.setScale(1);
		removeChild(blk, false);
		
		// The new piece is placed at slot 3, one slot below the bottom of the NextBlock area, so
		// the shift loop slides it up into slot 2 while the two older pieces move to slots 0 and
		// 1.
		BlockT block = this.getRandomBlock();
		putBlockCenter(block, mLayout.get("NextBlock"), 3, 3, false);
		mNextBlocks.add(block);
		addChild(block);
		
		
		for (int i=0; i<3; ++i) {
			shiftNextBlocks(this.mNextBlocks.get(i), mLayout.get("NextBlock"), 3, i);
		}
		
		return blk;
	}
	
	
	protected void putBlockCenter(Block blk, CGRect area, int dividedBy, int idx, boolean withAnimation) {
		// Splits the area into dividedBy equal rows with idx 0 at the top: for height 300 and
		// dividedBy 3 each row is 100, so idx 0 centers at origin.y + 50 + 200 = 250 and idx 2 at
		// origin.y + 50. Pieces with shiftOrg set move back half a cell in both x and y.
		float hperblk = area.size.height/dividedBy;
		float shiftDist = blk.shiftOrg ? mSink.bitSize.width/2 : 0 ;
		CGPoint p = CGPoint.ccp(area.origin.x + area.size.width/2 - shiftDist, area.origin.y + hperblk/2 + (dividedBy-idx-1)*hperblk - shiftDist);

		if (withAnimation) {
			blk.runAction(CCMoveTo.action(0.3f, p));
		}
		else {
			blk.setPosition(p);
		}
		// Scale is set to 0.6 in both branches, so callers do not need to set it.
		blk.setScale(0.6f);
	}
	
	protected void shiftNextBlocks(Block blk, CGRect area, int dividedBy, int idx) {
		// Uses the same slot formula as putBlockCenter, but always animates over 0.3 s and leaves
		// the scale alone.
		float shiftDist = blk.shiftOrg ? mSink.bitSize.width/2 : 0 ;
		float hperblk = area.size.height/dividedBy;
		
		blk.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(area.origin.x + area.size.width/2 - shiftDist, area.origin.y + hperblk/2 + (dividedBy-idx-1)*hperblk - shiftDist)));
	}
	
	protected BlockT getRandomBlock() {
		// The difficulty chooses which patterns can appear; BlockBOM derives the second index from
		// the first.
		int patternIdx = BlockBOM.getRandomPatternIdx(mGameLevel);
		int patternIdx2 = BlockBOM.getPatternIdx2(patternIdx);
		return new BlockT(patternIdx, patternIdx2, mSink.bitSize);
	}

	protected void checkToResetLastFalling() {
		// Called after a move or turn: if the piece can fall again, the lock delay is dropped and
		// the counter set to 0, so the very next onFallingCheck moves it down.
		if (mLastFalling) {
			if (mSink.canMove(Block.ACTION_MOVE_DOWN).can) {
				mLastFalling = false;
				mFallingCount = 0;
			}
		}
	}
	
	protected void checkToSetLastFalling() {
		// Starts the 60-check lock delay when the piece has just come to rest; does nothing while
		// the delay is already running.
		if (!mLastFalling) {
			if (!mSink.canMove(Block.ACTION_MOVE_DOWN).can) {
				mLastFalling = true;
				mFallingCount = 60; // delay before locking
			}
		}
	}
	
	protected void waitToLockBlock() {
		// Each successful move or turn while resting restarts the full 60-check delay, so moving a
		// resting piece postpones its lock.
		if (mLastFalling) {
			mFallingCount = 60; // delay before locking
		}
	}
	
    ////////////////////////////////////////////////
    ////////////// IOperationCommand ///////////////
    ////////////////////////////////////////////////

	public void turnBlock() {
		// Conf.blockTurnLeft picks the direction for the single turn command.
		if (Conf.blockTurnLeft) {
			turnBlockLeft();
		}
		else {
			turnBlockRight();
		}
	}

	public void turnBlockLeft() {
		if (!this.mStopFalling) {
			// A failed turn still runs both lock checks and still plays and advances the rotate
			// sound.
			boolean succ = mSink.turnBlockLeft();
			if (succ) {
				waitToLockBlock();
			}
			checkToResetLastFalling();
			checkToSetLastFalling();
			
			// Counts 0, 1 and 2 play rotate1, rotate2 and rotate3, then the count wraps to 0.
			SoundHelper.playSound(this.mRotateCount==0 ? R.raw.snd_rotate1 : (this.mRotateCount==1 ? R.raw.snd_rotate2 : R.raw.snd_rotate3));
			++this.mRotateCount;
			if (this.mRotateCount == 3) { this.mRotateCount = 0; }
		}
	}

	public void turnBlockRight() {
		// Same steps as turnBlockLeft with the opposite rotation.
		if (!this.mStopFalling) {
			boolean succ = mSink.turnBlockRight();
			if (succ) {
				waitToLockBlock();
			}
			checkToResetLastFalling();
			checkToSetLastFalling();

			SoundHelper.playSound(this.mRotateCount==0 ? R.raw.snd_rotate1 : (this.mRotateCount==1 ? R.raw.snd_rotate2 : R.raw.snd_rotate3));
			++this.mRotateCount;
			if (this.mRotateCount == 3) { this.mRotateCount = 0; }
		}
	}

	public void moveBlockLeft() {
		if (!this.mStopFalling) {
			boolean succ = mSink.moveBlockLeft();
			// When a plain move is blocked and auto-rotate is on, the Sink gets a second attempt
			// that turns and moves the piece.
			if (!succ && Conf.autoRotate) {
				succ = mSink.tryTurnMoveBlockI(Block.ACTION_MOVE_LEFT);
			}
			if (succ) {
				waitToLockBlock();
			}
			checkToResetLastFalling();
			checkToSetLastFalling();
		}
	}

	public void moveBlockRight() {
		if (!this.mStopFalling) {
			// Same steps as moveBlockLeft toward the right.
			boolean succ = mSink.moveBlockRight();
			if (!succ && Conf.autoRotate) {
				succ = mSink.tryTurnMoveBlockI(Block.ACTION_MOVE_RIGHT);
			}
			if (succ) {
				waitToLockBlock();
			}
			checkToResetLastFalling();
			checkToSetLastFalling();
		}
	}

	public void moveBlockHorizontal(int direction) {
		if (!this.mStopFalling) {
			// Same steps as moveBlockLeft, with the Sink choosing the direction from its argument.
			boolean succ = mSink.moveBlockHorizontal(direction);
			if (!succ && Conf.autoRotate) {
				// A positive direction tries the right, and zero or a negative direction the left.
				succ = mSink.tryTurnMoveBlockI(direction>0 ? Block.ACTION_MOVE_RIGHT : Block.ACTION_MOVE_LEFT);
			}
			if (succ) {
				waitToLockBlock();
			}
			checkToResetLastFalling();
			checkToSetLastFalling();
		}
	}
	
	public void moveBlockDown(int rate) {
		// Soft drop: a successful step refills the gravity count so no extra gravity step follows
		// at once; a blocked step is left for onFallingCheck to handle.
		if (!this.mStopFalling) {
			// move block down
			boolean succ = mSink.moveBlockDown(rate);
			if (succ) {
				this.mFallingCount = mCurrFallingSpeed;

				checkToSetLastFalling();
			}
		}
	}
	
	
	public void dropBlockDown() {
		if (!this.mStopFalling) {
			// Hard-drop bonus of 20 scaled by the level factor, so level 5 gives 20 * 1.5 = 30.
			// The piece then locks at once through processBlockTransition, skipping the lock
			// delay.
			int scores = 20;
			// increase with level in rate (1+(level-1)/8.0)
			scores = (int)(scores*(1+(Math.min(mLevel, mSpeedTable.length)-1)/8.0f));
			mScores += scores;
			
			// move block down
			mSink.dropBlockDown();
			

			processBlockTransition();
			
			
			SoundHelper.playSound(R.raw.snd_drop_down);
			
			mScoresLabel.setString(String.format("%7d", this.mScores));
		}
	}
	
	
	public void transformBlock() {
		if (!this.mStopFalling) {
			// Shrinks the piece to 0.1 scale over 0.1 s, swaps its shape in _transformBlock while
			// it is small, then grows it back over 0.1 s.
			mSink.currBlock.runAction(CCSequence.actions(
					CCScaleTo.action(0.1f, 0.1f),
					CCCallFunc.action(this, "_transformBlock"),
					CCScaleTo.action(0.1f, 1.0f)
					));
		}
	}

	public void _transformBlock() {
		// Runs from the action sequence and does not check mStopFalling itself; only the reset
		// check follows the swap, not checkToSetLastFalling.
		boolean succ = mSink.transformBlock();
		if (succ) {
			waitToLockBlock();
		}
		checkToResetLastFalling();
	}
	
	public void holdBlock() {
		// Hold works once per piece, since mHeld is cleared only when the next piece enters.
		if (!this.mStopFalling && !this.mHeld) {
			this.mHeld = true;
			
			// Falling stops during the 0.3 s hold animation and restarts through mStartToFallFunc
			// when it ends.
			this.mLastFalling = false;
			this.mStopFalling = true;
			
			
			this.mFallingCount = mCurrFallingSpeed;
			// generate new block from next-blocks
			if (mHoldBlock == null) {
				// from sink
				mHoldBlock = mSink.switchCurrBlock(getOneFromNextBlocks());
			}
			else {
				// from hold
				removeChild(mHoldBlock, true);
				// A piece coming back from the hold area is removed from this scene and restored
				// to full scale before the Sink makes it current.
				mHoldBlock.setScale(1);
				mHoldBlock = mSink.switchCurrBlock(mHoldBlock);
			}

        	// The piece the Sink hands back has a position inside the Sink; adding the Sink layout
        	// origin and half a cell, the offset used to place mSink, gives its scene position, so
        	// its flight to the hold area starts where it was on the board.
        	mHoldBlock.setPosition(CGPoint.ccpAdd(
        			CGPoint.ccpAdd(mHoldBlock.getPosition(), mLayout.get("Sink").origin), 
        			CGPoint.ccp(mSink.bitSize.width/2, mSink.bitSize.height/2)));
			addChild(mHoldBlock);
			
            CGRect area = mLayout.get("HoldBlock");
            CGPoint p = CGPoint.ccp(area.origin.x + area.size.width/2, area.origin.y + area.size.height/2);
            // These three actions run together for 0.3 s: move to the hold-area center, turn back
            // to angle 0 and shrink to 0.6.
            mHoldBlock.runAction(CCMoveTo.action(0.3f, p));
            mHoldBlock.runAction(CCRotateTo.action(0.3f, 0));
            mHoldBlock.runAction(CCScaleTo.action(0.3f, 0.6f));
            
        	mHoldBlock.runAction(CCSequence.actions(
        			CCDelayTime.action(0.3f),
        			this.mStartToFallFunc));

		}
		
	}
	
	public void pauseGame() {
		// A second pause while already paused does nothing. Showing all overlays also shows the
		// game-over and countdown parts, which stay at their parked positions.
		if (!this.mGamePaused) {
	    	this.mGamePaused = true;
			this.mStopFalling = true;
	    	setDisplayObjsVisible(true);
	    	
	        CGSize ws = CCDirector.sharedDirector().displaySize();

		    mPsBackground.setPosition(0, 0);
			// Items are centered horizontally at fixed fractions of the screen height; on a
			// display 480 high the title, Resume, Options and Main Menu sit at 320, 224, 160 and
			// 96.
			mPsPaused.setPosition((ws.width-mPsPaused.getContentSize().width)/2, ws.height/30*20);
	    	mPsResume.setPosition((ws.width-mPsResume.getContentSize().width)/2, ws.height/30*14);
	    	mPsOptions.setPosition((ws.width-mPsOptions.getContentSize().width)/2, ws.height/30*10);
	    	mPsMainMenu.setPosition((ws.width-mPsMainMenu.getContentSize().width)/2, ws.height/30*6);
	    	
	    	mPsLayer.setIsTouchEnabled(true);

			MainActivity.mainActivityHandler.post(new Runnable() {
				public void run() {
					Conf.adView.setVisibility(View.VISIBLE);
				}});

			SoundHelper.pauseMusic();
		}
	}
		
	public void resumeGame() {
		// Only clears the pause flag; falling restarts when the countdown then calls startToFall.
		this.mGamePaused = false;
	}
	
	
    ////////////////////////////////////////////////
    ////////////// DISPLAY /////////////////////////
    ////////////////////////////////////////////////
    
	protected void initDisplayObjs() {
        // With the relative anchor turned off, each countdown sprite's position is its bottom-left
        // corner; they are parked at the top-right corner of the display until playCountDown moves
        // them.
        CGSize ws = CCDirector.sharedDirector().displaySize();

        
        mCountDown3 = ViewHelper.loadSprite("game", "count_down_3", true);
        mCountDown3.setRelativeAnchorPoint(false);
        mCountDown3.setPosition(ws.width, ws.height);
        addChild(mCountDown3);
        
        mCountDown2 = ViewHelper.loadSprite("game", "count_down_2", true);
        mCountDown2.setRelativeAnchorPoint(false);
        mCountDown2.setPosition(ws.width, ws.height);
        addChild(mCountDown2);
        
        mCountDown1 = ViewHelper.loadSprite("game", "count_down_1", true);
        mCountDown1.setRelativeAnchorPoint(false);
        mCountDown1.setPosition(ws.width, ws.height);
        addChild(mCountDown1);
        
        mCountDownGo = ViewHelper.loadSprite("game", "count_down_go", true);
        mCountDownGo.setRelativeAnchorPoint(false);
        mCountDownGo.setPosition(ws.width, ws.height);
        addChild(mCountDownGo);


        // Three counter labels, each scaled by ViewHelper and placed at its layout origin.
        mScoresLabel = ViewHelper.getLabelAtlas();
    	ViewHelper.scaleSprite(mScoresLabel);
    	mScoresLabel.setPosition(mLayout.get("Scores").origin);
        addChild(mScoresLabel);

        mLinesLabel = ViewHelper.getLabelAtlas();
    	ViewHelper.scaleSprite(mLinesLabel);
    	mLinesLabel.setPosition(mLayout.get("Lines").origin);
        addChild(mLinesLabel);

        mLevelLabel = ViewHelper.getLabelAtlas();
    	ViewHelper.scaleSprite(mLevelLabel);
    	mLevelLabel.setPosition(mLayout.get("Level").origin);
        addChild(mLevelLabel);
        
        // Each game-over part is parked at the top edge and moved to z order 2 so it draws above
        // the board.
        mGoBackground = ViewHelper.loadSprite("game2", "go_background", true, true);
    	mGoBackground.setPosition(0, ws.height);
    	addChild(mGoBackground);
    	reorderChild(mGoBackground, 2);

        mGoGameOver = ViewHelper.loadSprite("game", "go_game_over", true);
    	mGoGameOver.setPosition(0, ws.height);
    	addChild(mGoGameOver);
    	reorderChild(mGoGameOver, 2);

        mGoSubmit = ViewHelper.loadSprite("game", "mi_submit", true);
    	mGoSubmit.setPosition(0, ws.height);
    	addChild(mGoSubmit);
    	reorderChild(mGoSubmit, 2);

    	mGoRetry = ViewHelper.loadSprite("game", "mi_retry", true);
    	mGoRetry.setPosition(0, ws.height);
    	addChild(mGoRetry);
    	reorderChild(mGoRetry, 2);

    	mGoMainMenu = ViewHelper.loadSprite("game", "mi_main_menu", true);
    	mGoMainMenu.setPosition(0, ws.height);
    	addChild(mGoMainMenu);
    	reorderChild(mGoMainMenu, 2);

        mGoStar = ViewHelper.loadSprite("game", "star");
    	mGoStar.setPosition(ws.width-mGoStar.getContentSize().width, ws.height);
    	// The star dims to gray over 0.3 s and back over 0.3 s after each 2 s wait, repeating for
    	// as long as the sprite runs actions.
    	mGoStar.runAction(CCRepeatForever.action(CCSequence.actions(
    			CCDelayTime.action(2.0f),
    			CCTintTo.action(0.3f, ccColor3B.ccc3(128, 128, 128)),
    			CCTintTo.action(0.3f, ccColor3B.ccc3(255, 255, 255)))));
    	addChild(mGoStar);
    	reorderChild(mGoStar, 2);

        mGoRateMe = ViewHelper.loadSprite("game", "rate_me");
    	// The rate-me image sits left of the star, overlapping 30 percent of the star's width.
    	mGoRateMe.setPosition(ws.width-mGoStar.getContentSize().width/10*7-mGoRateMe.getContentSize().width, ws.height);
    	addChild(mGoRateMe);
    	reorderChild(mGoRateMe, 2);

        mGoScoreBrd = ViewHelper.loadSprite("game2", "go_score_board", true);
        mGoScoreBrd.setPosition(0, ws.height);
        addChild(mGoScoreBrd);
        reorderChild(mGoScoreBrd, 2);
        
        // Labels start with placeholder text; gameOver sets the real strings before they are
        // shown.
        mGoScore = CCLabel.makeLabel("999", "", 32f);
        mGoScore.setColor(ccColor3B.ccc3(255, 211, 80));
        ViewHelper.scaleSprite(mGoScore);
        mGoScore.setPosition(0, ws.height);
        addChild(mGoScore);
        reorderChild(mGoScore, 2);

        mGoBest = CCLabel.makeLabel("999", "", 32f);
        mGoBest.setColor(ccColor3B.ccc3(255, 211, 80));
        ViewHelper.scaleSprite(mGoBest);
        mGoBest.setPosition(0, ws.height);
        addChild(mGoBest);
        reorderChild(mGoBest, 2);

        mGoDifficulty = CCLabel.makeLabel("999", "", 24f);
        mGoDifficulty.setColor(ccColor3B.ccc3(255, 200, 255));
        ViewHelper.scaleSprite(mGoDifficulty);
        mGoDifficulty.setPosition(0, ws.height);
        addChild(mGoDifficulty);
        reorderChild(mGoDifficulty, 2);
        
        mGoLayer = generateGameOverLayer();
    	addChild(mGoLayer);
        
        
    	// Pause panel parts are parked and layered like the game-over parts.
    	mPsBackground = ViewHelper.loadSprite("game2", "ps_background", true, true);
    	mPsBackground.setPosition(0, ws.height);
    	addChild(mPsBackground);
    	reorderChild(mPsBackground, 2);

        mPsPaused = ViewHelper.loadSprite("game", "ps_paused", true);
    	mPsPaused.setPosition(0, ws.height);
    	addChild(mPsPaused);
    	reorderChild(mPsPaused, 2);
    	
        mPsResume = ViewHelper.loadSprite("game", "mi_resume", true);
    	mPsResume.setPosition(0, ws.height);
    	addChild(mPsResume);
    	reorderChild(mPsResume, 2);

        mPsOptions = ViewHelper.loadSprite("game", "mi_options", true);
    	mPsOptions.setPosition(0, ws.height);
    	addChild(mPsOptions);
    	reorderChild(mPsOptions, 2);

    	mPsMainMenu = ViewHelper.loadSprite("game", "mi_main_menu", true);
    	mPsMainMenu.setPosition(0, ws.height);
    	addChild(mPsMainMenu);
    	reorderChild(mPsMainMenu, 2);

    	mPsLayer = generatePauseLayer();
    	addChild(mPsLayer);
    	
    	// Everything created here starts hidden.
    	setDisplayObjsVisible(false);
    	
	}
	
	public void setDisplayObjsVisible(boolean visible) {
        // Toggles every overlay together without moving any, so shown items stay wherever they
        // were last placed.
        mCountDown3.setVisible(visible);
        mCountDown2.setVisible(visible);
        mCountDown1.setVisible(visible);
        mCountDownGo.setVisible(visible);
		
        mGoBackground.setVisible(visible);
        mGoGameOver.setVisible(visible);
        mGoSubmit.setVisible(visible);
    	mGoRetry.setVisible(visible);
    	mGoMainMenu.setVisible(visible);
    	mGoStar.setVisible(visible);
    	mGoRateMe.setVisible(visible);
        mGoScoreBrd.setVisible(visible);
        mGoScore.setVisible(visible);
        mGoBest.setVisible(visible);
        mGoDifficulty.setVisible(visible);
        mGoLayer.setVisible(visible);
		
    	mPsBackground.setVisible(visible);
        mPsPaused.setVisible(visible);
    	mPsResume.setVisible(visible);
    	mPsOptions.setVisible(visible);
    	mPsMainMenu.setVisible(visible);
    	mPsLayer.setVisible(visible);
    	
	}
	
	public void setDisplayObjsInvisible(){
		// A no-argument form that a CCCallFunc in the countdown can call by name.
		setDisplayObjsVisible(false);
	}
	
	
	public void playCountDownSound() {
    	SoundHelper.playSound(R.raw.snd_count_down_321go);
	}

	public void playGameOverSound() {
    	SoundHelper.playSound(R.raw.snd_game_over);
	}
	
	public void playBestScoreSound(Object sender, Object data) {
		// data is the Boolean passed through CCCallFuncND by gameOver; its text "true" selects the
		// high-score sound.
		if (Boolean.parseBoolean(data.toString())) {
	    	SoundHelper.playSound(R.raw.snd_highest_score);
		}
	}

	
	public void playCountDown(float delayto) {
        // Timeline with delay d: the sound starts at d + 0.1 s; "3", "2" and "1" start at d, d + 1
        // and d + 2 s with a 0.7 s bounce and a 0.5 s fade; "Go" starts at d + 3.2 s, falls for
        // 0.4 s and fades for 0.8 s, so play resumes at about d + 4.4 s.
        CGSize ws = CCDirector.sharedDirector().displaySize();
        CGRect sr = mLayout.get("Sink");

        // count down 3!
    	runAction(CCSequence.actions(
    			CCDelayTime.action(0.1f+delayto),
    			CCCallFunc.action(this, "playCountDownSound")
    			));

    	setDisplayObjsVisible(true);
        
    	// Each number is centered in the sink rectangle: sink width 200, image width 80 and sink
    	// origin x 20 give x = 60 + 20 = 80.
    	mCountDown3.runAction(CCSequence.actions(
    			CCDelayTime.action(delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((sr.size.width-mCountDown3.getContentSize().width)/2+sr.origin.x, ws.height)),
    			CCFadeIn.action(0.0f),
    			CCEaseBounceOut.action(CCMoveTo.action(0.70f, CGPoint.ccp((sr.size.width-mCountDown3.getContentSize().width)/2+sr.origin.x, (sr.size.height-mCountDown3.getContentSize().height)/2+sr.origin.y))),
    			CCFadeOut.action(0.50f)
    			));
    	
    	mCountDown2.runAction(CCSequence.actions(
    			CCDelayTime.action(1+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((sr.size.width-mCountDown2.getContentSize().width)/2+sr.origin.x, ws.height)),
    			CCFadeIn.action(0.0f),
    			CCEaseBounceOut.action(CCMoveTo.action(0.70f, CGPoint.ccp((sr.size.width-mCountDown2.getContentSize().width)/2+sr.origin.x, (sr.size.height-mCountDown2.getContentSize().height)/2+sr.origin.y))),
    			CCFadeOut.action(0.50f)
    			));

    	mCountDown1.runAction(CCSequence.actions(
    			CCDelayTime.action(2+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((sr.size.width-mCountDown1.getContentSize().width)/2+sr.origin.x, ws.height)),
    			CCFadeIn.action(0.0f),
    			CCEaseBounceOut.action(CCMoveTo.action(0.70f, CGPoint.ccp((sr.size.width-mCountDown1.getContentSize().width)/2+sr.origin.x, (sr.size.height-mCountDown1.getContentSize().height)/2+sr.origin.y))),
    			CCFadeOut.action(0.50f)
    			));

    	// The callbacks after Go must stay in this order: resumeGame clears mGamePaused before
    	// startToFall checks it, otherwise falling stays stopped.
    	mCountDownGo.runAction(CCSequence.actions(
    			CCDelayTime.action(3.2f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((sr.size.width-mCountDownGo.getContentSize().width)/2+sr.origin.x, ws.height)),
    			CCFadeIn.action(0.0f),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.4f, CGPoint.ccp((sr.size.width-mCountDownGo.getContentSize().width)/2+sr.origin.x, (sr.size.height-mCountDownGo.getContentSize().height)/2+sr.origin.y))),
    			CCFadeOut.action(0.8f),
    			CCCallFunc.action(this, "resumeGame"),
    			CCCallFunc.action(this, "startGame"),
    			CCCallFunc.action(this, "setDisplayObjsInvisible"),
    			this.mStartToFallFunc
    			));
	}
	
	/**
	 * Serializes the board and all progress into the "GameState" setting. On any exception nothing
	 * is guaranteed to be saved and null is returned.
	 */
	public GameStateWrapper saveGameState() {
		try {
			GameStateWrapper gsw = new GameStateWrapper();
			
			// Board cells are stored column first as image names, with null for empty cells.
			gsw.allBitImgs = new String[Sink.SINK_WIDTH][Sink.SINK_HEIGHT];
			gsw.nextBlockPatternIdxes = new ArrayList<Integer>();
			gsw.nextBlockPatternIdx2es = new ArrayList<Integer>();
			
			gsw.gameLevel = this.mGameLevel;
			gsw.scores = this.mScores;
			gsw.lines = this.mLines;
			gsw.level = this.mLevel;
			for (int x=0; x<Sink.SINK_WIDTH; ++x) {
				for (int y=0; y<Sink.SINK_HEIGHT; ++y) {
					gsw.allBitImgs[x][y] = this.mSink.allBits[x][y]==null ? null : this.mSink.allBits[x][y].img;
				}
			}
			
			// The current piece is stored as its pattern indexes, main-pattern flag, grid
			// position, angle and vertical shift, together with the Sink's combo count.
			gsw.currBlockPatternIdx = this.mSink.currBlock.patternIdx;
			gsw.currBlockPatternIdx2 = this.mSink.currBlock.patternIdx2;
			gsw.currBlockIsMain = this.mSink.currBlock.isMainPattern;
			gsw.currBlockX = this.mSink.currBlockX;
			gsw.currBlockY = this.mSink.currBlockY;
			gsw.currBlockAngle = this.mSink.currBlockAngle;
			gsw.currShiftY = this.mSink.currShiftY;
			gsw.comboTimes = this.mSink.comboTimes;
			
			for (BlockT b : this.mNextBlocks) {
				gsw.nextBlockPatternIdxes.add(b.patternIdx);
				gsw.nextBlockPatternIdx2es.add(b.patternIdx2);
			}
			
			// Null in all three hold fields marks that nothing is held, which the restoring
			// constructor checks.
			gsw.holdBlockPatternIdx = mHoldBlock==null ? null : mHoldBlock.patternIdx;
			gsw.holdBlockPatternIdx2 = mHoldBlock==null ? null : mHoldBlock.patternIdx2;
			gsw.holdBlockIsMain = mHoldBlock==null ? null : mHoldBlock.isMainPattern;
			gsw.currFallingSpeed = this.mCurrFallingSpeed;
			gsw.fallingCount = this.mFallingCount;
			gsw.lastFalling = this.mLastFalling;
			gsw.held = this.mHeld;
			
			
			// The wrapper is turned into a string and stored under "GameState"; the same object is
			// also returned to the caller.
			String gameState = SerializationHelper.serializeObjectToString(gsw);
			Conf.saveSetting("GameState", gameState);
			
			return gsw;
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	protected void gameOver() {
    	// Falling stops and the game stops counting as in progress, undoing startGame.
    	this.mStopFalling = true;
    	Conf.openGameMode = null;
    	setDisplayObjsVisible(true);
    	
    	playGameOverSound();
    	
        // The length of the Sink's own game-over animation becomes the delay before the panel
        // starts.
        float delayto = mSink.playGameOverAnimation();
        
        int bestScore = loadBestScore(mGameLevel);
        boolean best = false;
        // Only a strictly higher score counts as a new best; a tie shows the old best.
        if (this.mScores > bestScore) {
        	best = true;
        }
        
        if (best) {
        	mGoScore.setString("Congratulation!");
        	// "%,d" groups digits, so 12345 shows as 12,345.
        	mGoBest.setString("Highest Score: " + String.format("%,d", this.mScores));
        	saveBestScore(mGameLevel, this.mScores);
        }
        else {
        	mGoScore.setString("Your Score: " + String.format("%,d", this.mScores));
        	mGoBest.setString("Best Score: " + String.format("%,d", bestScore));
        }
        mGoDifficulty.setString(getGameLevelString());
        
        
    	// Rescaled after setString, since the text and size of each label changed.
    	ViewHelper.scaleSprite(mGoScore);
    	ViewHelper.scaleSprite(mGoBest);
    	ViewHelper.scaleSprite(mGoDifficulty);

        CGSize ws = CCDirector.sharedDirector().displaySize();
        
    	// After the Sink animation d the background slides down over 0.3 s, the title bounces in
    	// at d + 0.3, the score board at d + 1.3 (followed by the high-score sound), then
    	// difficulty, score, best, Submit, Retry and Main Menu every 0.2 s from d + 1.8 to d +
    	// 2.8, and the star and rate-me at d + 3.0. Target heights are 73, 45, 63, 56, 49, 30, 18
    	// and 6 percent of the screen.
    	mGoBackground.runAction(CCSequence.actions(
    			CCDelayTime.action(delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp(0.0f, ws.height)),
    			CCMoveTo.action(0.3f, CGPoint.ccp(0.0f, 0.0f))
    			));
        
        mGoGameOver.runAction(CCSequence.actions(
    			CCDelayTime.action(0.3f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoGameOver.getContentSize().width)/2, ws.height)),
    			CCEaseBounceOut.action(CCMoveTo.action(0.70f, CGPoint.ccp((ws.width-mGoGameOver.getContentSize().width)/2, ws.height/100*73)))
    			));
        
        mGoScoreBrd.runAction(CCSequence.actions(
    			CCDelayTime.action(1.3f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2, ws.height/100*45))),
    			CCCallFuncND.action(this, "playBestScoreSound", best)
    			));

        mGoDifficulty.runAction(CCSequence.actions(
    			CCDelayTime.action(1.8f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2, ws.height/100*63)))
    			));

        mGoScore.runAction(CCSequence.actions(
    			CCDelayTime.action(2.0f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoScore.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoScore.getContentSize().width)/2, ws.height/100*56)))
    			));
        
        mGoBest.runAction(CCSequence.actions(
    			CCDelayTime.action(2.2f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoBest.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoBest.getContentSize().width)/2, ws.height/100*49)))
    			));
    	
        mGoSubmit.runAction(CCSequence.actions(
    			CCDelayTime.action(2.4f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoSubmit.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoSubmit.getContentSize().width)/2, ws.height/100*30)))
    			));
        
    	mGoRetry.runAction(CCSequence.actions(
    			CCDelayTime.action(2.6f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2, ws.height/100*18)))
    			));

        
    	mGoMainMenu.runAction(CCSequence.actions(
    			CCDelayTime.action(2.8f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2, ws.height/100*6)))
    			));

    	mGoStar.runAction(CCSequence.actions(
    			CCDelayTime.action(3.0f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp(ws.width-mGoStar.getContentSize().width, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp(ws.width-mGoStar.getContentSize().width, 0.0f)))
    			));

    	mGoRateMe.runAction(CCSequence.actions(
    			CCDelayTime.action(3.0f+delayto),
    			CCMoveTo.action(0.0f, CGPoint.ccp(ws.width-mGoStar.getContentSize().width/10*7-mGoRateMe.getContentSize().width, ws.height)),
    			CCEaseExponentialIn.action(CCMoveTo.action(0.50f, CGPoint.ccp(ws.width-mGoStar.getContentSize().width/10*7-mGoRateMe.getContentSize().width, 0.0f)))
    			));

		
		// Turns on button handling for the game-over panel.
		mGoLayer.setIsTouchEnabled(true);

		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.VISIBLE);
			}});

		SoundHelper.pauseMusic();
	}
	
	protected String getGameLevelString() {
		// Difficulties 0 to 3 map to labels; any other value gives an empty string.
		return this.mGameLevel==0 ? "- Classic : EASY -" : (this.mGameLevel==1 ? "- Classic : MEDIUM -" : (this.mGameLevel==2 ? "- Classic : ADVANCED -" : (this.mGameLevel==3 ? "- Classic : DIFFICULT -" : "")));
	}

	protected int loadBestScore(int gameLevel) {
		// Best scores are a single comma-separated setting with one slot per difficulty, eight
		// zeros by default; the difficulty indexes the split array, so a value past the stored
		// slots throws.
		String str = Conf.loadSetting("BestScores", "0,0,0,0,0,0,0,0");
		String[] arr = str.split(",");
		return Integer.parseInt(arr[gameLevel]);
	}

	protected void saveBestScore(int gameLevel, int newScores) {
		// Reads the list, replaces one slot and joins it with commas again: with
		// "0,500,0,0,0,0,0,0", difficulty 1 and score 800, the stored text becomes
		// "0,800,0,0,0,0,0,0".
		String str = Conf.loadSetting("BestScores", "0,0,0,0,0,0,0,0");
		String[] arr = str.split(",");
		arr[gameLevel] = String.valueOf(newScores);
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<arr.length; ++i) {
			sb.append(arr[i]);
			if (i < arr.length-1) {
				sb.append(",");
			}
		}
		Conf.saveSetting("BestScores", sb.toString());
	}
	
    ////////////////////////////////////////////////
    ///////////////// GAME OVER LAYER //////////////
    ////////////////////////////////////////////////
	protected CCScene newSameScene() {
		// Retry starts a fresh game at the same difficulty; overriding this changes what Retry
		// starts.
		return new ClassicScene(mGameLevel);
	}
	
	/**
	 * Touch handler for the game-over buttons: a press picks a button, dragging grays it while the
	 * finger stays on it, and releasing on the same button runs its action.
	 */
	public class GameOverLayer extends CCLayer {
	 
		/**
		 * The button under the first touch, or null; reset at every touch end.
		 */
		private CCSprite mPressedButton = null;
		
    	public boolean ccTouchesBegan(MotionEvent event) {
    		// Only the first hit is recorded until the touch ends, and a touch outside every
    		// button leaves it null.
    		if (mPressedButton == null) {
    	        // Touch coordinates are converted to GL space, whose y axis runs upward, before
    	        // being tested against rectangles built from each sprite's position and content
    	        // size.
    	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	        if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y)) {
    	        	mPressedButton = mGoSubmit;
    	        }
    	        else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y)) {
    	        	mPressedButton = mGoRetry;
    	        }
    	        else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y)) {
    	        	mPressedButton = mGoMainMenu;
    	        }
    	        else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y)) {
    	        	mPressedButton = mGoStar;
    	        }
    		}
	        
	        return true;
	    }
		
    	public boolean ccTouchesMoved(MotionEvent event) {
    		// With no button pressed the move is not handled.
    		if (mPressedButton == null) {
				return false;
    		}
    		else {
    	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	        if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoSubmit) {
    	        	mGoSubmit.setColor(ccColor3B.ccGRAY);
    	        }
    	        else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoRetry) {
    	        	mGoRetry.setColor(ccColor3B.ccGRAY);
    	        }
    	        else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoMainMenu) {
    	        	mGoMainMenu.setColor(ccColor3B.ccGRAY);
    	        }
    	        else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoStar) {
    	        	mGoStar.setColor(ccColor3B.ccGRAY);
    	        }
    	        else {
    	        	// Leaving the pressed button resets all four buttons to white.
    	        	mGoSubmit.setColor(ccColor3B.ccWHITE);
    	        	mGoRetry.setColor(ccColor3B.ccWHITE);
    	        	mGoMainMenu.setColor(ccColor3B.ccWHITE);
    	        	mGoStar.setColor(ccColor3B.ccWHITE);
    	        }
    	        
    			return true;
    		}
	    }
	    
    	public boolean ccTouchesEnded(MotionEvent event) {
	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	        // An action runs only when the finger is released inside the same button that was
	        // pressed.
	        if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoSubmit) {
	        	mGoSubmit.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);

				// Submit runs on the main thread: it reports the stored best score for this
				// difficulty to the score service, saves the difficulty under LastGameLevel and
				// shows the activity's progress dialog.
				MainActivity.mainActivityHandler.post(new Runnable() {
					public void run() {
				    	double bestScore = loadBestScore(mGameLevel);

				    	ScoreloopManagerSingleton.get().onGamePlayEnded(bestScore, mGameLevel);
				    	Conf.saveSetting("LastGameLevel", String.valueOf(mGameLevel));
				        ((MainActivity)CCDirector.sharedDirector().getActivity()).showProgressDialog();
					}});
	        }
	        else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoRetry) {
	        	mGoRetry.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);
	        	
	        	// Retry replaces this scene with the one newSameScene builds.
	        	MainActivity.replaceScene(newSameScene());
	        }
	        else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoMainMenu) {
	        	mGoMainMenu.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);
	        	
	        	// Main Menu replaces this scene with a new menu scene.
	        	MainActivity.replaceScene(new MenuScene());
	        }
	        else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y) && mPressedButton==mGoStar) {
	        	mGoStar.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);
	        	
                // The star opens the app's store page through an ACTION_VIEW intent.
                Activity mainActivity = CCDirector.sharedDirector().getActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortarex.FallingBlockPlus"));
                mainActivity.startActivity(intent);

	        }
	        
	        // Cleared on every release, hit or miss, so the next press starts fresh.
	        mPressedButton = null;
	        
			return true;
	    }
	}
	
    ////////////////////////////////////////////////
    ///////////////// PAUSE LAYER //////////////////
    ////////////////////////////////////////////////
	public class PauseLayer extends CCLayer {
	 
		/**
		 * Same press, drag and release pattern as GameOverLayer, for Resume, Options and Main
		 * Menu.
		 */
		private CCSprite mPressedButton = null;
		
    	public boolean ccTouchesBegan(MotionEvent event) {
	        // Unlike GameOverLayer, every new press overwrites an earlier choice that hit a
	        // button.
	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	        if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y)) {
	        	mPressedButton = mPsResume;
	        }
	        else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y)) {
	        	mPressedButton = mPsOptions;
	        }
	        else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y)) {
	        	mPressedButton = mPsMainMenu;
	        }
	        
	        return true;
	    }
		
    	public boolean ccTouchesMoved(MotionEvent event) {
    		if (mPressedButton == null) {
				return false;
    		}
    		else {
    	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	        if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsResume) {
    	        	mPsResume.setColor(ccColor3B.ccGRAY);
    	        }
    	        else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsOptions) {
    	        	mPsOptions.setColor(ccColor3B.ccGRAY);
    	        }
    	        else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsMainMenu) {
    	        	mPsMainMenu.setColor(ccColor3B.ccGRAY);
    	        }
    	        else {
    	        	mPsResume.setColor(ccColor3B.ccWHITE);
    	        	mPsOptions.setColor(ccColor3B.ccWHITE);
    	        	mPsMainMenu.setColor(ccColor3B.ccWHITE);
    	        }
    	        
    			return true;
    		}
	    }
	    
    	public boolean ccTouchesEnded(MotionEvent event) {
	        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	        if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsResume) {
	        	mPsResume.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);
	        	
	            // Resume parks the pause panel back at the top edge, turns off its touches and
	            // replays the countdown with no delay; the end of the countdown resumes falling.
	            CGSize ws = CCDirector.sharedDirector().displaySize();
	            mPsBackground.setPosition(0, ws.height);
	            mPsPaused.setPosition(0, ws.height);
	        	mPsResume.setPosition(0, ws.height);
	        	mPsOptions.setPosition(0, ws.height);
	        	mPsMainMenu.setPosition(0, ws.height);
	        	
	        	mPsLayer.setIsTouchEnabled(false);
	        	
	        	playCountDown(0);
	        }
	        else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsOptions) {
	        	mPsOptions.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);

                // Options opens a separate activity; reloadPreference applies touch changes the
                // next time this scene's onEnter runs.
                Activity mainActivity = CCDirector.sharedDirector().getActivity();
                Intent intent = new Intent(mainActivity, OptionsActivity.class);
				mainActivity.startActivity(intent);
	        }
	        else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton==mPsMainMenu) {
	        	mPsMainMenu.setColor(ccColor3B.ccWHITE);
	        	SoundHelper.playSound(R.raw.snd_select_item);
	        	
                // Main Menu frees textures not in use, then pushes the menu with a one-second fade
                // on top of this scene, which stays on the director's stack.
                CCTextureCache.sharedTextureCache().removeUnusedTextures();
	        	CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1.0f, new MenuScene()));
	        }
	        
	        mPressedButton = null;
	        
			return true;
	    }
	}

}
