package unnamed;

/**
 * 对话框和读档
 * Message boxes and opening a save slot
 */
public final class DialogManager
{
	//队列中最后一个消息的结束时间
	//When the last queued message ends
	private static long queueEnd;

	//把消息排进队列，一个接一个显示
	//Queues a message; queued messages show one after another
	public static void show(String text, boolean waitsForKey)
	{
		MessageBox box = new MessageBox(text, waitsForKey);
		long now = System.currentTimeMillis();
		box.startTime = GameState.messageQueue.size() > 0 || GameState.messageShowing ? Math.max(now, queueEnd) : now;
		queueEnd = box.startTime + box.duration;
		GameState.messageQueue.addElement(box);
	}

	//读取存档并在存档的地图和位置打开游戏世界
	//Restores a slot and opens the world at its map and position
	public static void openSlot(MainGame game, int slot)
	{
		int[] position = new int[2];
		String mapName = GameUtil.loadGame(slot, position);
		if (mapName == null)
		{
			show("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u", true);
			return;
		}
		//存档里音乐是关的：停下标题画面的音乐
		//The save has the music off: the title's music stops
		if (!GameState.musicEnabled)
		{
			game.pauseSound();
		}
		game.battleScreen.load(mapName, position[0], position[1]);
		game.setGameState(game.battleScreen, -1, false, true, true);
	}
}
