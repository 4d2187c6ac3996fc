package unnamed;

//画面层
//A screen layer
public final class ScreenLayer
{
}
