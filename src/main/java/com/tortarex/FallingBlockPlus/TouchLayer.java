/*
 * Turns touches on this cocos2d layer into game commands sent to the IOperationCommand, in one of
 * two modes picked by Conf.buttonModeEnabled. In button mode a strip of on-screen buttons, built
 * from a comma-separated layout setting, gets the first chance at each event through
 * buttonsHandler. Touches that miss the buttons, and all touches when button mode is off, go per
 * pointer id (0 and 1) to touchesHandler. There, drags step the block sideways or down, taps turn
 * or hold it, and quick vertical flicks drop or transform it. Per-pointer origin points, pressed
 * flags and a ring buffer of recent samples carry state between the began, moved and ended events,
 * while a timer repeats held move buttons.
 */
package com.tortarex.FallingBlockPlus;

import android.app.Service;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Hashtable;

import junit.framework.Assert;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class TouchLayer extends CCLayer 
{
    /**
     * One sampled touch position with its timestamp in milliseconds; entries are reused in place
     * by the ring buffer and never reallocated.
     */
    private class Track
    {
        public float x, y;
        public long  time;
    }
    
    private enum TouchMotion
    {
        Began,
        Moved,
        Ended
    }
    
    /**
     * A visible button; buttonId comes from a layout digit, icon and icon2 are the normal and
     * pressed frame names, and area is the hit rectangle in layer coordinates.
     */
    public class BtnInfo
    {
        public int buttonId;
        public String icon;
        public String icon2;
        public CCSprite sprite;
        public CGRect area;
    };
    
    /**
     * Each entry is a button id digit followed by T (shown) or F (hidden), read left to right. The
     * default therefore shows move left, turn left, transform, drop down and move right, and hides
     * ids 4 and 5.
     */
    public static final String DEFAULT_BTN_LAYOUT = "1T,3T,4F,7T,5F,6T,2T";
    /**
     * Ids run 1 to 7 and are parsed from a single character, so they must stay within 1 to 9.
     */
    public static final int BTN_MOVE_LEFT  = 1;
    public static final int BTN_MOVE_RIGHT = BTN_MOVE_LEFT + 1;
    public static final int BTN_TURN_LEFT  = BTN_MOVE_RIGHT + 1;
    public static final int BTN_TURN_RIGHT = BTN_TURN_LEFT + 1;
    public static final int BTN_MOVE_DOWN  = BTN_TURN_RIGHT + 1;
    public static final int BTN_DROP_DOWN  = BTN_MOVE_DOWN + 1;
    public static final int BTN_TRANSFORM  = BTN_DROP_DOWN + 1;
    /**
     * An index into mButtons, not a button id, meaning that no button is currently held.
     */
    public static final int BTN_IDX_NONE = -1;
    
    /**
     * Gates only the auto-repeat in onBtnPressedCheck; it starts false, and the first command on
     * press fires regardless.
     */
    public boolean buttonDetectionEnabled;
    
    private static final int TRACK_BUFFER_SIZE = 100;
    /**
     * Tap tolerance is display height divided by this value, for example 800 / 53 ≈ 15.1 pixels in
     * each axis.
     */
    private static final float CLICK_RATIO = 53.0f;
    
    private Hashtable<String, CGRect  > mLayout;
    private IOperationCommand mOperator;

    private int    mSensitivity;
    private float  mClickRange;

    /**
     * Arrays of length 2 are indexed by pointer id, so only the first two pointers are tracked.
     */
    private CGPoint[] mTurnOrgPoint;    //turn org points for all pointers.
    private CGPoint[] mMoveOrgPoint;
    private boolean[] mPressed;
    /**
     * One ring of 100 samples per pointer; mTrackBufferIdx holds the next slot to write, and the
     * newest sample sits just behind it.
     */
    private Track[][] mTrackBuffer;
    private int[]     mTrackBufferIdx;
    
    private ArrayList<BtnInfo> mButtons;
    private int mCurrBtnIdx = BTN_IDX_NONE;
    private long mBtnPressedTime;
    /**
     * True from a press until the first auto-repeat, so the first repeat waits the longer initial
     * delay.
     */
    private boolean mBtnDelayed;
    
    private long mLastMovedTime;
    /**
     * A single flag shared by both pointers and reset by any Began, so a drag on one pointer also
     * suppresses a tap on the other.
     */
    private boolean mMoved; //is there a moved action happen after touch began.
    
    public TouchLayer(IOperationCommand operator, Hashtable<String, CGRect  > layout)
    {
        setIsTouchEnabled(true);
       
        mOperator = operator;
        mLayout = layout;
        
        CGSize dispSize = CCDirector.sharedDirector().displaySize();
        // Pixels per movement step come from the longer display side divided by an integer ratio,
        // for example 1280 / 20 = 64.
        mSensitivity = (int) Math.max(dispSize.width, dispSize.height) / Conf.sensitivityRatio;
        mClickRange  = dispSize.height / CLICK_RATIO;
        
        mTrackBuffer = new Track[2][TRACK_BUFFER_SIZE];
        for (int c = 0; c < 2; c++)
        {
            for (int i = 0; i < TRACK_BUFFER_SIZE; i++)
            {
                mTrackBuffer[c][i] = new Track();
            }
        }
        
        mTrackBufferIdx = new int[2];
        for (int c = 0; c < 2; c++)
        {
            mTrackBufferIdx[c] = 0;
        }
        
        mTurnOrgPoint = new CGPoint[2];
        mMoveOrgPoint = new CGPoint[2];
        mPressed      = new boolean[2];
        
        //load preferences
        reloadPreferences();
        
        // Runs about 40 times a second; the method is looked up by its name string, so renaming
        // onBtnPressedCheck breaks the repeat.
        schedule("onBtnPressedCheck", 0.025f);
    }
    
    @Override 
    public boolean ccTouchesBegan(MotionEvent event) 
    {
        // convertToGL makes y grow upward, so in the handlers below a negative dy means the finger
        // moved down the screen.
        CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(
                event.getX(), 
                event.getY()));  
        
        // The pause area is tested before the buttons and uses only the primary pointer's
        // position.
        if (mLayout.get("PauseArea").contains(touchPoint.x, touchPoint.y))
        {
            //press "Pause" and enter "Pause" mode.
            mOperator.pauseGame();
        }
        else
        {
            // Only pointer 0 receives Began here; a second pointer is first seen as Began inside
            // ccTouchesMoved.
            if (!Conf.buttonModeEnabled || !buttonsHandler(TouchMotion.Began, touchPoint))
            {
                //TODO, Touch Mode Must support only one touch point.
                touchesHandler(TouchMotion.Began, touchPoint, 0);
            }
        }
        
        return true; 
    }
    
    @Override 
    public boolean ccTouchesMoved(MotionEvent event) 
    {
        CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(
                event.getX(), 
                event.getY())); 
        // While a button is held, buttonsHandler swallows moves; otherwise both pointer ids are
        // examined, and findPointerIndex returns -1 for an id absent from this event.
        if (!Conf.buttonModeEnabled || !buttonsHandler(TouchMotion.Moved, touchPoint))
        {
            for (int c = 0; c < 2; c++)
            {
                //find pointer
                int idx = event.findPointerIndex(c);
                if (idx == -1)
                {
                    touchPoint = CGPoint.zero();
                }
                else 
                {
                    touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(
                            event.getX(idx), 
                            event.getY(idx)));
                }
                
                TouchMotion motion = null;
                // A pressed flag plus presence in the event selects Began, Moved or Ended for each
                // id; an id that is neither pressed nor present is skipped.
                if (!mPressed[c] && idx != -1)
                {
                    motion = TouchMotion.Began;
                    mPressed[c] = true;
                }
                else if (mPressed[c] && idx != -1)
                {
                    motion = TouchMotion.Moved;
                }
                else if (mPressed[c] && idx == -1)
                {
                    //when up, pointer may be another one
                    motion = TouchMotion.Ended;
                    mPressed[c] = false;
                    //replace newTouch with the lastTouch.
                    int bufIdx = mTrackBufferIdx[c] - 1;
                    if (bufIdx < 0)
                    {
                        bufIdx = TRACK_BUFFER_SIZE - 1;
                    }
                    touchPoint = CGPoint.make(
                            mTrackBuffer[c][bufIdx].x, mTrackBuffer[c][bufIdx].y);
                }   
                else
                {
                    continue;
                }
      
                touchesHandler(motion, touchPoint, c);
            }
        }
        
        return true; 
    }
  
    @Override 
    public boolean ccTouchesEnded(MotionEvent event) 
    {
        CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(
                CGPoint.make(event.getX(), event.getY()));  
        
        // All pressed flags are cleared first, and then Ended goes to every pointer id still
        // present in this event.
        if (!Conf.buttonModeEnabled || !buttonsHandler(TouchMotion.Ended, touchPoint))
        {
            for (int c = 0; c < 2; c++)
            {
                mPressed[c] = false;
                //find pointer
                int idx = event.findPointerIndex(c);
                if (idx != -1)
                {
                    touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(
                            event.getX(idx), 
                            event.getY(idx)));
                    touchesHandler(TouchMotion.Ended, touchPoint, c);
                }
            }
        }
        
        return true; 
    }
    
    /**
     * Handles one pointer's phase: Began records origins and seeds the ring, Moved emits stepped
     * moves, and Ended decides between tap, flick or nothing.
     */
    private void touchesHandler(TouchMotion motion, CGPoint touchPoint, int c)
    {
        if (motion == TouchMotion.Began)
        {
            // The turn origin keeps the caller's point unchanged for the tap test, while the move
            // origin gets its own copy because Moved shifts it.
            mTurnOrgPoint[c] = touchPoint;
            
            mMoveOrgPoint[c] = CGPoint.make(touchPoint.x, touchPoint.y);
            mPressed[c] = true;
            mMoved = false;
            // Set but not read in the code shown here.
            mLastMovedTime = Long.MAX_VALUE;
            
            //store the start point with an old time so it never counts as a recent move.
            mTrackBuffer[c][mTrackBufferIdx[c]].time = -9999;
            mTrackBuffer[c][mTrackBufferIdx[c]].x = touchPoint.x;
            mTrackBuffer[c][mTrackBufferIdx[c]].y = touchPoint.y;
            mTrackBufferIdx[c]++;
            if (mTrackBufferIdx[c] >= TRACK_BUFFER_SIZE)
            {
                mTrackBufferIdx[c] = 0;
            }
        }
        else if (motion == TouchMotion.Moved)
        {
            //test vertical or horizontal
            float dx = touchPoint.x - mMoveOrgPoint[c].x;
            float dy = touchPoint.y - mMoveOrgPoint[c].y;
            
            //horizontal
            if (Math.abs(dx) > Math.abs(dy))
            {
                // Integer steps are truncated toward zero. For example, dx = 150 with sensitivity
                // 64 gives 2 steps, and the origin advances 128 so the leftover 22 pixels count
                // toward the next step; a negative dx moves left.
                int v = (int)dx / mSensitivity;
                if (Math.abs(v) >= 1)
                {
                    mMoveOrgPoint[c].x += v * mSensitivity;
                    mMoveOrgPoint[c].y = touchPoint.y;
            
                    mOperator.moveBlockHorizontal(v);
                    mMoved = true;
                    mLastMovedTime = System.currentTimeMillis();
                }
            }
            else
            {
                // An upward drag only resets the origin, so the block never moves up and a later
                // downward drag counts from the highest point.
                if (dy > 0)
                {
                    mMoveOrgPoint[c].y = touchPoint.y;
                }
                else
                {
                    // v is negative here, and moveBlockDown receives that negative count, matching
                    // the -1 the move-down button sends.
                    int v = (int)dy / mSensitivity;
                    if (v <= -1)
                    {
                        mMoveOrgPoint[c].y += v * mSensitivity;
                        mMoveOrgPoint[c].x = touchPoint.x;
                    
                        mOperator.moveBlockDown(v);
                        mMoved = true;
                        mLastMovedTime = System.currentTimeMillis();
                    }
                }
            }
            
            //store move point
            mTrackBuffer[c][mTrackBufferIdx[c]].time = System.currentTimeMillis();
            mTrackBuffer[c][mTrackBufferIdx[c]].x = touchPoint.x;
            mTrackBuffer[c][mTrackBufferIdx[c]].y = touchPoint.y;
            mTrackBufferIdx[c]++;
            // The write index wraps to 0 after slot 99, overwriting the oldest sample.
            if (mTrackBufferIdx[c] >= TRACK_BUFFER_SIZE)
            {
                mTrackBufferIdx[c] = 0;
            }
        }
        else //ended
        {
            // A pointer that never saw Began has no turn origin, so there is nothing to judge.
            if (mTurnOrgPoint[c] == null)
            {
                return;
            }
            
            float dx = Math.abs(touchPoint.x - mTurnOrgPoint[c].x);
            float dy = Math.abs(touchPoint.y - mTurnOrgPoint[c].y);
            
            // A tap stays within the click range of the start on both axes with no step move since
            // the last Began; the hold area then decides between holding and turning.
            if (dx < mClickRange && dy < mClickRange && !mMoved)
            {
                if (mLayout.get("HoldArea").contains(touchPoint.x, touchPoint.y))
                {
                    mOperator.holdBlock();
                    buttonVibrate();
                }
                else
                {
                    mOperator.turnBlock();
                }
            }
            
            //check the moved right before the last touch point.
            long currTime = System.currentTimeMillis();
            // Walks backward from the newest sample for at most 100 entries and stops at the first
            // one older than 150 ms. The Began sample's time of -9999 always stops the walk at the
            // start of the drag.
            int start = mTrackBufferIdx[c];
            for (int i = 0; i < TRACK_BUFFER_SIZE; i++)
            {
                int idx = start - 1;
                if (idx < 0) idx = TRACK_BUFFER_SIZE-1;
              
                long dt = currTime - mTrackBuffer[c][idx].time;
                dx = Math.abs(touchPoint.x - mTrackBuffer[c][idx].x);
                dy = Math.abs(touchPoint.y - mTrackBuffer[c][idx].y);
                
                // With sensitivity 64, a mostly vertical downward travel of 200 pixels within 150
                // ms exceeds 192 and drops the block, while an upward travel above 96 transforms
                // it.
                if (dt > 150)
                {
                    break;
                }
                else if (dy > 3 * mSensitivity && dy > dx && 
                        touchPoint.y < mTrackBuffer[c][idx].y)
                {
                    //touch y is less than the tracked y.
                    mOperator.dropBlockDown();
                    break;
                }
                else if (dy > 1.5f * mSensitivity && dy > dx && 
                        touchPoint.y > mTrackBuffer[c][idx].y)
                {
                    //touch y is larger than the tracked y.
                    mOperator.transformBlock();
                    break;
                }
                
                start--;
                if (start < 0) start = TRACK_BUFFER_SIZE-1;
            }
        }
    }
    
    /**
     * Recomputes the sensitivity, removes the previous button sprites, and rebuilds the buttons
     * when button mode is on; the constructor calls this too.
     */
    public void reloadPreferences()
    {
        CGSize dispSize = CCDirector.sharedDirector().displaySize();
        mSensitivity = (int) Math.max(dispSize.width, dispSize.height) / Conf.sensitivityRatio;
        
        if (mButtons != null)
        {
            for (BtnInfo bi : mButtons)
            {
                removeChild(bi.sprite, true);
            }
        }
        
        if (Conf.buttonModeEnabled)
        {
            mButtons = new ArrayList<BtnInfo>();
            String layout = Conf.loadSetting("BtnLayout", DEFAULT_BTN_LAYOUT);
            String[] strArr = layout.split(",");
            for (String k : strArr)
            {
                // Entries not marked T are skipped; an entry shorter than two characters throws
                // StringIndexOutOfBoundsException.
                if (k.charAt(1) != 'T')
                {
                    continue;
                }
                
                BtnInfo bi  = new BtnInfo();
                // Any id other than 1 to 6 falls through to the transform icons below.
                bi.buttonId = k.charAt(0) - '0';
                if (bi.buttonId == BTN_MOVE_LEFT)
                {
                    bi.icon = "btn_move_left";
                    bi.icon2 = "btn_move_left2";
                }
                else if (bi.buttonId == BTN_MOVE_RIGHT)
                {
                    bi.icon = "btn_move_right";
                    bi.icon2 = "btn_move_right2";
                }
                else if (bi.buttonId == BTN_TURN_LEFT)
                {
                    bi.icon = "btn_turn_left";
                    bi.icon2 = "btn_turn_left2";
                }
                else if (bi.buttonId == BTN_TURN_RIGHT)
                {
                    bi.icon = "btn_turn_right";
                    bi.icon2 = "btn_turn_right2";
                }
                else if (bi.buttonId == BTN_MOVE_DOWN)
                {
                    bi.icon = "btn_move_down";
                    bi.icon2 = "btn_move_down2";
                }
                else if (bi.buttonId == BTN_DROP_DOWN)
                {
                    bi.icon = "btn_drop_down";
                    bi.icon2 = "btn_drop_down2";
                }
                else
                {
                    bi.icon = "btn_transform";
                    bi.icon2 = "btn_transform2";
                }
                
                mButtons.add(bi);
            }
            
            //setup buttons
            CGRect buttonArea  = CGRect.make(mLayout.get("ButtonArea"));
            buttonArea.size.width += ViewHelper.shiftOrgX * 2;
            buttonArea.size.height += ViewHelper.shiftOrgY;
            buttonArea.origin.x = 0;
            buttonArea.origin.y = 0;
            float btnWidth = buttonArea.size.width / mButtons.size();
            for (int bi = 0; bi < mButtons.size(); bi++)
            {
                BtnInfo bti = mButtons.get(bi);
                
                bti.area = CGRect.make(buttonArea.origin.x + bi * btnWidth, 
                        buttonArea.origin.y,
                        btnWidth, 
                        buttonArea.size.height);
                bti.sprite = ViewHelper.loadSprite("game", bti.icon, true);
                // Each icon is scaled to a square of the cell's shorter side and centred in its
                // cell; y omits the origin because the strip starts at 0.
                float side  = Math.min(bti.area.size.width, bti.area.size.height);
                bti.sprite.setScale(side / bti.sprite.getContentSize().width * ViewHelper.viewRatio);
                bti.sprite.setContentSize(side, side);
                bti.sprite.setPosition(
                        (bti.area.size.width - side) / 2 + bti.area.origin.x, 
                        (bti.area.size.height - side) / 2);
                addChild(bti.sprite);
            }
            
            // Clears any held index that pointed into the previous list.
            mCurrBtnIdx = BTN_IDX_NONE;
        }
    }
    
    /**
     * Returns true when the buttons consume the event. Began hit-tests from the last button to the
     * first, presses the hit one, fires its command once, vibrates and starts the repeat timer.
     * Moved while held is ignored, so sliding off does not release the button. Ended restores the
     * icon wherever the finger lifts.
     */
    private boolean buttonsHandler(TouchMotion motion, CGPoint touchPoint)
    {
        
        if (motion == TouchMotion.Began || mCurrBtnIdx != BTN_IDX_NONE)
        {
            if (motion == TouchMotion.Moved)
            {
                //do nothing
                return true;
            }
            else if (motion == TouchMotion.Began)
            {
                int btnIdx = BTN_IDX_NONE;
                for (int i = mButtons.size()-1; i >= 0; i--)
                {
                    BtnInfo btn = mButtons.get(i);
                    if (btn.area.contains(touchPoint.x, touchPoint.y))
                    {
                        btnIdx = i;
                        break;
                    }
                }
                
                if (btnIdx == BTN_IDX_NONE)
                {
                    return false;
                }
                
                //Pressed.
                BtnInfo btn = mButtons.get(btnIdx);
                btn.sprite.setTextureRect(ViewHelper.sections.get("game").get(btn.icon2));
                
                executeKeyCommand(btn);
                buttonVibrate();
                
                mBtnPressedTime = System.currentTimeMillis();
                mBtnDelayed = true;
                
                mCurrBtnIdx = btnIdx;
            }
            else if (motion == TouchMotion.Ended)
            {
                //restore icon.
                BtnInfo btn = mButtons.get(mCurrBtnIdx);
                btn.sprite.setTextureRect(ViewHelper.sections.get("game").get(btn.icon));
                
                mCurrBtnIdx = BTN_IDX_NONE;
            }
            else
            {
                // Cannot be reached, since the three motions are all handled above.
                Assert.assertFalse(true);
                return false;
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Maps a button id to one operator call; an unknown id does nothing.
     */
    private void executeKeyCommand(BtnInfo key)
    {
        if (key.buttonId == BTN_MOVE_LEFT)
        {
            mOperator.moveBlockLeft();
        }
        else if (key.buttonId == BTN_MOVE_RIGHT)
        {
            mOperator.moveBlockRight();
        }
        else if (key.buttonId == BTN_TURN_LEFT)
        {
            mOperator.turnBlockLeft();
        }
        else if (key.buttonId == BTN_TURN_RIGHT)
        {
            mOperator.turnBlockRight();
        }
        else if (key.buttonId == BTN_MOVE_DOWN)
        {
            mOperator.moveBlockDown(-1);
        }
        else if (key.buttonId == BTN_DROP_DOWN)
        {
            mOperator.dropBlockDown();
        }
        else if (key.buttonId == BTN_TRANSFORM)
        {
            mOperator.transformBlock();
        }
    }
    
    /**
     * Only the move buttons repeat. The first repeat comes max(delay, repeat) ms after the press
     * and later ones every repeat interval, rounded up to the 25 ms tick; for example delay 300
     * and repeat 100 fire at 0, 300, 400, 500 and so on.
     */
    public void onBtnPressedCheck(float dt)
    {
        if (buttonDetectionEnabled && mCurrBtnIdx != BTN_IDX_NONE)
        {
            long currTime = System.currentTimeMillis();
            
            BtnInfo btn = mButtons.get(mCurrBtnIdx);
            if (btn.buttonId == BTN_MOVE_LEFT ||
                    btn.buttonId == BTN_MOVE_RIGHT ||
                    btn.buttonId == BTN_MOVE_DOWN)
            {
                if (mBtnDelayed)
                {
                    int delay = Math.max(Conf.buttonDelayTime, Conf.buttonRepeatTime);
                    if (currTime - mBtnPressedTime >= delay)
                    {
                        executeKeyCommand(mButtons.get(mCurrBtnIdx));
                        mBtnPressedTime = currTime;
                        mBtnDelayed = false;
                    }
                }
                else
                {
                    if (currTime - mBtnPressedTime >= Conf.buttonRepeatTime)
                    {
                        executeKeyCommand(mButtons.get(mCurrBtnIdx));
                        mBtnPressedTime = currTime;
                    }
                }
            }
        }
    }
    
    /**
     * A 30 ms pulse when vibration is on; Android requires the VIBRATE permission for this call.
     */
    private void buttonVibrate()
    {
        if (Conf.vibrationOn)
        {
            Vibrator vibrator = (Vibrator)CCDirector.sharedDirector()
                    .getActivity().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
        }
    }
}
