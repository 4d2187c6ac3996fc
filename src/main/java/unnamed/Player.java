package unnamed;

/**
 * 主角：等级、生命、法力和各项属性
 * The player: level, HP and MP as {current, max}, and the stats the menu shows
 */
public final class Player extends GameCharacter
{
	public int level = 1;
	public int[] hp = { 100, 100 };
	public int[] mp = { 50, 50 };
	public int power = 10;
	public int guard = 10;
	public int agility = 10;
	public int vitality = 10;
	public int spirit = 10;
	public int luck = 10;
	public int attackStat;
	public int critStat;
	public int defenseStat;
	public int dodgeStat;
	public int weapon;
	public boolean dead;
	//镜头抖动表：每行是一串 (dx, dy)
	//Camera shake table: each row is a run of (dx, dy) pairs
	public int[][] offsetTable = { { 0, 2, 0, -4, 0, 2 }, { 2, 0, -4, 0, 2, 0 } };

	public Player()
	{
		id = 0;
		name = "Ki\u1ebfm Th\u1ea7n";
		playerControlled = true;
		// Maxima are set before the bars are filled: at level 1, vitality 10 gives 80+20+100 = 200
		// HP, and spirit 10 gives 40+10+50 = 100 MP.
		recalculate();
		hp[0] = hp[1];
		mp[0] = mp[1];
	}

	//由属性算出上限和战斗数值
	//Derives the maxima and the fight figures from the stats
	public final void recalculate()
	{
		hp[1] = 80 + level * 20 + vitality * 10;
		mp[1] = 40 + level * 10 + spirit * 5;
		// When a maximum drops, the current value is clipped to it.
		if (hp[0] > hp[1]) hp[0] = hp[1];
		if (mp[0] > mp[1]) mp[0] = mp[1];
		// Skill levels 0-3 feed attack, crit, defence and dodge. Power 10 at level 1 with no skill
		// gives attack 23.
		attackStat = power * 2 + level * 3 + GameState.skillLevels[0] * 10;
		critStat = luck / 2 + GameState.skillLevels[1] * 2;
		defenseStat = guard * 2 + level * 2 + GameState.skillLevels[2] * 10;
		dodgeStat = agility / 2 + GameState.skillLevels[3] * 2;
	}

	//补满生命和法力
	//Refills HP and MP
	public final void refreshStats()
	{
		hp[0] = hp[1];
		mp[0] = mp[1];
	}

	public final void refreshEquipment()
	{
		weapon = GameState.weaponIndex;
		recalculate();
	}

	//装备神兵的赠礼：补满生命和法力
	//The divine weapon's gift: HP and MP refilled
	public final void applyGift()
	{
		refreshStats();
	}

	//技能升级：前四个技能加力量系，后四个加精神系
	//Skill upgrades: the first four raise power and guard, the last four spirit and luck
	public final void upgradeFirstGroup(int skill)
	{
		power += 2;
		guard += 2;
		recalculate();
	}

	public final void upgradeSecondGroup(int skill)
	{
		spirit += 2;
		luck += 2;
		recalculate();
	}

	//升到下一级所需经验
	//Experience needed for the next level
	public final int getNextLevelExperience()
	{
		// Level 1 needs 100, level 5 needs 340.
		return level * level * 10 + 90;
	}

	public final int getMaxHp()
	{
		return hp[1];
	}

	public final int getMaxMp()
	{
		return mp[1];
	}

	public final void setAction(byte a)
	{
		if (sprite != null) sprite.setAction(a, -1);
	}

	//存档用的属性表
	//The stats a save keeps
	public final int[] stats()
	{
		// Nine values. Their order must match the indices in setStats.
		return new int[] { level, hp[0], mp[0], power, guard, agility, vitality, spirit, luck };
	}

	public final void setStats(int[] s)
	{
		level = s[0];
		power = s[3];
		guard = s[4];
		agility = s[5];
		vitality = s[6];
		spirit = s[7];
		luck = s[8];
		// Maxima are rebuilt first, then the saved current HP and MP are set as they were.
		recalculate();
		hp[0] = s[1];
		mp[0] = s[2];
	}
}
