import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the title image for three seconds, then reports completion with state -1.
 */
public final class SplashState extends BaseScreen
{
	/**
	 * The number of milli-seconds (1/1000th of a seconds) the splash screen has
	 * been visible for.
	 */
	private long elapsedMillis;
	
	/**
	 * The time, in milli-seconds, at which the splash screen was created.
	 */
	private long startMillis;

	/**
	 * Creates a new {@link SplashState} object displays the games 'Splash
	 * Screen'.
	 */
	public SplashState()
	{
		super();
		
		// Load the background if needed:
		if ( super.background == null )
		{
			try
			{
				super.background = Image.createImage( super.resourcePath + "/title.png" );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		this.elapsedMillis = 0;
		// Timing starts after the image load, so load time does not shorten the display.
		this.startMillis = System.currentTimeMillis();
	}
	
	/**
	 * Draws the splash screen. This screen shows nothing but a background
	 * image for about three seconds.
	 */
	public final void paint( Graphics offscreen )
	{
		if ( super.background != null )
		{
			offscreen.drawImage( super.background, 0, 0, Graphics.TOP|Graphics.LEFT );
		}

		this.elapsedMillis = ( System.currentTimeMillis() - this.startMillis );
		
		// Finish once three whole seconds have passed:
		if ( ( this.elapsedMillis / 1000 ) > 2 )
		{
			state = -1;
		}
	}
	
	/**
	 * Handles the key presses from the game canvas. This method ignores all
	 * key-presses.
	 * 
	 * @param button An {@link int} that represents an virtual button. These
	 *               have no relation to the actual mobile phone hardware.
	 */
	public final void handleInput( int button )
	{
	}
}
