package unnamed;

//画面栈中的物品画面
//The item screen kept on MainGame's screen stack
public final class ItemScreen
{
	public ItemScreen(MainGame game)
	{
	}
}
