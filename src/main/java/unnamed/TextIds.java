package unnamed;

//脚本文字用的变量名；[2] 存放选择框和列表框的选择
//Variable names of script text; [2] holds the choice or list selection
public final class TextIds
{
	public static String[] keys = { "speaker", "text", "select" };
}
