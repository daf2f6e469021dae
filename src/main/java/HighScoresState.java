import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists up to ten records for the current difficulty and, in state 2, takes a name for the new
 * score. Each record is "name,score,time;" with time as seconds:hundredths. app.timeString is
 * written into that field, so it must have that form.
 */
public final class HighScoresState extends BaseScreen
{
	/**
	 * A reference to the current ScoreStore instance.
	 */
	public ScoreStore scores;
	
	/**
	 * A CSV representation of the scores that are saved in the score store.
	 */
	public StringBuffer scoreText = null;
	
	/**
	 * The currently-active NameEntry component, if any. If none is being
	 * edited, this value is null.
	 */
	public NameEntry nameEntry = null;
	
	/**
	 * The X coordinate of the primary clipping region.
	 */
	public int clipX = 0;
	
	/**
	 * The Y coordinate of the primary clipping region.
	 */
	public int clipY = 0;
	
	/**
	 * The width of the primary clipping region.
	 */
	public int clipWidth = 0;

	/**
	 * The height of the primary clipping region.
	 */
	public int clipHeight = 0;
	
	/**
	 * A vertical offset for the score list, derived from the frame height.
	 */
	public int listTop = 0;
	
	/**
	 * Creates a new HighScores instance and assigns it the specified MainCanvas
	 * as its parent.
	 * 
	 * @param theParent A valid MainCanvas that all component results will be
	 *                  reported back to.
	 */
	public HighScoresState( MainCanvas theParent )
	{
		this.app = theParent;
	}
	
