/*
 * Runs the game's screen loop on a full-screen canvas. A background thread, started by
 * startThread, swaps the current Screen whenever its state field signals a transition, then forces
 * a repaint on each pass. Key presses are turned into small direction and select codes before they
 * reach the screen. Hide and show events pause gameplay until a key is pressed. Difficulty, score,
 * time and rank are shared fields that the screens read and write, for example to pick the score
 * table and to place the player's row.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable
{
    private Screen screen;
    /**
     * One-based, from 1 to 3; difficultyNames is indexed at difficulty - 1, and cycleDifficulty
     * moves it along.
     */
    public int difficulty;
    private String[] difficultyNames =
    {
        "Easy", "Normal", "Hard"
    };
    public CapjongMidlet midlet;

    public final String getDifficultyName()
    {
        return difficultyNames[(this.difficulty - 1)];
    }
    public Command exitCommand = new Command("Exit", Command.EXIT, 2);

    public final void cycleDifficulty()
    {
        this.difficulty++;
        // Wraps past the last name, so 3 becomes 1 instead of indexing beyond the array.
        if(this.difficulty > difficultyNames.length)
        {
            this.difficulty = 1;
        }
    }
    public int score;
    public String timeString;
    public long seconds;
    public long hundredths;
    /**
     * One-based table position of the latest result; -1 while no result is being placed, which
     * matches no drawn row.
     */
    public int rank;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Random random;

    public final int nextRandomIndex()
    {
        // The bound grows with difficulty: 3 on Easy, 4 on Normal, 5 on Hard.
        int bound = 3 + (this.difficulty - 1);
        int rnd = random.nextInt();
        rnd = rnd % bound;
        // Java's remainder keeps the sign of the dividend, so abs folds negatives into range; for
        // example -7 % 3 is -1, which gives 1.
        return Math.abs(rnd);
    }
    
    public final int nextRandom(int bound)
    {
        int rnd = random.nextInt();
        rnd = rnd % bound;
        return Math.abs(rnd);
    }
    
    public static Graphics currentGraphics;
    /**
     * Static and only set while gameplay is showing; paint draws the pause overlay while it is
     * true.
     */
    public static boolean paused = false;
    public static boolean wasHidden = false;

    public MainCanvas(CapjongMidlet midlet)
    {
        this.midlet = midlet;
        random = new Random();
        screen = new TitleScreen();
        difficulty = 1;
        score = 0;
        timeString = "";
        rank = -1;
    }

    public final void run()
    {
        // Loops with no sleep. Each pass checks the transitions below in order and then repaints,
        // so each screen's draw runs between checks.
        while (true)
        {
            // State -1 marks a finished screen, and the instanceof tests pick the next one: the
            // title leads to the menu, the menu to gameplay, and the other screens back to the
            // menu.
            if (screen.state == -1 && screen instanceof TitleScreen)
            {
                // Cleared so that a score table opened from the menu highlights no row.
                rank = -1;
                screen = new MenuScreen(this);
            }
            if (screen.state == -1 && screen instanceof MenuScreen)
            {
                rank = -1;
                screen = new GameplayScreen(this);
            }
            if (screen.state == -1 && screen instanceof GameplayScreen)
            {
                screen = new MenuScreen(this);
            }
            if (screen.state == -1 && screen instanceof ScoreScreen)
            {
                screen = new MenuScreen(this);
            }
            if (screen.state == -1 && screen instanceof InfoScreen)
            {
                screen = new MenuScreen(this);
            }
            // State 3 from any screen opens the table read-only, in state 1.
            if ((screen.state == 3)) // show the high scores screen
            {
                screen = new ScoreScreen(this);
                screen.state = 1;
            }
            // State 2 from gameplay opens the table in name-entry mode, where ScoreScreen works
            // out the rank.
            if ((screen.state == 2) && screen instanceof GameplayScreen) // show the high scores screen with name entry after a game
            {
                screen = new ScoreScreen(this);
                screen.state = 2;
            }
            if (screen.state == 4)
            {
                screen = new InfoScreen();
                screen.state = 1;
            }
            this.repaint(); // repaint screen
            // serviceRepaints waits until paint has run, so state changes made during draw are
            // seen on the next pass.
            this.serviceRepaints(); // service repaints
        }
    }

    public final void paint(Graphics g)
    {
        int w = this.getWidth();
        int h = this.getHeight();

        currentGraphics = g;
        // Drawn instead of the screen until a key press clears paused.
        if (paused)
        {
            int tempColor = currentGraphics.getColor();

            currentGraphics.setColor(0);
            currentGraphics.fillRect(0, 0, w, h);
            currentGraphics.setColor(0xFFFFFF);

            currentGraphics.drawString("press any key", 64, 75, Graphics.HCENTER | Graphics.TOP);

            currentGraphics.setColor(tempColor);

        }
        else
        {
            g.setFont(font);

            g.setColor(0x0000FF);
            screen.draw(g);

            g.setColor(0x0000FF);
            g.fillRect(-2, -2, 0, 0);

            g.setColor(0xFF00FF);
        }
    }

    // key pressed handler; screens get 0 (soft key), 1 (up), 2 (down), 3 (left), 4 (right) or 5 (select)
    public final void keyPressed(int keyCode)
    {
        // During gameplay any key first clears the pause, and that same key is still delivered
        // below.
        resumeGame();

        // This soft key always means select, even during name entry.
        if (keyCode == -6) // soft key
        {
            screen.handleKey(5);
        }
        else if (screen instanceof ScoreScreen && screen.state == 2)
        {
            // name entry receives the raw key code
            screen.handleKey(keyCode);
        }
        else
        {
            // Navigation keys and number keys map to the same codes: 2, 4, 6 and 8 act as up,
            // left, right and down, 5 as select, and 0 like the other soft key. Keys not listed
            // are ignored.
            switch (keyCode)
            {
                case -7: // soft key
                    screen.handleKey(0);
                    break;

                case -5: // center button
                    screen.handleKey(5);
                    break;

                case -4:
                    screen.handleKey(4);
                    break;

                case -3:
                    screen.handleKey(3);
                    break;

                case -2:
                    screen.handleKey(2);
                    break;

                case -1:
                    screen.handleKey(1);
                    break;

                case KEY_NUM0:
                    screen.handleKey(0);
                    break;

                case KEY_NUM2:
                    screen.handleKey(1);
                    break;

                case KEY_NUM4:
                    screen.handleKey(3);
                    break;

                case KEY_NUM5:
                    screen.handleKey(5);
                    break;

                case KEY_NUM6:
                    screen.handleKey(4);
                    break;

                case KEY_NUM8:
                    screen.handleKey(2);
                    break;

                default:
                    break;
            }
        }
        repaint();
    }

    private void pauseGame()
    {
        // Only gameplay can be paused; other screens ignore visibility changes.
        if (!((screen instanceof GameplayScreen)))
        {
            return;
        }

        if (paused)
        {
            return;
        }

        paused = true;

        if (currentGraphics == null)
        {
            return;
        }
    }

    private void resumeGame()
    {
        if (!((screen instanceof GameplayScreen)))
        {
            return;
        }

        paused = false;
    }

    public final void hideNotify()
    {
        wasHidden = true;
        pauseGame();
    }

    public final void showNotify()
    {
        // Showing the canvas pauses too, so a game that comes back into view waits for a key
        // press.
        pauseGame();
    }

    public final void keyRepeated(int keyCode)
    {
        // Repeats are passed on only when the device reports repeat support, and they act as fresh
        // presses.
        if (hasRepeatEvents())
        {
            keyPressed(keyCode);
        }
    }

    public final void startThread()
    {
        Thread t;
        // run never returns, so one call keeps the loop going for the whole session.
        t = new Thread(this);
        t.start();
    }
}
