/*
 * Checks the GameplayScreen board rules on a board the test lays out itself. The constructor
 * paints once so that the cells exist, then overwrites every cell with the pairless pattern. Each
 * test moves the cursor and presses select through handleInput(5), then compares colour grids that
 * were read before and after. The last test paints, blasts the only pair, paints again, and reads
 * the returned images at pixel level, assuming a board 176 pixels wide with 16-pixel cells.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules of the game board, on a GameplayScreen of the running canvas with a board laid out
 * by the test: colour (row + 2 * column) % 3 has no pairs.
 */
public class BoardRulesTest
{
    private final GameplayScreen game = new GameplayScreen(Phone.canvas);

    public BoardRulesTest()
    {
        Phone.paint(game);
        for (int r = 0; r < 11; r++)
        {
            for (int c = 0; c < 11; c++)
            {
                // Horizontal neighbours differ by 2 mod 3 and vertical neighbours by 1, so no two
                // adjacent cells match. Colours 3 and 4 never occur here, so the tests use them to
                // make groups of their own.
                game.cells[r][c].setColour((r + 2 * c) % 3);
            }
        }
    }

    private int[][] colours()
    {
        int[][] colours = new int[11][11];
        for (int r = 0; r < 11; r++)
        {
            for (int c = 0; c < 11; c++)
            {
                colours[r][c] = game.cells[r][c].colour;
            }
        }
        return colours;
    }

    private void select(int row, int column)
    {
        // Only the row and column are set; blasting reads just these, and the pixel cursor fields
        // are left alone.
        game.cursorRow = row;
        game.cursorColumn = column;
        game.handleInput(5);
    }

    @Test
    public void aSingleBlockDoesNotBlast()
    {
        int[][] before = colours();
        select(5, 5);
        assertArrayEquals(before, colours());
    }

    @Test
    public void theWholeGroupGoesAndTheBlocksAboveFall()
    {
        game.cells[3][4].setColour(3);
        game.cells[4][4].setColour(3);
        game.cells[4][5].setColour(3);
        // A lone colour-3 cell away from the L-shaped group, to show the fill stops at the group's
        // edge.
        game.cells[8][8].setColour(3);
        int[][] expected = colours();
        // Column 4 loses rows 3 and 4, so rows 0..2 fall two; column 5 loses row 4, so rows 0..3
        // fall one. Emptied tops read -1, and row 10 stays filled, so no column shifts.
        for (int r = 4; r >= 0; r--)
        {
            expected[r][4] = r >= 2 ? expected[r - 2][4] : -1;
            expected[r][5] = r >= 1 ? expected[r - 1][5] : -1;
        }
        select(4, 4);
        assertArrayEquals(expected, colours());
        assertEquals(3, game.cells[8][8].colour);
    }

    @Test
    public void emptiedColumnsCloseTowardTheMiddle()
    {
        for (int r = 0; r < 11; r++)
        {
            game.cells[r][2].setColour(3);
            game.cells[r][8].setColour(4);
        }
        int[][] before = colours();
        select(0, 2);
        select(0, 8);
        int[][] after = colours();
        for (int r = 0; r < 11; r++)
        {
            int[] row = before[r];
            // The emptied column 2 pulls columns 0 and 1 right by one, and the emptied column 8
            // pulls columns 9 and 10 left by one, leaving both outer columns empty.
            assertArrayEquals(new int[] {-1, row[0], row[1], row[3], row[4], row[5], row[6], row[7], row[9], row[10], -1}, after[r]);
        }
    }

    @Test
    public void theGameEndsWhenNoNeighboursPairAndHandsOverPointsAndTime()
    {
        // The board's only pair; blasting it leaves 121 - 2 = 119 points.
        game.cells[9][0].setColour(3);
        game.cells[10][0].setColour(3);
        Image playing = Phone.paint(game);
        assertEquals(1, game.state);

        select(9, 0);
        Image ended = Phone.paint(game);
        assertEquals(2, game.state);
        assertEquals(119, Phone.canvas.score);
        String hundredths = Phone.canvas.hundredths < 10 ? "0" + Phone.canvas.hundredths : "" + Phone.canvas.hundredths;
        assertEquals(Phone.canvas.seconds + ":" + hundredths, Phone.canvas.timeString);

        // The particles of the blasted blocks (colour 3) start at the corners of rows 9 and 10.
        int[] rgb = Phone.pixels(ended);
        int board = 0;
        // Walks down the rightmost pixel column to the first status-bar pixel, then steps back 11
        // rows of 16 pixels to reach the board's top.
        while (rgb[board * 176 + 175] != 0x8C0000)
        {
            board++;
        }
        board -= 11 * 16;
        int particles = 0;
        for (int i = 0; i < rgb.length; i++)
        {
            // Particle's colour for frame 3.
            if (rgb[i] == 0xE0D020)
            {
                particles++;
                assertTrue(i / 176 >= board + 9 * 16 && i / 176 < board + 11 * 16);
            }
        }
        assertTrue(particles > 0);

        // The status text is drawn from x = 2.
        int noMorePairs = 2 + game.font.stringWidth("NO MORE PAIRS!");
        assertTrue(statusTextEnd(playing) > noMorePairs + 10);
        assertTrue(Math.abs(statusTextEnd(ended) - noMorePairs) <= 2);
    }

    /** The right end of the light text on the status line below the board. */
    private static int statusTextEnd(Image image)
    {
        int[] rgb = Phone.pixels(image);
        int end = 0;
        // Skips the first 176 pixel rows.
        for (int i = 176 * 176; i < rgb.length; i++)
        {
            if (rgb[i] == 0xFFF0EB)
            {
                end = Math.max(end, i % 176 + 1);
            }
        }
        return end;
    }
}
