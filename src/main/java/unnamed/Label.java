/*
 * Records a jump target's command index; name and line are not kept.
 */
package unnamed;

//标签
//Label
public final class Label
{
	//标签在命令串中的指向位置
	public int index;
	public Label(String name, int line, int index)
	{
		this.index = index;
	}
	
}
