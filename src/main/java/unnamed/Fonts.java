package unnamed;

//调试开关
//Debug output switch
public final class Fonts
{
	public static boolean debug = false;
}
