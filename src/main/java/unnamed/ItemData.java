package unnamed;

//补给品，/Supply.bin 的一条
//A supply item of /Supply.bin
public final class ItemData
{
	public String name;
	public String description;
	/**
	 * Added to current HP and MP by the shortcut keys, capped at the maximum.
	 */
	public int hpRestore;
	public int mpRestore;
	public int power;
	public int guard;
	public int agility;
	public int vitality;
	public int levelGain;
	public int price;
}
