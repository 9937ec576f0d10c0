package com.tortarex.FallingBlockPlus;

/**
 * The game operations that TouchLayer issues from gestures and on-screen buttons.
 */
public interface IOperationCommand {
	void turnBlock();
	void turnBlockLeft();
	void turnBlockRight();
	void moveBlockLeft();
	void moveBlockRight();
	void moveBlockHorizontal(int adjust);
	void moveBlockDown(int adjust);
	void dropBlockDown();
	void transformBlock();
	void holdBlock();
	void pauseGame();
	void startToFall();
}
