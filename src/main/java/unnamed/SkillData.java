package unnamed;

import java.io.DataInputStream;

/**
 * 技能表：/Skill.bin，格式同其它数据表
 * The skill table /Skill.bin: int N, N bytes, int M, then M times { int id, UTF name, UTF description, int cost }
 */
public final class SkillData
{
	public static SkillData[] skills;

	public String name;
	public String description;
	//升一级的单价，乘以目标等级
	//Upgrade price per level
	public int cost;

	public static void load()
	{
		try
		{
			DataInputStream in = GameUtil.openStream("/Skill.bin");
			in.skipBytes(in.readInt());
			skills = new SkillData[in.readInt()];
			for (int i = 0; i < skills.length; i++)
			{
				SkillData s = new SkillData();
				in.readInt();
				s.name = in.readUTF();
				s.description = in.readUTF();
				s.cost = in.readInt();
				skills[i] = s;
			}
			in.close();
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
}
