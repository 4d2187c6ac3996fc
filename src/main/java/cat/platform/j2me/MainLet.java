/*
 * Boots the game as a MIDlet: the constructor builds one PlatformCanvas that serves as both
 * platform and repainter, links it with a MainGame engine, runs the canvas on its own thread and
 * shows it. The lifecycle callbacks do nothing, and the static instance gives other code access to
 * the display.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Engine;
import unnamed.ErrorLogger;
import unnamed.MainGame;
import unnamed.Platform;
import unnamed.PlatformCanvas;

/**
 * 主Midlet类
 */
public final class MainLet extends MIDlet
{
  public MainLet()
  {
    try {
      // Assigned before any step that can throw, so instance is set even when a later step fails
      // and the exception is only logged.
      instance = this;
      canvas = new PlatformCanvas();
      platform = canvas;
      display = Display.getDisplay(this);
      engine = new MainGame();
      canvas.setEngine(engine);
      engine.setRepainter(canvas);
      new Thread(canvas).start();
      display.setCurrent(canvas);
      return;

    } catch (Exception exception) {
        ErrorLogger.log(exception);
    }
  }

  /**
   * 退出游戏
   */
  public static void quitApp()
  {
    instance.notifyDestroyed();
    instance = null;
  }

  /**
   * 销毁应用程序
   */
  protected final void destroyApp(boolean unconditional)
  {

  }
  
  /**
   * 暂停应用程序
   */
  protected final void pauseApp() 
  {
  }
  
  /**
   * 启动应用程序
   */
  protected final void startApp()
  {
  
  }
  
  /**
   * 获得当前Display
   * @return 当前Display，系统唯一
   */
  public static Display getDisplay()
  {
    return instance.display;
  }

  //当前MainLet
  //Current MainLet
  public static MainLet instance;
  
  //工作线程
  //Canvas instance
  public PlatformCanvas canvas;
  
  //Display
  public Display display;

  //engine
  public Engine engine;
  
  //平台API
  //Platform API
  public Platform platform;
}
