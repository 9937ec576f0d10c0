/*
 * Builds the game's settings screen in code and keeps the static fields of Conf in step with it. A
 * root PreferenceScreen gets a row of checkboxes, three choice lists and a link row. Each widget
 * starts from the current Conf field and has a listener. On a change, the listener writes the new
 * value back into that field and stores it as a string through Conf.saveSetting under its own key.
 * The list rows refresh their summary to the chosen label. The button-mode checkbox turns its
 * three dependent rows on or off, and changes to touch controls raise
 * Conf.isTouchPreferenceChanged.
 */
package com.tortarex.FallingBlockPlus;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

public class OptionsActivity extends PreferenceActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen and keep the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The hierarchy is built fresh on each onCreate, so every widget reads the current Conf
		// values at that moment.
		setPreferenceScreen(createPreferenceHierarchy());
	}

    /**
     * Each braced block builds one row and adds it to the root, so rows appear in block order. No
     * preference keys are set, so storage goes only through the Conf.saveSetting calls in the
     * listeners.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        {
        	// Music Preferences
        	CheckBoxPreference prefMusic = new CheckBoxPreference(this);
        	prefMusic.setTitle(getString(R.string.music));
        	// The default value gives the checkbox its starting state, here the in-memory Conf
        	// flag.
        	prefMusic.setDefaultValue(Conf.musicOn);
        	prefMusic.setOnPreferenceChangeListener(
        	new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	// For a CheckBoxPreference the new value is a Boolean, so toString yields
                	// "true" or "false", which Boolean.valueOf parses back and saveSetting stores
                	// as text.
                	Conf.musicOn = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("MusicOn", newValue.toString());
                	// Returning true lets the preference accept the change and redraw its check
                	// mark; false would reject the change.
                	return true;
                }
            });

        	root.addPreference(prefMusic);
        }

        {
            // Sound Preferences
            CheckBoxPreference prefSound = new CheckBoxPreference(this);
            prefSound.setTitle(getString(R.string.sound_effect));
            prefSound.setDefaultValue(Conf.soundOn);
            prefSound.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.soundOn = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("SoundOn", newValue.toString());
                    return true;
                }
            });

            root.addPreference(prefSound);
        }

        {
            // Remove Line Vibration Preferences
            CheckBoxPreference prefRemoveLineVibration = new CheckBoxPreference(this);
            prefRemoveLineVibration.setTitle(getString(R.string.vibration));
            prefRemoveLineVibration.setDefaultValue(Conf.vibrationOn);
            prefRemoveLineVibration.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.vibrationOn = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("VibrationOn", newValue.toString());
                    return true;
                }
            });

            root.addPreference(prefRemoveLineVibration);
        }

        {
            // Shadow Preferences
            CheckBoxPreference prefShadow = new CheckBoxPreference(this);
            prefShadow.setTitle(getString(R.string.block_shadow));
            prefShadow.setDefaultValue(Conf.shadowOn);
            prefShadow.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.shadowOn = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("ShadowOn", newValue.toString());
                    return true;
                }
            });

            root.addPreference(prefShadow);
        }

        {
            // Block Rotation Preferences
            CheckBoxPreference prefTurnAnimation = new CheckBoxPreference(this);
            prefTurnAnimation.setTitle(getString(R.string.block_rotation_effect));
            prefTurnAnimation.setDefaultValue(Conf.turnAnimationOn);
            prefTurnAnimation.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.turnAnimationOn = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("TurnAnimationOn", newValue.toString());
                    return true;
                }
            });

            root.addPreference(prefTurnAnimation);
        }

        {
            // Turn Left Preferences
            CheckBoxPreference prefTurnLeft = new CheckBoxPreference(this);
            prefTurnLeft.setTitle(getString(R.string.block_rotate_left));
            prefTurnLeft.setDefaultValue(Conf.blockTurnLeft);
            prefTurnLeft.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.blockTurnLeft = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("BlockTurnLeft", newValue.toString());
                    return true;
                }
            });

            root.addPreference(prefTurnLeft);
        }

        {
            // Auto Rotate Preferences
            CheckBoxPreference prefAutoRotate = new CheckBoxPreference(this);
            prefAutoRotate.setTitle(getString(R.string.auto_rotate));
            prefAutoRotate.setDefaultValue(Conf.autoRotate);
            // Only this checkbox carries an explanatory summary line under its title.
            prefAutoRotate.setSummary(R.string.auto_rotate_summary);
            prefAutoRotate.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.autoRotate = Boolean.valueOf(newValue.toString());
                	Conf.saveSetting("AutoRotate", newValue.toString());
                    return true;
                }
            });
            root.addPreference(prefAutoRotate);
        }

        {
            // Sensitivity Preference
            final ListPreference prefSensitivity = new ListPreference(this);
            prefSensitivity.setEntries(new String[] {
            		getString(R.string.lowest),
            		getString(R.string.lower),
            		getString(R.string.middle),
            		getString(R.string.higher),
            		getString(R.string.highest)
            	});
            // Entry values line up with the labels by index, so "22" pairs with the lowest label
            // and "38" with the highest, in steps of 4.
            prefSensitivity.setEntryValues(new String[] {
        			"22", "26", "30", "34", "38"
            	});
            // The default must be one of the entry strings, so the int field is turned into text
            // to match, for example 30 becomes "30".
            prefSensitivity.setDefaultValue(String.valueOf(Conf.sensitivityRatio));
            prefSensitivity.setDialogTitle(getString(R.string.block_moving_sensitivity));
            prefSensitivity.setTitle(getString(R.string.block_moving_sensitivity));
            // The summary shows the label, not the number: findIndexOfValue("30") gives index 2,
            // whose entry is the middle label.
            prefSensitivity.setSummary(prefSensitivity.getEntries()[prefSensitivity.findIndexOfValue(String.valueOf(Conf.sensitivityRatio))]);
            prefSensitivity.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
            	@Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	// The chosen entry value string is parsed back to an int for Conf, for example
                	// "34" becomes 34.
                	Conf.sensitivityRatio = Integer.valueOf(newValue.toString());
                	Conf.saveSetting("SensitivityRatio", newValue.toString());
                	// Sensitivity belongs to the touch controls, so the flag marks that touch
                	// settings need to be read again.
                	Conf.isTouchPreferenceChanged = true;
                	// The summary is set by hand, so it is refreshed here to the newly chosen
                	// label.
                	prefSensitivity.setSummary(prefSensitivity.getEntries()[prefSensitivity.findIndexOfValue(newValue.toString())]);
                    return true;
                }
            });

            root.addPreference(prefSensitivity);
        }

        {
            // Button Enabled
            final CheckBoxPreference prefButtonMode = new CheckBoxPreference(this);
            prefButtonMode.setTitle(getString(R.string.button_enabled));
            // The listener for this checkbox is attached further down. It refers to the three rows
            // created after it, and those locals have to be declared before an anonymous class can
            // use them.
            prefButtonMode.setDefaultValue(Conf.buttonModeEnabled);
            root.addPreference(prefButtonMode);

            // Button Delay Time Preference
            final ListPreference prefButtonDelay = new ListPreference(this);
            prefButtonDelay.setEntries(new String[] {
            		getString(R.string.shortest),
            		getString(R.string.shorter),
            		getString(R.string.middle),
            		getString(R.string.longer),
            		getString(R.string.longest)
            	});
            // Values rise in steps of 125 from shortest to longest, so the labels and values grow
            // together.
            prefButtonDelay.setEntryValues(new String[] {
        			"50", "175", "300", "425", "550"
            	});
            prefButtonDelay.setDefaultValue(String.valueOf(Conf.buttonDelayTime));
            prefButtonDelay.setDialogTitle(getString(R.string.button_delay_speed));
            prefButtonDelay.setTitle(getString(R.string.button_delay_speed));
            prefButtonDelay.setSummary(prefButtonDelay.getEntries()[prefButtonDelay.findIndexOfValue(String.valueOf(Conf.buttonDelayTime))]);
            prefButtonDelay.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
            	@Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.buttonDelayTime = Integer.valueOf(newValue.toString());
                	Conf.saveSetting("ButtonDelayTime", newValue.toString());
                	prefButtonDelay.setSummary(prefButtonDelay.getEntries()[prefButtonDelay.findIndexOfValue(newValue.toString())]);
                    return true;
                }
            });
            root.addPreference(prefButtonDelay);

            // Button Repeat Rate Preference
            final ListPreference prefButtonRepeat = new ListPreference(this);
            prefButtonRepeat.setEntries(new String[] {
            		getString(R.string.slowest),
            		getString(R.string.slower),
            		getString(R.string.middle),
            		getString(R.string.faster),
            		getString(R.string.fastest)
            	});
            // These values fall as the labels go from slowest to fastest, so a faster choice
            // stores a smaller buttonRepeatTime, for example "fastest" stores 10.
            prefButtonRepeat.setEntryValues(new String[] {
        			"200", "150", "100", "50", "10"
            	});
            prefButtonRepeat.setDefaultValue(String.valueOf(Conf.buttonRepeatTime));
            prefButtonRepeat.setDialogTitle(getString(R.string.button_repeat_speed));
            prefButtonRepeat.setTitle(getString(R.string.button_repeat_speed));
            prefButtonRepeat.setSummary(prefButtonRepeat.getEntries()[prefButtonRepeat.findIndexOfValue(String.valueOf(Conf.buttonRepeatTime))]);
            prefButtonRepeat.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
            	@Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	Conf.buttonRepeatTime = Integer.valueOf(newValue.toString());
                	Conf.saveSetting("ButtonRepeatTime", newValue.toString());
                	prefButtonRepeat.setSummary(prefButtonRepeat.getEntries()[prefButtonRepeat.findIndexOfValue(newValue.toString())]);
                    return true;
                }
            });
            root.addPreference(prefButtonRepeat);

            // Arrange Button Preference
            final PreferenceScreen prefArrangeButton = getPreferenceManager().createPreferenceScreen(this);
            // This row holds no value of its own. Tapping it starts OptionsButtonActivity through
            // the attached intent.
            prefArrangeButton.setIntent(new Intent().setClass(this, OptionsButtonActivity.class));
            prefArrangeButton.setTitle(getString(R.string.set_button_layout) + " ...");
            root.addPreference(prefArrangeButton);

            // Registered only now, after the delay, repeat and layout rows exist, because it
            // enables or disables all three together.
            prefButtonMode.setOnPreferenceChangeListener(
            new OnPreferenceChangeListener() {
            	@Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
            		// The same parsed flag drives both the enabled state of the dependent rows and
            		// the stored setting.
            		boolean enabled = Boolean.valueOf(newValue.toString());
                	prefButtonDelay.setEnabled(enabled);
                	prefButtonRepeat.setEnabled(enabled);
                	prefArrangeButton.setEnabled(enabled);
                	Conf.buttonModeEnabled = enabled;
                	Conf.saveSetting("ButtonModeEnabled", newValue.toString());
                	// Turning button mode on or off changes the touch controls, so it raises the
                	// same flag as the sensitivity row.
                	Conf.isTouchPreferenceChanged = true;
                    return true;
                }
            });

            // The listener runs only on later changes, so the dependent rows get their starting
            // enabled state from Conf here.
            prefButtonDelay.setEnabled(Conf.buttonModeEnabled);
            prefButtonRepeat.setEnabled(Conf.buttonModeEnabled);
            prefArrangeButton.setEnabled(Conf.buttonModeEnabled);
        }

        return root;
    }

}
