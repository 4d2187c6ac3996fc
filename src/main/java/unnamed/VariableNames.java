package unnamed;

//特殊变量名，按序号对应 Variable 的特殊功能
//Names of the special variables, by Variable's slot number
public final class VariableNames
{
	public static String[] names = { "self", "target", "select", "zero", "count", "level" };
}
