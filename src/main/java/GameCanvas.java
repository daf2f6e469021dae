import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A subclass of {@link javax.microedition.lcdui.Canvas} that displays and
 * controls the game itself.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * An object that will be used to generate random numbers.
	 */
	public Random random;
	
	/**
	 * The {@link BaseScreen} that is to be drawn on the screen.
	 */
	private BaseScreen state;
	
	/**
	 * The difficulty of the game.
	 */
	public int difficulty;
	
	/**
	 * A {@link String} for each of the difficulty levels.
	 */
	private String[] difficultyNames = { "Easy", "Normal", "Hard" };
	
	/**
	 * A reference to the current, enclosing {@link CapjongMidlet} object for
	 * cleaner access.
	 */
	public CapjongMidlet midlet;
	
	/**
	 * A {@link Command} that will leave the game.
	 */
	public Command exitCommand = new Command("Exit", Command.EXIT, 2);
	
	/**
	 * The user's current score.
	 */
	public int score;
	
	/**
	 * The text shown and stored in the time column of the high scores.
	 */
	public String timeString;
	
	/**
	 * The number of seconds that the user has been playing.
	 */
	public long seconds;
	
	/**
	 * The number of hundredths of seconds that the user has been playing.
	 */
	public long hundredths;
	
	/**
	 * The user's current rank among the high scores.
	 */
	public int rank;
	
	/**
	 * The {@link Font} that will be used for all of the text on the screen.
	 */
	public Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	
	/**
	 * Creates a new {@link GameCanvas} with a given parent.
	 * 
	 * @param Midlet A {@link CapjongMidlet} object that is the current,
	 *               enclosing instance of the game.
	 */
	public GameCanvas( CapjongMidlet Midlet )
	{
		// Screens read and change this canvas's public fields (difficulty, score, rank,
		// timeString) through this reference.
		this.midlet = Midlet;
		
		// Full-screen mode is requested before any screen exists, so every screen draws on the
		// whole display.
		setFullScreenMode( true );

		this.random = new Random();
		this.state = new SplashState();
		
		// Difficulty is 1-based and stays within 1..difficultyNames.length, because
		// getDifficultyName indexes with difficulty - 1.
		this.difficulty = 1;
		this.score = 0;
		this.timeString = "";
		// A rank of -1 means the player has no place in the high scores yet.
		this.rank = -1;
	}
	
	/**
	 * Returns the name of the current difficulty level.
	 * 
	 * @return A {@link String} with the name of the current difficulty level.
	 */
	public final String getDifficultyName()
	{
		return this.difficultyNames[this.difficulty - 1];
	}
	
	/**
	 * Cycles that current difficulty level, wrapping at the maximum value.
	 */
	public final void cycleDifficulty()
	{
		// Cycles 1, 2, 3, then back to 1, matching the three names.
		this.difficulty++;

		if ( this.difficulty > this.difficultyNames.length )
		{
			this.difficulty = 1;
		}
	}
	
	/**
	 * Gets a random number, based on the current difficulty level.
	 * 
	 * @return A random {@link int} based on the current difficulty level.
	 */
	public final int randomDifficultyIndex()
	{
		// The modulus grows with difficulty: Easy gives 0..2, Normal 0..3 and Hard 0..4. Math.abs
		// folds the negative remainders of nextInt() into that range.
		return Math.abs( this.random.nextInt() % ( 3 + ( this.difficulty - 1 ) ) );
	}

	/**
	 * Gets a random number that is less than some maximum value.
	 * 
	 * @param theMax The upper bound, exclusive.
	 * @return A random {@link int}, from 0 up to but not including theMax.
	 */
	public final int randomBelow( int theMax )
	{
		// theMax must not be zero, or the remainder throws ArithmeticException. A negative theMax
		// acts like its absolute value.
		return Math.abs( this.random.nextInt() % theMax );
	}
	
	/**
	 * Game loop iteration. This uses the {@link BaseScreen} instances to switch
	 * the internal state of the game as needed.
	 */
	public final void run()
	{
		// The loop never ends and runs on the thread from startThread. A screen reports completion
		// with state -1, or asks for high scores (3), new-score entry (2, from GameScreen only) or
		// help (4). The checks run in order, so a screen created by one check can still be tested
		// by a later one in the same pass.
		while ( true )
		{
			// Handle: Splash Screen have completed: 
			if ( this.state.state == -1 && this.state instanceof SplashState )
			{
				// Entering the menu from the splash, or a new game from the menu, clears the
				// previous rank. Returning from a game keeps it.
				this.rank = -1;
				this.state = new MenuScreen( this );
			}

			// Handle: Menu Screen has completed: 
			if ( this.state.state == -1 && this.state instanceof MenuScreen )
			{
				this.rank = -1;
				this.state = new GameScreen( this );
			}
			
			// Handle: Game Screen has completed: 
			if ( this.state.state == -1 && this.state instanceof GameScreen )
			{
				this.state = new MenuScreen( this );
			}
			
			if ( this.state.state == -1 && this.state instanceof HighScoresState )
			{
				this.state = new MenuScreen( this );				
			}
			
			if ( this.state.state == -1 && this.state instanceof HelpScreen )
			{
				this.state = new MenuScreen( this );				
			}
			
			if ( this.state.state == 3 )
			{
				this.state = new HighScoresState( this );
				
				// In state 1 the high scores are only browsed. State 2 below starts name entry for
				// the finished game's score.
				this.state.state = 1;
			}

			if ( this.state.state == 2 && this.state instanceof GameScreen )
			{
				this.state = new HighScoresState( this );

				this.state.state = 2;
			}
			
			if ( this.state.state == 4 )
			{
				this.state = new HelpScreen();
				
				this.state.state = 1;
			}
			
			// serviceRepaints blocks until paint has run, so every pass draws one frame. Screens
			// advance their timers and loading inside paint.
			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * Draws the current {@link BaseScreen} instance to the provided
	 * {@link Graphics} context.
	 * 
	 * @param offscreen A {@link Graphics} context to be used when drawing.
	 */
	public final void paint( Graphics offscreen )
	{
		// The font is set on every call so that no font is assumed to carry over between frames.
		offscreen.setFont( this.font );
		offscreen.setColor( 0x0000FF );

		// Draw the current screen:
		this.state.paint( offscreen );
		
		offscreen.setColor( 0x0000FF );
		offscreen.fillRect( -2, -2, 0, 0 );
		offscreen.setColor( 0xFF, 0x00, 0xFF );
	}
		
	/**
	 * Handles any key or direction button presses. This simply turns certain
	 * events into numbers that the {@link BaseScreen} instances can understand,
	 * and passes the numbers to the current screen.
	 * 
	 * @param keyCode An {@link int} that represents a key press.
	 */
	public final void keyPressed( int keyCode )
	{
		// Key -6 always becomes select (5), even during name entry. In high-scores state 2, every
		// other raw key code goes to the screen untranslated.
		if ( keyCode == -6 )
		{
			this.state.handleInput( 5 );
		}
		else if ( ( this.state instanceof HighScoresState ) && this.state.state == 2 )
		{
			// Let the HighScoresState handle all Key input.
			this.state.handleInput( keyCode );
		}
		else // Some other menu or game..
		{ 
			// Map raw key codes and number keys onto virtual buttons:
			switch ( keyCode )
			{
				// Virtual buttons are 1 up, 2 down and 5 select. The keypad's 2 and 8 give up and
				// down, 5 gives select, and 4 and 6 give buttons 3 and 4. Unlisted codes are
				// ignored.
				case -7:                      this.state.handleInput( 0 ); break;

				case -5:                      this.state.handleInput( 5 ); break;

				case -4:                      this.state.handleInput( 4 ); break;

				case -3:                      this.state.handleInput( 3 ); break;

				case -2:                      this.state.handleInput( 2 ); break;

				case -1:                      this.state.handleInput( 1 ); break;

				case KEY_NUM0:                this.state.handleInput( 0 ); break;
				case KEY_NUM2:                this.state.handleInput( 1 ); break;
				case KEY_NUM4:                this.state.handleInput( 3 ); break;
				case KEY_NUM5:                this.state.handleInput( 5 ); break;
				case KEY_NUM6:                this.state.handleInput( 4 ); break;
				case KEY_NUM8:                this.state.handleInput( 2 ); break;
			}
		}
		
		// Repaints after every key so the change shows without waiting for the loop.
		repaint();
	}
	
	/**
	 * Passes a held key on to {@link #keyPressed(int)} when the device
	 * supports repeat events.
	 * 
	 * @param keyCode An {@link int} that represents a key press.
	 */
	public final void keyRepeated( int keyCode )
	{
		// A held key repeats the press only when the device reports repeat events.
		if ( hasRepeatEvents() == true )
		{
			keyPressed( keyCode );
		}
	}
	
	public final void hideNotify()
	{
	}
	
	public final void showNotify()
	{
	}
	
	/**
	 * Starts the game loop on a new thread.
	 */
	public final void startThread()
	{
		// Each call starts another game loop on this canvas, so call it once.
		Thread t = new Thread( this );

		t.start();
	}
}
