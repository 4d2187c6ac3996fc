package unnamed;

//画面事件
//An event handed to a screen
public final class GameEvent
{
}
