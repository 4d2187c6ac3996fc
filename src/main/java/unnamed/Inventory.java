package unnamed;

/**
 * 物品：各物品的数量，和装备栏（武器、衣服、鞋子、饰品）
 * Item counts (0-13 supplies, 14-35 equipment, 36+ divine weapons) and the equipped items, -1 for none
 */
public interface Inventory
{
	int[] counts = new int[42];

	int[] equipped = { -1, -1, -1, -1 };
}
