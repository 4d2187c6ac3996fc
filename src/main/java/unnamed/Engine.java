/*
 * Base class for the game engine. A concrete engine supplies updating, painting and pause
 * handling. The base class turns canvas input into the static GameState fields the game reads: key
 * bits and pointer position and state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 引擎基类：记录按键和触点状态
 * Engine base class: records the key and pointer state the game reads
 */
public abstract class Engine
{
	public abstract void updateState();

	public abstract void paint(Graphics g);

	public abstract void setRepainter(Platform repainter);

	public abstract void onPause();

	public abstract void onResume();

	//把手机键码换成游戏键位
	//Maps a phone key code to a GameState key bit
	public static int keyBit(int keyCode)
	{
		// Each direction and fire key takes either its negative keypad code or its digit. An
		// unknown key gives 0, so the OR and AND-NOT in the handlers leave the bits unchanged.
		switch (keyCode)
		{
		case -1: case '2': return GameState.KEY_UP;
		case -2: case '8': return GameState.KEY_DOWN;
		case -3: case '4': return GameState.KEY_LEFT;
		case -4: case '6': return GameState.KEY_RIGHT;
		case -5: case '5': return GameState.KEY_FIRE;
		case -6: return GameState.KEY_SOFT_LEFT;
		case -7: return GameState.KEY_SOFT_RIGHT;
		case '*': return GameState.KEY_STAR;
		case '#': return GameState.KEY_POUND;
		default: return 0;
		}
	}

	public void onKeyPressed(int keyCode)
	{
		int bit = keyBit(keyCode);
		// keyPressed only gains bits here; release never clears it, so a press is kept even if the
		// key is let go within the same frame.
		GameState.keyPressed |= bit;
		GameState.keyHeld |= bit;
	}

	public void onKeyReleased(int keyCode)
	{
		GameState.keyHeld &= ~keyBit(keyCode);
	}

	public void onPointerPressed(int x, int y)
	{
		GameState.pointerX = x;
		GameState.pointerY = y;
		GameState.pointerDown = true;
	}

	public void onPointerDragged(int x, int y)
	{
		GameState.pointerX = x;
		GameState.pointerY = y;
	}

	public void onPointerReleased(int x, int y)
	{
		GameState.pointerX = x;
		GameState.pointerY = y;
		GameState.pointerDown = false;
		// A tap is flagged on release, after the final position is stored.
		GameState.pointerTapped = true;
	}
}
