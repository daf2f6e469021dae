import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that MainCanvas draws and sends keys to. Screens set state -1 to leave, 2 when a game
 * ends, 3 for the high scores and 4 for help.
 */
public abstract class Screen
{
    public int state = 1;
    public Image image;
    public Image frameUp;
    public Image frameDown;
    public String resourcePath = "";
    public MainCanvas mainCanvas;
    public int borderWidth = 4;
    public int scrollOffset = 0;
    public int scrollMin = 0;
    public boolean scrollable = false;

    public abstract void draw(Graphics g);

    public abstract void handleKey(int keyCode);
}
