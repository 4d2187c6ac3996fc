package unnamed;

//平台接口：引擎通过它请求重绘
//Platform API the engine repaints through
public interface Platform
{
	void redraw();

	void repaint();

	void serviceRepaints();
}
