/*
 * Draws the game's start menu as a cocos2d scene, with a second panel of difficulty sprites placed
 * one screen width to the right. enterDifficultyPlace and goBackMainMenuPlace slide every sprite
 * left or right by that width and set whichPlace. The inner MenuLayer reads whichPlace to choose
 * which sprites to hit-test. A touch records the sprite pressed in mPressedButton, greys it while
 * the finger stays on it, and acts only if the finger is lifted on that same sprite.
 * Conf.openGameMode decides whether the Continue sprite slides into view and whether starting a
 * game first pops this scene.
 */
package com.tortarex.FallingBlockPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MenuScene extends CCScene {

	// For MenuLayer
	static final int MAINMENU = 0;
	static final int DIFFICULTY = 1;
	static final int OPTIONS = 2;
	static final int HELP = 3;

	/**
	 * Only MAINMENU and DIFFICULTY are ever assigned here; with any other value the touch handlers
	 * hit-test nothing, though touch-up still clears the pressed button.
	 */
	public int whichPlace = MAINMENU;

	private CCSprite mIcon, mPlus, mPlay, mScores, mOptions, mHelp, mStar,
			mRateMe, mShare;
	private CCSprite mEasy, mMedium, mAdvanced, mDifficult, mContinue, mBack;

	public MenuScene() {

		// Get the display size once
		CGSize ws = CCDirector.sharedDirector().displaySize();

		// Background
		CCSprite background = ViewHelper.loadSprite("menu_background.jpg", true, true);
		// Added first, so every later sprite draws on top of it.
		addChild(background);

		// Icon
		mIcon = ViewHelper.loadSprite("menu", "main_menu_icon");
		// The x value is the sprite's left edge, which centres it: on a 480-wide screen a 200-wide
		// sprite lands at x = 140. The touch handlers build hit rectangles from this same corner
		// position and the content size.
		mIcon.setPosition((ws.width - mIcon.getContentSize().width) / 2,
				ws.height / 100 * 60);
		addChild(mIcon);

		// Plus
		mPlus = ViewHelper.loadSpriteForRotate("menu", "main_menu_plus");
		// The x offset is scaled from a 480-wide layout: at 480 it is 385, at 800 it is about
		// 641.7.
		mPlus.setPosition(ws.width / 480 * 385, ws.height / 100 * 77);
		// Repeats a 1 s pause followed by a 0.3 s quarter turn counter-clockwise, so the sprite
		// turns once every 1.3 s.
		mPlus.runAction(CCRepeatForever.action(CCSequence.actions(
				CCDelayTime.action(1.0f), CCRotateBy.action(0.3f, -90))));
		addChild(mPlus);

		// Play
		mPlay = ViewHelper.loadSprite("menu", "mi_play");
		mPlay.setPosition((ws.width - mPlay.getContentSize().width) / 2,
				ws.height / 100 * 45);
		addChild(mPlay);

		// Scores
		mScores = ViewHelper.loadSprite("menu", "mi_scores");
		mScores.setPosition((ws.width - mScores.getContentSize().width) / 2,
				ws.height / 100 * 33);
		addChild(mScores);

		// Options
		mOptions = ViewHelper.loadSprite("menu", "mi_options");
		mOptions.setPosition((ws.width - mOptions.getContentSize().width) / 2,
				ws.height / 100 * 21);
		addChild(mOptions);

		// Help
		mHelp = ViewHelper.loadSprite("menu", "mi_help");
		mHelp.setPosition((ws.width - mHelp.getContentSize().width) / 2,
				ws.height / 100 * 9);
		addChild(mHelp);

		// Star
		mStar = ViewHelper.loadSprite("menu", "star");
		// Placed in the bottom-right corner, flush with the right edge.
		mStar.setPosition(ws.width - mStar.getContentSize().width, 0);
		// Every 2 s the star dims to mid grey and brightens back, each step taking 0.3 s.
		mStar.runAction(CCRepeatForever.action(CCSequence.actions(
				CCDelayTime.action(2.0f), CCTintTo.action(0.3f,
				ccColor3B.ccc3(128, 128, 128)), CCTintTo.action(0.3f,
				ccColor3B.ccc3(255, 255, 255)))));
		addChild(mStar);
		
		// Rate Me
		mRateMe = ViewHelper.loadSprite("menu", "rate_me");
		// Ends 70% of the star's width before the right edge, so it overlaps the star's left 30%.
		// With width 480, star 100 and rate_me 150, it starts at x = 260 and spans 260 to 410,
		// while the star spans 380 to 480.
		mRateMe.setPosition(
				ws.width - mStar.getContentSize().width / 10 * 7
						- mRateMe.getContentSize().width, 0);
		addChild(mRateMe);

		// Share
		mShare = ViewHelper.loadSprite("menu", "icon_share");
		mShare.setPosition(0, 0);
		addChild(mShare);

		// Easy
		mEasy = ViewHelper.loadSprite("menu", "mi_easy");
		// The difficulty sprites use the main-menu centring plus one screen width, so they wait
		// off-screen to the right until enterDifficultyPlace moves them left by that width.
		mEasy.setPosition(
				(ws.width - mEasy.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 63);
		addChild(mEasy);

		// Medium
		mMedium = ViewHelper.loadSprite("menu", "mi_medium");
		mMedium.setPosition(
				(ws.width - mMedium.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 50);
		addChild(mMedium);

		// Advanced
		mAdvanced = ViewHelper.loadSprite("menu", "mi_advanced");
		mAdvanced.setPosition((ws.width - mAdvanced.getContentSize().width)
				/ 2 + ws.width, ws.height / 100 * 37);
		addChild(mAdvanced);

		// Difficult
		mDifficult = ViewHelper.loadSprite("menu", "mi_difficult");
		mDifficult.setPosition((ws.width - mDifficult.getContentSize().width)
				/ 2 + ws.width, ws.height / 100 * 24);
		addChild(mDifficult);

		// Continue
		mContinue = ViewHelper.loadSprite("menu", "mi_continue");
		mContinue.setPosition((ws.width - mContinue.getContentSize().width)
				/ 2 + ws.width, ws.height / 100 * 11);
		addChild(mContinue);

		// Back
		mBack = ViewHelper.loadSprite("menu", "mi_back");
		// Starts at the right edge and, after the slide, lands at (0, 0), the bottom-left corner
		// where the share icon sits on the main menu.
		mBack.setPosition(ws.width, 0);
		addChild(mBack);

		// Add a CCLayer where menu operation will be handled.
		addChild(new MenuLayer());
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The header music is prepared and started each time the scene becomes active, including
		// when it is shown again after being covered.
		SoundHelper.prepareMusic(R.raw.music_header);
		SoundHelper.startMusic();
	}

	public class MenuLayer extends CCLayer {

		/**
		 * Set on touch-down and cleared on touch-up. It stays null when the touch began on no
		 * selectable sprite, which includes the star and share icons because they act at once.
		 */
		CCSprite mPressedButton = null;
		/**
		 * Prevents a second help dialog from being queued by repeated taps while one is open; it
		 * is reset only when the dialog is cancelled.
		 */
		boolean mHelpDialogShowed = false;

		public MenuLayer() {
			setIsTouchEnabled(true);
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Touch coordinates come in with y measured downward; convertToGL turns them into the
			// scene's coordinates, where y grows upward, so they can be compared with sprite
			// positions.
			CGPoint p = CCDirector.sharedDirector().convertToGL(
					CGPoint.ccp(event.getX(), event.getY()));

			// What we do depends on where we currently are.
			if (whichPlace == MenuScene.MAINMENU) {
				if (CGRect.make(mPlay.getPosition(), mPlay.getContentSize())
						.contains(p.x, p.y)) {
					mPressedButton = mPlay;
				} else if (CGRect.make(mScores.getPosition(),
						mScores.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mScores;
				} else if (CGRect.make(mOptions.getPosition(),
						mOptions.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mOptions;
				} else if (CGRect.make(mHelp.getPosition(),
						mHelp.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mHelp;
				} else if (CGRect.make(mStar.getPosition(),
						mStar.getContentSize()).contains(p.x, p.y)) {
					// The star and share icons act at once on touch-down and never become the
					// pressed button.
					goToRateScreen();
				} else if (CGRect.make(mShare.getPosition(),
						mShare.getContentSize()).contains(p.x, p.y)) {
					popShareScreen();
				}
			} else if (whichPlace == MenuScene.DIFFICULTY) {
				if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
						.contains(p.x, p.y)) {
					mPressedButton = mEasy;
				} else if (CGRect.make(mMedium.getPosition(),
						mMedium.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mMedium;
				} else if (CGRect.make(mAdvanced.getPosition(),
						mAdvanced.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mAdvanced;
				} else if (CGRect.make(mDifficult.getPosition(),
						mDifficult.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mDifficult;
				} else if (CGRect.make(mContinue.getPosition(),
						mContinue.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mContinue;
				} else if (CGRect.make(mBack.getPosition(),
						mBack.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mBack;
				}
			}

			// Reuses the move handler so the pressed sprite turns grey immediately. Its result is
			// true only if a button was recorded, so a touch that began elsewhere is reported as
			// unhandled.
			return ccTouchesMoved(event);
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			// Stays true while a press is being tracked, even if the finger has moved off the
			// button.
			boolean retval = true;

			if (mPressedButton == null) {

				retval = false;

			} else {

				CGPoint p = CCDirector.sharedDirector().convertToGL(
						CGPoint.ccp(event.getX(), event.getY()));

				// What we do depends on where we currently are.
				if (whichPlace == MenuScene.MAINMENU) {
					// A sprite is greyed only if it is both under the finger and the one
					// originally pressed. Dragging onto a different button therefore falls through
					// to the else branch.
					if (CGRect.make(mPlay.getPosition(),
							mPlay.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mPlay) {
						mPlay.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mScores.getPosition(),
							mScores.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mScores) {
						mScores.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mOptions.getPosition(),
							mOptions.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mOptions) {
						mOptions.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mHelp.getPosition(),
							mHelp.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mHelp) {
						mHelp.setColor(ccColor3B.ccGRAY);
					} else {
						// Whitens every button of this panel, so the pressed one loses its grey
						// when the finger slides off and turns grey again if it returns.
						mPlay.setColor(ccColor3B.ccWHITE);
						mScores.setColor(ccColor3B.ccWHITE);
						mOptions.setColor(ccColor3B.ccWHITE);
						mHelp.setColor(ccColor3B.ccWHITE);
					}
				} else if (whichPlace == MenuScene.DIFFICULTY) {
					if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
							.contains(p.x, p.y)
							&& mPressedButton == mEasy) {
						mEasy.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mMedium.getPosition(),
							mMedium.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mMedium) {
						mMedium.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mAdvanced.getPosition(),
							mAdvanced.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mAdvanced) {
						mAdvanced.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mDifficult.getPosition(),
							mDifficult.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mDifficult) {
						mDifficult.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mContinue.getPosition(),
							mContinue.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mContinue) {
						mContinue.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mBack.getPosition(),
							mBack.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mBack) {
						mBack.setColor(ccColor3B.ccGRAY);
					} else {
						mEasy.setColor(ccColor3B.ccWHITE);
						mMedium.setColor(ccColor3B.ccWHITE);
						mAdvanced.setColor(ccColor3B.ccWHITE);
						mDifficult.setColor(ccColor3B.ccWHITE);
						mContinue.setColor(ccColor3B.ccWHITE);
						mBack.setColor(ccColor3B.ccWHITE);
					}
				}
			}

			return retval;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {

			CGPoint p = CCDirector.sharedDirector().convertToGL(
					CGPoint.ccp(event.getX(), event.getY()));

			// What we do depends on where we currently are.
			if (whichPlace == MenuScene.MAINMENU) {
				// A button fires only when the touch ends on the same sprite it began on;
				// releasing anywhere else cancels the press.
				if (CGRect.make(mPlay.getPosition(), mPlay.getContentSize())
						.contains(p.x, p.y) && mPressedButton == mPlay) {
					mPlay.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterDifficultyPlace();
				} else if (CGRect.make(mScores.getPosition(),
						mScores.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mScores) {
					mScores.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					Activity mainActivity = CCDirector.sharedDirector().getActivity();
					Intent myIntent = new Intent(mainActivity, LeaderboardsScreenActivity.class);
					// Passes the last played level as an integer. The stored text, or the default
					// "1", is parsed with Integer.valueOf, which throws on any value that is not a
					// whole number.
					myIntent.putExtra("mode", Integer.valueOf(Conf.loadSetting("LastGameLevel", "1")));
					mainActivity.startActivity(myIntent);
				} else if (CGRect.make(mOptions.getPosition(),
						mOptions.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mOptions) {
					mOptions.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
			    	Activity mainActivity = CCDirector.sharedDirector().getActivity();
			    	Intent myIntent = new Intent(mainActivity, OptionsActivity.class);
					mainActivity.startActivity(myIntent);
				} else if (CGRect.make(mHelp.getPosition(),
						mHelp.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mHelp) {
					mHelp.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					showHelpDialog();
				}
			} else if (whichPlace == MenuScene.DIFFICULTY) {
				if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
						.contains(p.x, p.y) && mPressedButton == mEasy) {
					mEasy.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					// Conf.gameLevel runs 0 to 3 from easy to difficult and is set before
					// enterGame, which reads it when building the ClassicScene.
					Conf.gameLevel = 0;
					enterGame();
				} else if (CGRect.make(mMedium.getPosition(),
						mMedium.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mMedium) {
					mMedium.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					Conf.gameLevel = 1;
					enterGame();
				} else if (CGRect.make(mAdvanced.getPosition(),
						mAdvanced.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mAdvanced) {
					mAdvanced.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					Conf.gameLevel = 2;
					enterGame();
				} else if (CGRect.make(mDifficult.getPosition(),
						mDifficult.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mDifficult) {
					mDifficult.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					Conf.gameLevel = 3;
					enterGame();
				} else if (CGRect.make(mContinue.getPosition(),
						mContinue.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mContinue) {
					mContinue.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					// Removes this menu from the director's scene stack and returns to the scene
					// beneath it. The tetris track is prepared but not started here.
					CCDirector.sharedDirector().popScene();
					SoundHelper.prepareMusic(R.raw.music_tetris);
				} else if (CGRect.make(mBack.getPosition(),
						mBack.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mBack) {
					mBack.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goBackMainMenuPlace();
				}
			}
			// Cleared on every touch-up, whether or not a button fired, so the next touch begins
			// with no pressed button.
			mPressedButton = null;

			return true;
		}

		public void enterGame() {
			// When a game is already open, this menu is popped before the replacement scene is
			// installed.
			if (Conf.openGameMode != null) {
				CCDirector.sharedDirector().popScene();
			}
			// The setting is read as text with a default of "true", so the tutorial scene is
			// chosen until "false" is stored. Any other text parses as false.
			boolean showTipClassic = Boolean.parseBoolean(Conf.loadSetting(
					"ShowTipClassic", "true"));
			MainActivity.replaceScene(showTipClassic ? new TutorialScene(): new ClassicScene(
					Conf.gameLevel)
					);
		}
		
		public void showHelpDialog() {
			if (!mHelpDialogShowed) {
				mHelpDialogShowed = true;
				SoundHelper.pauseMusic();
				// Music is paused right away on the touch path, but the dialog is built inside a
				// Runnable posted to the main activity's handler rather than in this touch
				// callback.
				MainActivity.mainActivityHandler.post(new Runnable() {
					@Override
					public void run() {
						Activity act = CCDirector.sharedDirector().getActivity();
						LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Inflates the help layout, looking up R.id.layout_root in the activity's
						// current views as the parent argument.
						View layout = inflater.inflate(R.layout.help_dialog, (ViewGroup)act.findViewById(R.id.layout_root));
	
						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setTitle("Falling Block Plus Help");
						builder.setIcon(R.drawable.help_icon);
						builder.setView(layout);
						// No buttons are added to the dialog, so cancelling is the only path that
						// restarts the music and allows the dialog to be shown again.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								SoundHelper.startMusic();
								mHelpDialogShowed = false;
							}
						});
	
						AlertDialog dlg = builder.create();
						dlg.show();
					}
				});
			}
		}
	}
	
	public void enterDifficultyPlace() {
		// whichPlace changes before the 0.2 s slide starts, so touches during the animation are
		// already tested against the difficulty sprites at their moving positions.
		whichPlace = MenuScene.DIFFICULTY;
		CGSize ws = CCDirector.sharedDirector().displaySize();
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mPlus.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mPlay.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mRateMe.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		
		// Continue slides in only when a game is open; otherwise it stays one screen width off to
		// the right. goBackMainMenuPlace uses the same test, so the two moves stay paired.
		if (Conf.openGameMode != null) {
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		}
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
	}

	public void goBackMainMenuPlace() {
		// Reverses enterDifficultyPlace by moving every sprite right by the screen width over the
		// same 0.2 s.
		whichPlace = MenuScene.MAINMENU;
		CGSize ws = CCDirector.sharedDirector().displaySize();
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mPlus.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mPlay.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mRateMe.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		
		// Mirrors the Continue test in enterDifficultyPlace, so Continue moves back only if it was
		// moved out.
		if (Conf.openGameMode != null) {
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		}
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
	}
	
	public void goToRateScreen() {
		Activity mainActivity = CCDirector.sharedDirector().getActivity();
		// This opens the store page through a market: URI. With no app that handles that
		// scheme, the tap does nothing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortarex.FallingBlockPlus"));
		try {
			mainActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	public void popShareScreen() {
		Activity mainActivity = CCDirector.sharedDirector().getActivity();
		// Builds a plain-text send intent whose body includes the device model from Build.MODEL
		// and a store link.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing - Falling Block Plus");
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"I am playing \"Falling Block Plus\" on my "+Build.MODEL+", https://market.android.com/details?id=com.tortarex.FallingBlockPlus");
		// Wrapping the intent in a chooser makes the system show a picker of sharing apps on each
		// tap, titled with the given prompt.
		mainActivity.startActivity(Intent.createChooser(sendIntent, "Select an action for sharing"));
	}
}
