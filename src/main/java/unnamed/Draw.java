package unnamed;

import javax.microedition.lcdui.Image;

//选择框的边框图
//Border images of the choice box
public final class Draw
{
	public static Image corner;
	public static Image edge;
	public static boolean bordersLoaded;
}
