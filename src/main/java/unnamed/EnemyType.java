package unnamed;

//敌人种类
//An enemy type of /EnemyPrate.bin
public final class EnemyType
{
	public int stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8, stat9;
}
