/*
 * Plays short sound effects through a shared SoundPool and one looping background track through a
 * MediaPlayer, all held in static fields. initialize has to run before playSound, because it
 * creates the pool and the map from each raw resource id to its loaded sample id. Music is set up
 * with prepareMusic, then started, paused or released. Once a MediaPlayer cannot be created,
 * createMediaPlayerFail makes startMusic, pauseMusic and releaseMusic return at once.
 */
package com.tortarex.FallingBlockPlus;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class SoundHelper {
	
    static private SoundPool soundPool;
    /**
     * Maps a raw resource id, the value callers pass to playSound, to the sample id that
     * SoundPool.load returned.
     */
    static private HashMap<Integer, Integer> soundMap;	
	static private MediaPlayer mediaPlayer;
	/**
	 * The last track that loaded successfully. startMusic reloads it after releaseMusic has set
	 * the player to null.
	 */
	static private int lastMusicResId = 0;
	static private boolean createMediaPlayerFail = false;
	
	public static void initialize(Context context)
	{
		// At most 4 effects play at the same time on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
        soundMap.put(R.raw.snd_select_item, soundPool.load(context, R.raw.snd_select_item, 1));
        soundMap.put(R.raw.snd_rotate1, soundPool.load(context, R.raw.snd_rotate1, 1));
        soundMap.put(R.raw.snd_rotate2, soundPool.load(context, R.raw.snd_rotate2, 1));
        soundMap.put(R.raw.snd_rotate3, soundPool.load(context, R.raw.snd_rotate3, 1));
        soundMap.put(R.raw.snd_drop_down, soundPool.load(context, R.raw.snd_drop_down, 1));
        soundMap.put(R.raw.snd_hit_bottom, soundPool.load(context, R.raw.snd_hit_bottom, 1));
        soundMap.put(R.raw.snd_remove_line, soundPool.load(context, R.raw.snd_remove_line, 1));
        soundMap.put(R.raw.snd_count_down_321go, soundPool.load(context, R.raw.snd_count_down_321go, 1));
        soundMap.put(R.raw.snd_game_over, soundPool.load(context, R.raw.snd_game_over, 1));
        soundMap.put(R.raw.snd_levelup, soundPool.load(context, R.raw.snd_levelup, 1));
        soundMap.put(R.raw.snd_highest_score, soundPool.load(context, R.raw.snd_highest_score, 1));
        soundMap.put(R.raw.snd_stage_pass, soundPool.load(context, R.raw.snd_stage_pass, 1));		
	}
	
	public static void playSound(int soundResId)
	{
		if (Conf.soundOn)
		{
	        // The arguments are full left and right volume, priority 1, no loop (0), and normal
	        // rate 1.
	        soundPool.play(soundMap.get(soundResId), 1, 1, 1, 0, 1f);
		}
	}
	
	public static void prepareMusic(int resId)
	{
		// Only one player is held at a time, so the previous one is released before it is
		// replaced.
		if (mediaPlayer != null)
			mediaPlayer.release();
		
		mediaPlayer = MediaPlayer.create(CCDirector.sharedDirector().getActivity(), resId);
		if (mediaPlayer == null)
		{
			// don't bother recording in lastMusicResId
			createMediaPlayerFail = true;
		}
		else
		{
			mediaPlayer.setLooping(true); // Set looping 
			lastMusicResId = resId;
		}
	}
	
	public static void startMusic()
	{
		if (createMediaPlayerFail)
			return;

		// After releaseMusic the player is null, so it is rebuilt from the last track before
		// starting.
		if (mediaPlayer == null)
			prepareMusic(lastMusicResId);
		
		if (mediaPlayer == null) // prepareMusic failed
			return;
		
		CCScene runningScene = CCDirector.sharedDirector().getRunningScene();

		// Music stays silent when the running scene is exactly a ClassicScene, not a subclass, and
		// that game is paused.
		if (runningScene != null &&
			runningScene.getClass() == ClassicScene.class
            && ((ClassicScene)runningScene).isGamePaused())
		{
			// Don't start music because game is paused
		}
		else
		{
			if (Conf.musicOn)
			{
				mediaPlayer.start();
			}
		}
	}
	
	public static void pauseMusic()
	{
		if (createMediaPlayerFail)
			return;

		if (mediaPlayer != null)
		{
			// Any exception from pause is ignored, so a call in a player state where pausing is
			// not allowed does nothing.
			try 
			{
				mediaPlayer.pause();				
			}
			catch (Exception e)
			{}
		}
	}

	public static void releaseMusic()
	{
		if (createMediaPlayerFail)
			return;
		
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			// Setting it to null after release is what lets startMusic notice and prepare the
			// track again.
			mediaPlayer = null;
		}
	}

}
