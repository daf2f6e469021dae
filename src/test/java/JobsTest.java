/*
 * Plays the jobs on the running MIDlet through key codes, each test leaving it at the menu for the
 * next. Tests run in name order because they share that one MIDlet, and job10 ends it. startGame
 * and choose drive the menu. playToTheEnd uses findPair and moveTo to blast pairs until the score
 * screen asks for a name. count, pixel and whitePixels read the grid and the displayed image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * One test a job of ../shared/jobs.md, played with the keys on the running MIDlet. Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
    private static final MainCanvas canvas = Phone.canvas;

    @Test
    public void job01TitleShowsAboutThreeSecondsThenMenu()
    {
        assertTrue(Phone.firstScreen instanceof TitleScreen);
        assertTrue(Phone.firstScreenMillis >= 3000);
        assertTrue(Phone.screen() instanceof MenuScreen);
    }

    @Test
    public void job02MenuSelectorMovesAndWraps()
    {
        MenuScreen menu = menu();
        Phone.press(-2, -2);
        // -2 moves the selector down and -1 moves it up. From row 2, three presses up give 1, 0
        // and then 4, so there are five rows.
        assertEquals(2, menu.cursorRow);
        Phone.press(-1, -1, -1);
        assertEquals(4, menu.cursorRow);
        Phone.press(-2);
        assertEquals(0, menu.cursorRow);
        // KEY_NUM8 moves down and KEY_NUM2 up: 4 → 0 → 4 → 3 → 4.
        Phone.press(MainCanvas.KEY_NUM8, MainCanvas.KEY_NUM2, MainCanvas.KEY_NUM2);
        assertEquals(4, menu.cursorRow);
        // Leaves the selector at row 0 again.
        Phone.press(-2);
    }

    @Test
    public void job03DifficultyCyclesColoursAndBackground() throws Exception
    {
        // Each choice of row 1 advances the difficulty 1 → 2 → 3 → 1, so the loop ends back at
        // difficulty 1.
        for (int difficulty : new int[] {2, 3, 1})
        {
            choose(1);
            assertEquals(difficulty, canvas.difficulty);
            GameplayScreen game = startGame();
            boolean[] used = new boolean[7];
            int colours = 0;
            for (Cell[] row : game.cells)
            {
                for (Cell cell : row)
                {
                    colours += used[cell.colour] ? 0 : 1;
                    used[cell.colour] = true;
                }
            }
            // Difficulty d uses colours 0 to d + 1, so there are d + 2 distinct values, e.g. 5 at
            // difficulty 3.
            assertEquals(2 + difficulty, colours);
            assertTrue(used[0] && used[1 + difficulty]);
            int background = pixel(Image.createImage("/bknd" + difficulty + ".png"));
            // The pixel at column 1, row 1 of the difficulty's background image must appear at the
            // same point on the display.
            Phone.waitFor(() -> pixel(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()) == background);
            Phone.press(-7);
        }
    }

    @Test
    public void job04PlayMovesCursorAndBlastsAGroup()
    {
        GameplayScreen game = startGame();
        // The grid is 11 by 11. From 0, up and left wrap to 10, and down and right wrap back.
        Phone.press(-1, -3);
        assertEquals(10, game.cursorRow);
        assertEquals(10, game.cursorColumn);
        Phone.press(-2, -4);
        assertEquals(0, game.cursorRow);
        assertEquals(0, game.cursorColumn);

        int[] pair = findPair(game);
        int colour = game.cells[pair[0]][pair[1]].colour;
        int[] before = count(game);
        moveTo(game, pair);
        Phone.press(-5);
        int[] after = count(game);
        // Counts are indexed by colour + 1, so the blasted colour lost at least two cells and no
        // other colour changed.
        assertTrue(before[colour + 1] - after[colour + 1] >= 2);
        for (int c = 1; c < 8; c++)
        {
            if (c != colour + 1)
            {
                assertEquals(before[c], after[c]);
            }
        }
        // The removed cells all show up as empty. This holds only if a new grid starts with no
        // empty cells.
        assertEquals(before[colour + 1] - after[colour + 1], after[0]);
        Phone.press(-7);
    }

    @Test
    public void job05BackKeysGoToMenu()
    {
        startGame();
        Phone.press(-7);
        menu();
        startGame();
        Phone.press(MainCanvas.KEY_NUM0);
        menu();
    }

    @Test
    public void job06GameOverTakesNameAndSavesIt() throws Exception
    {
        // A single stored record of 0 points ranks first, so any cleared board ranks second.
        Phone.write(canvas.difficulty, "AAA,0,0:00;");
        GameplayScreen game = startGame();
        ScoreScreen scores = playToTheEnd(game);
        assertEquals(2, canvas.rank);
        // The score is the number of cells cleared out of 121.
        assertEquals(121 - count(game)[0], canvas.score);
        assertTrue(canvas.timeString.matches("\\d+:\\d\\d"));

        // Starting from "A": forward to B, add a letter "BA", back to "BZ", then confirm.
        Phone.press(-1, -4, -2, -5);
        Phone.waitFor(() -> scores.state == 1);
        String saved = "AAA,0,0:00;BZ," + canvas.score + "," + canvas.timeString + ";";
        assertEquals(saved, Phone.read(canvas.difficulty));
        assertEquals(saved, scores.scoreData.toString());
        Phone.press(-5);
        menu();
    }

    @Test
    public void job06NameBelowTheListScrollsIntoView() throws Exception
    {
        StringBuffer nine = new StringBuffer();
        for (int i = 0; i < 9; i++)
        {
            nine.append("AAA,0,0:00;");
        }
        Phone.write(canvas.difficulty, nine.toString());
        ScoreScreen scores = playToTheEnd(startGame());
        assertEquals(10, canvas.rank);
        // A name longer than the stored ones, so only the new row reaches its last letters.
        Phone.press(-4, -4, -4, -4, -4, -4, -4);
        // Columns of the fifth to seventh letters after "10. ", taking rows to start 6 pixels in.
        // White there means row 10 is drawn on screen.
        int left = 6 + canvas.font.stringWidth("10. AAAA");
        int right = 6 + canvas.font.stringWidth("10. AAAAAAA");
        Image shown = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        Phone.waitFor(() -> whitePixels(shown, left, right) > 0);
        Phone.press(-5);
        Phone.waitFor(() -> scores.state == 1);
        Phone.press(-5);
        menu();
    }

    @Test
    public void job07HighScoresListScrollsWithinBounds()
    {
        StringBuffer ten = new StringBuffer();
        for (int i = 1; i <= 10; i++)
        {
            // P10 gets "1:00", since 10 % 10 is 0.
            ten.append("P").append(i).append(',').append(i).append(",1:0").append(i % 10).append(';');
        }
        Phone.write(canvas.difficulty, ten.toString());
        // The next difficulty in the cycle gets a different record, so the list shown must come
        // from the current difficulty only.
        Phone.write(canvas.difficulty % 3 + 1, "OTHER,1,0:01;");
        choose(2);
        Phone.waitFor(() -> Phone.screen() instanceof ScoreScreen && ((ScoreScreen) Phone.screen()).scrollable);
        ScoreScreen scores = (ScoreScreen) Phone.screen();
        assertEquals(ten.toString(), scores.scoreData.toString());
        scrollWithinBounds(scores, () -> scores.scrollOffset, () -> scores.scrollMin);
        Phone.press(-5);
        menu();
    }

    @Test
    public void job08HelpScrollsWithinBoundsAndLeaves()
    {
        choose(3);
        Phone.waitFor(() -> Phone.screen() instanceof InfoScreen && ((InfoScreen) Phone.screen()).scrollable);
        InfoScreen help = (InfoScreen) Phone.screen();
        scrollWithinBounds(help, () -> help.scrollY, () -> help.minScroll);
        Phone.press(-5);
        menu();
    }

    @Test
    public void job09HiddenGamePausesUntilAKey()
    {
        GameplayScreen game = startGame();
        // Hiding then showing the canvas pauses the game.
        canvas.hideNotify();
        canvas.showNotify();
        assertTrue(MainCanvas.paused);
        Image shown = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // "press any key", white on black
        Phone.waitFor(() -> pixel(shown) == 0 && whitePixels(shown, 0, 176) > 20);
        // The key that ends the pause is also applied: the cursor moves from column 0 to 1.
        Phone.press(-4);
        assertTrue(!MainCanvas.paused);
        assertEquals(1, game.cursorColumn);
        Phone.press(-7);
        menu();
    }

    @Test
    public void job10ExitEndsTheMidlet()
    {
        // Row 4 exits, and the emulator's current MIDlet is no longer the one Phone started.
        choose(4);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    private static MenuScreen menu()
    {
        Phone.waitFor(() -> Phone.screen() instanceof MenuScreen);
        return (MenuScreen) Phone.screen();
    }

    /** Moves the menu selector down to a row and selects it. */
    private static void choose(int row)
    {
        MenuScreen menu = menu();
        // Down presses wrap, so any row is reached from anywhere.
        while (menu.cursorRow != row)
        {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    private static GameplayScreen startGame()
    {
        choose(0);
        // The last cell being set means the grid is filled.
        Phone.waitFor(() -> Phone.screen() instanceof GameplayScreen && ((GameplayScreen) Phone.screen()).cells[10][10] != null);
        return (GameplayScreen) Phone.screen();
    }

    /** Blasts pairs until none is left, then waits for the high scores to take a name. */
    private static ScoreScreen playToTheEnd(GameplayScreen game) throws Exception
    {
        // The clock passes a few hundredths, so no result ties a stored 0:00.
        Thread.sleep(30);
        for (int[] pair = findPair(game); pair != null; pair = findPair(game))
        {
            moveTo(game, pair);
            Phone.press(-5);
        }
        // A name is asked for only when the result ranks within ten, so callers must leave room in
        // the store.
        Phone.waitFor(() -> Phone.screen() instanceof ScoreScreen && ((ScoreScreen) Phone.screen()).nameEntry != null);
        return (ScoreScreen) Phone.screen();
    }

    /** A filled cell with a same-coloured neighbour to its right or below, or null. */
    private static int[] findPair(GameplayScreen game)
    {
        Cell[][] cells = game.cells;
        for (int r = 0; r < 11; r++)
        {
            for (int c = 0; c < 11; c++)
            {
                // Checking right and below finds every adjacent pair once. Empty cells count with
                // colour -1, which never matches a filled cell's colour.
                if (!cells[r][c].empty && ((c < 10 && cells[r][c + 1].colour == cells[r][c].colour)
                        || (r < 10 && cells[r + 1][c].colour == cells[r][c].colour)))
                {
                    return new int[] {r, c};
                }
            }
        }
        return null;
    }

    /** Cells by colour + 1, so empty cells are counted first. */
    private static int[] count(GameplayScreen game)
    {
        int[] counts = new int[8];
        for (Cell[] row : game.cells)
        {
            for (Cell cell : row)
            {
                counts[cell.colour + 1]++;
            }
        }
        return counts;
    }

    private static void moveTo(GameplayScreen game, int[] cell)
    {
        // Moves down and then right only, relying on the wrap to reach any cell.
        while (game.cursorRow != cell[0])
        {
            Phone.press(-2);
        }
        while (game.cursorColumn != cell[1])
        {
            Phone.press(-4);
        }
    }

    private interface Value
    {
        int get();
    }

    /** Down until the list stops at its lowest offset, then up until it stops at the top. */
    private static void scrollWithinBounds(Screen screen, Value offset, Value lowest)
    {
        for (int i = 0; i < 60; i++)
        {
            Phone.press(-2);
            assertTrue(offset.get() >= lowest.get());
            Phone.paint(screen);
        }
        // A negative lowest offset means the content is taller than the screen. Scrolling down
        // drives the offset from 0 towards it.
        assertTrue(lowest.get() < 0);
        assertEquals(lowest.get(), offset.get());
        for (int i = 0; i < 60; i++)
        {
            Phone.press(-1);
            // Scrolling up stops at 0.
            assertTrue(offset.get() <= 0);
        }
        assertEquals(0, offset.get());
    }

    private static int pixel(Image image)
    {
        // Index 177 is column 1 of row 1 in rows 176 pixels wide.
        return Phone.pixels(image)[176 + 1];
    }

    /** The white pixels in the columns from left up to right. */
    private static int whitePixels(Image image, int left, int right)
    {
        int[] pixels = Phone.pixels(image);
        int white = 0;
        for (int i = 0; i < pixels.length; i++)
        {
            // i % 176 is the column. Rows are not limited, and the span includes left but excludes
            // right.
            white += pixels[i] == 0xFFFFFF && i % 176 >= left && i % 176 < right ? 1 : 0;
        }
        return white;
    }
}
