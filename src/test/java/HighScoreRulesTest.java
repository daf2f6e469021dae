/*
 * Checks the high-score rules without key-driven play: the order results rank in, the cap of ten
 * records, the letter editing of NameEntry, and that each difficulty has its own store. The
 * ScoreScreen state is set directly, and then one paint runs the ranking into canvas.rank.
 * Phone.write and Phone.read open and close a ScoreStore on each call, so every check reads the
 * store fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ranking and saving in ScoreScreen, the name entry, and the record store.
 */
public class HighScoreRulesTest
{
    /**
     * Phone starts the MIDlet once, so every test works on the same live canvas.
     */
    private static final MainCanvas canvas = Phone.canvas;

    /** A ScoreScreen taking a finished game's result, after its first paint. */
    private static ScoreScreen finish(int score, int seconds, int hundredths)
    {
        canvas.score = score;
        canvas.seconds = seconds;
        canvas.hundredths = hundredths;
        // Hundredths below ten get a leading zero, as in 3 seconds and 5 hundredths giving "3:05".
        canvas.timeString = seconds + ":" + (hundredths < 10 ? "0" : "") + hundredths;
        ScoreScreen scores = new ScoreScreen(canvas);
        scores.state = 2;
        Phone.paint(scores);
        return scores;
    }

    @Test
    public void fewerPointsFirstThenTheShorterTime()
    {
        // No name is ever confirmed here, so each result is ranked against these same three
        // records.
        Phone.write(canvas.difficulty, "A,10,5:00;B,20,3:00;C,20,6:00;");
        // Each row holds score, seconds, hundredths and the expected rank. 20 at 2:99 comes before
        // B's 3:00, and 20 at 3:05 comes after it. Any 25 lands after all three.
        int[][] results = {{5, 9, 0, 1}, {15, 0, 0, 2}, {20, 2, 99, 2}, {20, 3, 5, 3}, {20, 6, 1, 4}, {25, 0, 0, 4}};
        for (int[] result : results)
        {
            finish(result[0], result[1], result[2]);
            assertEquals(result[3], canvas.rank);
        }
    }

    @Test
    public void tenAtMostAndAResultPastTheTenthTakesNoName()
    {
        StringBuffer ten = new StringBuffer();
        for (int i = 1; i <= 10; i++)
        {
            // Scores run 10 to 100, all at "1:00".
            ten.append("P").append(i).append(',').append(i * 10).append(",1:00;");
        }
        Phone.write(canvas.difficulty, ten.toString());

        ScoreScreen scores = finish(200, 1, 0);
        assertEquals(11, canvas.rank);
        Phone.paint(scores);
        assertNull(scores.nameEntry);
        assertEquals(1, scores.state);
        assertEquals(ten.toString(), Phone.read(canvas.difficulty));

        scores = finish(55, 1, 0);
        assertEquals(6, canvas.rank);
        // Confirming the default name "A" inserts the result after P5 and drops P10.
        scores.handleKey(-5);
        Phone.paint(scores);
        assertEquals(1, scores.state);
        String saved = Phone.read(canvas.difficulty);
        assertEquals(ten.substring(0, ten.indexOf("P6")) + "A,55,1:00;" + ten.substring(ten.indexOf("P6"), ten.indexOf("P10")), saved);
    }

    @Test
    public void nameEntryLettersWrapLeftGoesBackAndConfirmEndsIt()
    {
        NameEntry entry = new NameEntry();
        // A letter steps back from A and wraps to Z, and -1 steps forward. -4 adds a letter and -3
        // removes one.
        entry.handleKey(-2);
        assertEquals("Z", entry.name.toString());
        entry.handleKey(-1);
        entry.handleKey(-1);
        assertEquals("B", entry.name.toString());
        entry.handleKey(-4);
        entry.handleKey(-1);
        assertEquals("BB", entry.name.toString());
        entry.handleKey(-3);
        entry.handleKey(-3);
        assertEquals("B", entry.name.toString());
        for (int i = 0; i < 10; i++)
        {
            entry.handleKey(-4);
        }
        // Names stop at eight letters.
        assertEquals("BAAAAAAA", entry.name.toString());
        assertTrue(!entry.done);
        entry.handleKey(-5);
        assertTrue(entry.done);

        entry = new NameEntry();
        entry.handleKey(5);
        assertTrue(entry.done);
    }

    @Test
    public void eachDifficultyKeepsItsOwnRecordsAcrossCloseAndOpen()
    {
        Phone.write(2, "N,3,0:01;");
        Phone.write(3, "H,4,0:02;");
        assertEquals("N,3,0:01;", Phone.read(2));
        assertEquals("H,4,0:02;", Phone.read(3));
    }
}
