package com.tortarex.FallingBlockPlus;

/**
 * One row of the arrange-buttons list: the button's name, its drawable and whether it is shown.
 */
public class ButtonWrap {
	public String buttonName;
	public int buttonResId;
	public boolean buttonChecked;

	public ButtonWrap(String buttonName, int buttonResId, boolean buttonChecked) {
		this.buttonName = buttonName;
		this.buttonResId = buttonResId;
		this.buttonChecked = buttonChecked;
	}
}
