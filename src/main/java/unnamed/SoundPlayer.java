/*
 * Wraps one MMAPI player for a MIDI resource: realized, given its loop count and prefetched on
 * construction. Any failure is logged and leaves player null.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//音乐播放：资源中的 MIDI 文件，循环播放
//Music: a MIDI resource played through MMAPI, looping
public final class SoundPlayer
{
	public Player player;

	public SoundPlayer(String path, int loops, int unused)
	{
		try
		{
			// A path such as "theme.mid" becomes "/theme.mid", so it resolves from the resource
			// root.
			player = Manager.createPlayer(GameUtil.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path),
					"audio/midi");
			player.realize();
			player.setLoopCount(loops);
			player.prefetch();
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
			player = null;
		}
	}

	public final void stop()
	{
		try
		{
			// Only a started player is stopped; a null player is skipped.
			if (player != null && player.getState() == Player.STARTED) player.stop();
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
}
