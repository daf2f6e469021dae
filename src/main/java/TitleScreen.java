/*
 * Shows the title image as a timed splash screen and then sets state to -1, which makes the main
 * loop move on to the menu; keys are ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Screen
{
    private long elapsedTime;
    private long startTime;

    public TitleScreen()
    {
        if (image == null)
        {
            try
            {
                // If loading fails, the title stays blank for its three seconds.
                image = Image.createImage(resourcePath + "/title.png");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        elapsedTime = 0;
        startTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g)
    {
        if (image != null)
        {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        // Uses integer division: 2999 ms gives 2 and keeps waiting, while 3000 ms gives 3 and ends
        // the screen.
        if (elapsedTime / 1000 > 2) {
            state = -1;
        }
    }

    public final void handleKey(int keyCode)
    {
    }
}
