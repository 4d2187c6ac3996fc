/*
 * Full-screen MIDP canvas whose run loop drives the engine. Each pass calls updateState, then
 * paints synchronously, then sleeps for the rest of a 50 ms frame. Exceptions are logged and the
 * loop carries on. Key, pointer, hide and show events are forwarded to the engine.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 平台画布：工作线程按固定帧率驱动引擎，并转发按键和触点
 * MIDP canvas: its thread runs the engine at a steady frame rate and hands it key and pointer events
 */
public final class PlatformCanvas extends Canvas implements Runnable, Platform
{
	//每帧毫秒数
	//Milliseconds per frame
	public static final int FRAME_TIME = 50;

	private Engine engine;

	public PlatformCanvas()
	{
		setFullScreenMode(true);
	}

	public final void setEngine(Engine engine)
	{
		this.engine = engine;
	}

	public final void run()
	{
		// Rechecked every frame, so clearing the engine or MainLet.instance ends the thread after
		// the current pass.
		while (engine != null && MainLet.instance != null)
		{
			long start = System.currentTimeMillis();
			try
			{
				engine.updateState();
				// serviceRepaints blocks until paint returns, so each frame is drawn before the
				// next update.
				redraw();
			}
			catch (Exception e)
			{
				ErrorLogger.log(e);
			}
			// A 30 ms frame sleeps 20 ms. A frame of 50 ms or more still sleeps 1 ms, giving other
			// threads a turn.
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (InterruptedException e)
			{
				ErrorLogger.log(e);
			}
		}
	}

	public final void redraw()
	{
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g)
	{
		// The system may paint before setEngine is called.
		if (engine != null)
		{
			engine.paint(g);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		engine.onKeyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		engine.onKeyReleased(keyCode);
	}

	protected final void pointerPressed(int x, int y)
	{
		engine.onPointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y)
	{
		engine.onPointerDragged(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		engine.onPointerReleased(x, y);
	}

	protected final void hideNotify()
	{
		engine.onPause();
	}

	protected final void showNotify()
	{
		engine.onResume();
	}
}
