package unnamed;

import java.util.Vector;

/**
 * 状态栏数据：脚本切换的面板页、选中的条目、叠加层和神兵标记
 * HUD data the scripts switch: panel tab and page, the selected entry, the overlay sprite and the weapon mark
 */
public final class PlayerData
{
	//状态栏服务的画面
	//Screens the HUD serves
	public Vector screens = new Vector();
	//状态栏精灵，第21层是脚本叠加层
	//HUD sprite; layer 21 is the script overlay
	public Sprite menu;
	public int tab = 1;
	public int page;
	public int selected;
	//条目改变后为 1
	//1 when the entries changed since the HUD last drew them
	public int dirty;
	//状态栏显示的武器物品，-1 为无
	//The weapon item the HUD marks, -1 for none
	public int weaponMark = -1;
	//地格标志 0-3 对应的状态栏标记
	//HUD marks of tile flags 0-3
	public boolean[] marks = new boolean[4];

	public PlayerData(MainGame game)
	{
	}

	public final void selectTab(int t)
	{
		tab = t;
		// Any change sets dirty so the HUD redraws.
		dirty = 1;
	}

	public final void setPage(int p)
	{
		page = p;
		dirty = 1;
	}

	public final void refresh()
	{
		// A negative selection becomes 0.
		if (selected < 0) selected = 0;
		dirty = 1;
	}

	public final void refreshWeaponMark()
	{
		weaponMark = markedWeapon();
	}

	public final void applyFlag(int flag)
	{
		// flag must be 0-3, the length of marks.
		marks[flag] = GameState.tileFlags[flag] != 0;
		dirty = 1;
	}

	public final int markedWeapon()
	{
		// The mark is equipment slot 0, and -1 when it is empty.
		return Inventory.equipped[0];
	}
}