	/**
	 * Renders the high-scores menu.
	 * 
	 * @param offscreen A valid Graphics context that the high-scores menu will
	 *                  be drawn to.
	 */
	public final void paint( Graphics offscreen )
	{
		// The store is read once, on the first paint. A null scoreText means it has not been read
		// yet.
		if ( this.scoreText == null )
		{
			this.scores = new ScoreStore();
			this.scores.openStore( app.difficulty );
			
			this.scoreText = this.scores.readAllRecords();				

			try
			{
				this.scores.closeStore();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			this.scores = null;
		}

		if ( this.state == 2 && this.nameEntry == null )
		{
			// On the first frame of state 2, loadScores works out the rank and creates the name
			// entry.
			loadScores();
		}
		else
		{
			// A rank beyond ten has no row, so name entry is dropped and the list is only browsed.
			if ( app.rank > 10 && this.state == 2 )
			{
				this.nameEntry = null;
				
				this.state = 1;
			}
			else if ( this.state == 2 && this.nameEntry.done )
			{
				// Saving rewrites the store with the new record. The scroll is reset so the list
				// is seen from the top.
				saveScore( this.nameEntry.name.toString() );
				
				this.nameEntry = null;

				this.state = 1;
				this.scrollY = 0;
			}
		}

		// Loading is retried on every paint while any of the three images is missing.
		if ( super.background == null || frameUp == null || frameDown == null )
		{
			// Try and load the requested background:
			try
			{
				super.background = Image.createImage( super.resourcePath + "/menu.png"       );
				frameUp   = Image.createImage( super.resourcePath + "/frame_up.png"   );
				frameDown = Image.createImage( super.resourcePath + "/frame_down.png" );
			}
			catch ( Exception e )
			{
				offscreen.setColor( 0xFF, 0xFF, 0xFF );
				offscreen.drawString( "Failed to load image!", 0, 0, Graphics.TOP|Graphics.LEFT );
			}
		}
		
		if ( super.background != null )
		{
			offscreen.drawImage( super.background, 0, 0, Graphics.TOP|Graphics.LEFT );
		}
		
		if ( super.background != null ) 
		{
			this.clipX      = super.margin;
			this.clipY      = super.margin + 1;
			// Example: a 176x208 background with margin 4 gives clipWidth 168 and clipHeight (208
			// / 3) * 2 - 8 = 130, which is the top two-thirds minus the margins.
			this.clipWidth  = super.background.getWidth()  - ( 2 * super.margin );
			this.clipHeight = ( super.background.getHeight() / 3 ) * 2 - ( 2 * super.margin );

			offscreen.setColor( 0xC2EB8B );
			
			this.listTop = 2;
			
			// Draw the top and bottom frame pieces:
			if ( frameUp != null && frameDown != null )
			{
				this.listTop += ( frameUp.getHeight() / 2 );

				offscreen.drawImage( frameUp,   0, 0, Graphics.TOP|Graphics.LEFT );
				offscreen.drawImage( frameDown, 0, super.background.getHeight() - frameDown.getHeight(), Graphics.TOP|Graphics.LEFT );

				offscreen.setColor( 0x000000 );
				offscreen.fillRect( 0, super.background.getHeight(), frameDown.getWidth(), 1 );
			}
			
			// Set the clipping area...
			offscreen.setColor( 0x000000 );
			// Text is clipped 2 pixels inside the region on each side.
			offscreen.setClip( this.clipX + 2, this.clipY + 2, this.clipWidth - 4, this.clipHeight - 4 );

			// Draw the header:
			offscreen.setColor( 0xFFF0EB );

			String title = "High scores";

			offscreen.drawString
			(
					title,
					super.background.getWidth() / 2 - offscreen.getFont().stringWidth( title ) / 2,
					offscreen.getClipY() + this.scrollY, 
					Graphics.TOP|Graphics.LEFT
			);
			
			int offsetPos = -1;			
			int playerRank = 1;
			int n = 0, s = 0;
			String scoreString = this.scoreText.toString();
			// The score column leaves room for a three-digit score and a time up to "999:99". The
			// time column takes the rest.
			int scoreLeft =
				( ( offscreen.getClipWidth() + offscreen.getClipX() ) -
			          offscreen.getFont().stringWidth( "999:99" ) ) - offscreen.getFont().stringWidth( "120" );
			
			int timeLeft  = ( ( offscreen.getClipWidth() + offscreen.getClipX() ) - offscreen.getFont().stringWidth( "999:99" ) );
			
			// offsetPos is the index of the last ';' consumed, or -1 before the first record. The
			// loop stops once it reaches the final character.
			while ( offsetPos < scoreString.length() - 1 )
			{
				int y = offscreen.getClipY() + ( playerRank * offscreen.getFont().getHeight() );
				int actualY = y + this.scrollY;
			
			  if ( playerRank > 10 ) // Only show top 10 scores.
			  {
			  	break;
			  }
			  
				// The new entry's row takes its rank without consuming a record, so the records
				// below it move down one row.
				if ( playerRank == app.rank && this.nameEntry != null )
				{
					// Show the "special" slider:
					String line = playerRank + ". ";
					
					// Jumps to the lowest scroll position from the last frame when the entry row
					// falls below the visible two-thirds.
					if ( ( actualY + offscreen.getFont().getHeight() ) > 2 * ( super.background.getHeight() / 3 ) )
					{
						this.scrollY = this.minScroll;
					}
					
					offscreen.drawString( line, offscreen.getClipX(), actualY, Graphics.TOP|Graphics.LEFT );
					
					this.nameEntry.draw( offscreen, offscreen.getClipX() + offscreen.getFont().stringWidth( line ), actualY );
					
					offscreen.drawString( app.score + "", scoreLeft, actualY, Graphics.TOP|Graphics.LEFT );
					offscreen.drawString( app.timeString, timeLeft, actualY, Graphics.TOP|Graphics.LEFT );
				}
				else
				{
					// The name runs from offsetPos + 1 to n, the score from n + 1 to s, and the
					// time from s + 1 to the ';'.
					n = scoreString.indexOf( ',', offsetPos );
					s = scoreString.indexOf( ',', n + 1 );
					
					int score = Integer.parseInt( scoreString.substring( n + 1, scoreString.indexOf( ',', n + 1 ) ) );
					String time = scoreString.substring( s + 1, scoreString.indexOf( ';', s + 1 ) );
					
					offscreen.drawString
					(
						playerRank + ". " + scoreString.substring( offsetPos + 1, n ), 
						offscreen.getClipX(), 
						actualY,
						Graphics.TOP|Graphics.LEFT
					);
					
					offscreen.drawString( score + "", scoreLeft, actualY, Graphics.TOP|Graphics.LEFT );
					
					offscreen.drawString( time, timeLeft, actualY, Graphics.TOP|Graphics.LEFT );
					
					offsetPos = scoreString.indexOf( ';', offsetPos + 1 );
				}

				playerRank++;
			}		

			// Add the final new-score entry at the end...
			int y = offscreen.getClipY() + 2 + ( playerRank * offscreen.getFont().getHeight() );

			// This extra row is for a new score that ranks after every listed record, or for an
			// empty list.
			if ( ( scoreString.length() == 0 || ( app.rank == playerRank ) ) && this.nameEntry != null && this.state == 2 )
			{
				if ( playerRank <= 10 )
				{
					String name = playerRank + ". ";
	
					// Jumps to the lowest scroll position when the entry row falls below the visible
					// two-thirds, as the rows above do.
					if ( ( y + this.scrollY + offscreen.getFont().getHeight() ) > 2 * ( super.background.getHeight() / 3 ) )
					{
						this.scrollY = this.minScroll;
					}
					
					offscreen.drawString( name, offscreen.getClipX(), y + this.scrollY, Graphics.TOP|Graphics.LEFT );
					this.nameEntry.draw( offscreen, offscreen.getClipX() + offscreen.getFont().stringWidth( name ), y + this.scrollY );
	
					offscreen.drawString( app.score + "", scoreLeft, y + this.scrollY, Graphics.TOP|Graphics.LEFT );
					offscreen.drawString( app.timeString, timeLeft, y + this.scrollY, Graphics.TOP|Graphics.LEFT );
				}
			}
	
			// Enable scrolling when the list is taller than the visible area:
			if ( ( y + offscreen.getFont().getHeight() ) > 2 * ( super.background.getHeight() / 3 ) )
			{
				super.scrollable = true;
				super.minScroll = ( 2 * ( super.background.getHeight() / 3 ) ) - ( y + offscreen.getFont().getHeight() );
				
				if ( this.scrollY < super.minScroll )
				{
					this.scrollY = super.minScroll;
				}
			}
		}
	}
	
	/**
	 * Handles the key presses from the game canvas.
	 * 
	 * @param button An {@link int} that represents an virtual button. These
	 *               have no relation to the actual mobile phone hardware.
	 */
	public final void handleInput( int button )
	{
		// During name entry every button goes to the name field, so select does not leave the
		// screen.
		if ( this.nameEntry != null )
		{
			this.nameEntry.handleKey( button );
			
			return;
		}
		
		switch ( button )
		{
			case 1: // directional-up
			{
				if ( super.scrollable )
				{
					// Up moves the list down 5 pixels, never past the top.
					this.scrollY += 5;

					if ( this.scrollY > 0 )
					{
						this.scrollY = 0;
					}
				}
			}
			break;

			case 2: // directional-down
			{
				if ( super.scrollable )
				{
					this.scrollY -= 5;
	
					if ( this.scrollY < super.minScroll )
					{
						this.scrollY = super.minScroll;
					}
				}
			}
			break;

			case 5: // select
			{
				this.state = -1;
			}
			break;
		}
	}

	/**
	 * Writes the new score to the score store, and pushes the existing entries
	 * down a place in priority.
	 * 
	 * @param name A String that contains the new players name.
	 */
	private void saveScore( String name )
	{
		// The store is read again here rather than reusing the text shown.
		this.scores = new ScoreStore();
		this.scores.openStore( this.app.difficulty );
		this.scoreText = this.scores.readAllRecords();

		StringBuffer records = new StringBuffer( "" );
	
		this.scores.clearRecords();
		
		int offsetPos = -1;
		int scoreCount = 0;
		int n = 0, s = 0;
		int score, seconds, hundredths;
		
		String scoreString = this.scoreText.toString();
		String timeString = null;
		
		boolean newScoreWasAdded = false;
		String line = null;
		
		try
		{
			// Keeps at most ten records. The new record goes before the first record that does not
			// stay ahead of it.
			while ( offsetPos < scoreString.length() - 1 && scoreCount < 10 )
			{
				line = scoreString.substring( offsetPos + 1, scoreString.indexOf( ';', offsetPos + 1 ) );

				if ( newScoreWasAdded == false )
				{
					n = scoreString.indexOf( ',', offsetPos );
					s = scoreString.indexOf( ',', n + 1 );
					
					score = Integer.parseInt( scoreString.substring( n + 1, scoreString.indexOf( ',', n + 1 ) ) );
					timeString = scoreString.substring( s + 1, scoreString.indexOf( ';', s + 1 ) );

					seconds    = Integer.parseInt( timeString.substring( 0, timeString.indexOf( ':' ) ) );
					hundredths = Integer.parseInt( timeString.substring( timeString.indexOf( ':' ) + 1, timeString.length() ) );
						
					// An existing record stays ahead while the new result is greater in score,
					// then in seconds, then in hundredths. Lower scores are therefore listed
					// first.
					if ( ( ( this.app.score > score ) || 

					     ( ( this.app.score == score && this.app.seconds > seconds ) || 
					       ( this.app.score == score && this.app.seconds == seconds && this.app.hundredths > hundredths ) ) ) )
					{
						// Keep the existing record:
						records.append( line );
						records.append( ';'  );
						
						offsetPos = scoreString.indexOf( ';', offsetPos + 1 );
					}
					else
					{
						// Insert the new score here:
						records.append( name      );
						records.append( ','       );
						records.append( this.app.score );
						records.append( ','       );
						records.append( app.timeString );
						records.append( ';'       );
						
						// offsetPos is not advanced, so the displaced record is appended on the
						// next pass and the tenth record drops off.
						newScoreWasAdded = true;

						this.app.rank = scoreCount + 1;
					}

					scoreCount++;
				}
				else
				{
					records.append( line );
					records.append( ';'  );
					
					offsetPos = scoreString.indexOf( ';', offsetPos + 1 );

					scoreCount++;
				}
			}
		}
		catch ( Exception ee )
		{
			// On any error, just empty the records.
			ee.printStackTrace();

			// Any parse failure discards every record built so far.
			records = new StringBuffer( "" );
		}
		
		// If a new score was not added, then add it at the end:
		if ( newScoreWasAdded == false && scoreCount < 10 )
		{
			records.append( name      );
			records.append( ','       );
			records.append( this.app.score );
			records.append( ','       );
			records.append( app.timeString );
			records.append( ';'       );

			this.app.rank = scoreCount + 1;
		}
		
		// Re-read so that scoreText matches what the store now holds.
		this.scores.writeRecord( records.toString() );
		this.scoreText = this.scores.readAllRecords();		

		try
		{
			this.scores.closeStore();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		this.scores = null;
	}
	
	/**
	 * Loads all of the scores from the score store, updates the rank based
	 * on the score and starts the name entry.
	 */
	private void loadScores()
	{
		if ( this.scoreText == null )
		{
			this.scores = new ScoreStore();
			this.scores.openStore( this.app.difficulty );
			
			this.scoreText  = this.scores.readAllRecords();
		}

		// Counts the records that stay ahead of the new result, using the same order as saveScore,
		// without changing the store.
		int offsetPos = -1;
		int scoreCount = 0;
		int n = 0, s = 0;
		int score, seconds, hundredths;
		
		String scoreString = this.scoreText.toString();
		String timeString = null;
		String line = null;
		
		boolean newScoreWasAdded = false;
		
		try
		{
			while ( offsetPos < scoreString.length() - 1 )
			{
				// Past the top ten, the new score gets a rank beyond the list:
				if ( scoreCount >= 10 )
				{
					// More than ten records are ahead, so the count is pushed past ten. The rank
					// becomes 12 and paint skips name entry.
					scoreCount++;

					break;
				}

				line = scoreString.substring( offsetPos + 1, scoreString.indexOf( ';', offsetPos + 1 ) );

				if ( newScoreWasAdded == false )  
				{
					n = scoreString.indexOf( ',', offsetPos );
					s = scoreString.indexOf( ',', n + 1 );
					
					score = Integer.parseInt( scoreString.substring( n + 1, scoreString.indexOf( ',', n + 1 ) ) );
					timeString = scoreString.substring( s + 1, scoreString.indexOf( ';', s + 1 ) );

					seconds    = Integer.parseInt( timeString.substring( 0, timeString.indexOf( ':' ) ) );
					hundredths = Integer.parseInt( timeString.substring( timeString.indexOf( ':' ) + 1, timeString.length() ) );
					
					if ( ( ( this.app.score > score ) || 

					       ( ( this.app.score == score && this.app.seconds > seconds ) || 
					         ( this.app.score == score && this.app.seconds == seconds && this.app.hundredths > hundredths ) ) ) )
					{
						offsetPos = scoreString.indexOf( ';', offsetPos + 1 );

						scoreCount++;
					}
					else
					{
						newScoreWasAdded = true;
						
						this.app.rank = scoreCount + 1;

						break;
					}
				}
			}
		}
		catch ( Exception ee )
		{
			ee.printStackTrace();
		}
		
		
		
		// If the new score was not placed, it ranks after the last entry:
		if ( newScoreWasAdded == false )
		{
			// When every record stays ahead, the rank is count + 1. Ten records give rank 11,
			// which is beyond the list.
			this.app.rank = scoreCount + 1;
		}
		
		// Created even for a rank beyond ten. Paint drops it on the next frame.
		this.nameEntry = new NameEntry();
	}
}
