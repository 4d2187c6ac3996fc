package unnamed;

//装备，/Equipment.bin 的一条
//An equipment item of /Equipment.bin
public final class EquipData
{
	public String name;
	public String description;
	public int tier;
	public int rarity;
	public int price;
	public int requirement;
	public int power;
	public int agility;
	public int vitality;
	public int spirit;
	public int luck;
}
