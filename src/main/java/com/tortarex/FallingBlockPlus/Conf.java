package com.tortarex.FallingBlockPlus;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The settings, as static fields that the scenes and OptionsActivity read and write, stored as
 * text in SharedPreferences under the keys OptionsActivity saves them with.
 */
public class Conf {
	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean vibrationOn;
	public static boolean shadowOn;
	public static boolean turnAnimationOn;
	public static boolean blockTurnLeft;
	public static boolean autoRotate;
	public static int sensitivityRatio;
	public static boolean buttonModeEnabled;
	public static int buttonDelayTime;
	public static int buttonRepeatTime;
	public static boolean isTouchPreferenceChanged;

	public static int gameLevel;
	// The game that the menu was pushed over, or null when none is open.
	public static ClassicScene openGameMode;
	public static View adView;

	private static SharedPreferences sPreferences;

	// Defaults of the list settings are the middle values of OptionsActivity's lists.
	public static void loadSettings(Context context) {
		sPreferences = context.getSharedPreferences("FallingBlockPlus", Context.MODE_PRIVATE);
		musicOn = Boolean.parseBoolean(loadSetting("MusicOn", "true"));
		soundOn = Boolean.parseBoolean(loadSetting("SoundOn", "true"));
		vibrationOn = Boolean.parseBoolean(loadSetting("VibrationOn", "true"));
		shadowOn = Boolean.parseBoolean(loadSetting("ShadowOn", "true"));
		turnAnimationOn = Boolean.parseBoolean(loadSetting("TurnAnimationOn", "true"));
		blockTurnLeft = Boolean.parseBoolean(loadSetting("BlockTurnLeft", "false"));
		autoRotate = Boolean.parseBoolean(loadSetting("AutoRotate", "false"));
		sensitivityRatio = Integer.parseInt(loadSetting("SensitivityRatio", "30"));
		buttonModeEnabled = Boolean.parseBoolean(loadSetting("ButtonModeEnabled", "false"));
		buttonDelayTime = Integer.parseInt(loadSetting("ButtonDelayTime", "300"));
		buttonRepeatTime = Integer.parseInt(loadSetting("ButtonRepeatTime", "100"));
	}

	public static String loadSetting(String key, String defaultValue) {
		return sPreferences.getString(key, defaultValue);
	}

	public static void saveSetting(String key, String value) {
		sPreferences.edit().putString(key, value).commit();
	}
}
