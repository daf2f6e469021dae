import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator, with no window, and drives its MainCanvas with the
 * key codes a phone sends.
 */
public final class Phone
{
    public static final MIDlet midlet;
    public static final MainCanvas canvas;
    /** The first screen the canvas showed, and how long after the start the menu came. */
    public static final Screen firstScreen;
    public static final long firstScreenMillis;

    static
    {
        long start = System.currentTimeMillis();
        Headless.main(new String[] {"--appclassloader", "system", "CapjongMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof MainCanvas);
        canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        firstScreen = screen();
        waitFor(() -> screen() instanceof MenuScreen);
        firstScreenMillis = System.currentTimeMillis() - start;
    }

    /** The screen the canvas shows now. */
    public static Screen screen()
    {
        try
        {
            Field f = MainCanvas.class.getDeclaredField("screen");
            f.setAccessible(true);
            return (Screen) f.get(canvas);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    public static void press(int... keyCodes)
    {
        for (int keyCode : keyCodes)
        {
            canvas.keyPressed(keyCode);
        }
    }

    public interface Condition
    {
        boolean holds();
    }

    public static void waitFor(Condition condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Paints a screen the way MainCanvas does, into an image of the phone's size. */
    public static Image paint(Screen screen)
    {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setFont(canvas.font);
        screen.draw(g);
        return image;
    }

    /** The colours (RGB, no alpha) of a phone-sized image, row by row. */
    public static int[] pixels(Image image)
    {
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < rgb.length; i++)
        {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** Replaces the records of a difficulty's store. */
    public static void write(int difficulty, String records)
    {
        ScoreStore store = new ScoreStore();
        store.openStore(difficulty);
        store.clearRecords();
        store.writeRecord(records);
        try
        {
            store.closeStore();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public static String read(int difficulty)
    {
        ScoreStore store = new ScoreStore();
        store.openStore(difficulty);
        String records = store.readAllRecords().toString();
        try
        {
            store.closeStore();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        return records;
    }
}
