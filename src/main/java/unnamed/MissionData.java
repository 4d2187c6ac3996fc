package unnamed;

//任务，/MissionGuild.bin 的一条
//A mission of /MissionGuild.bin
public final class MissionData
{
	public String name;
	public String description;
}
