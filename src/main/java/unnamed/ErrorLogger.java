/*
 * Prints the exception with an ERROR prefix, then its stack trace.
 */
package unnamed;

//错误日志
//Error logger
public final class ErrorLogger
{
	public static void log(Exception e)
	{
		System.out.println("ERROR: " + e);
		e.printStackTrace();
	}
}
