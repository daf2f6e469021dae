import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns an 11x11 board of Cells. paint draws the background, blocks, status bar, cursor and
 * particles; handleInput moves a wrapping cursor or blasts a group. state 2 means no pairs are
 * left, and -1 is set on back.
 */
public final class GameplayScreen
 extends BaseScreen
{

  private long elapsedMs; //number of elapsedMs from startTime
  private long startTime; //tme game started

  private int points; // game points left

  private Vector particles = null; //vector for image des from blasts

  private int boardOffsetX; //offset of blocks

  private int boardOffsetY = 0;//offset of blocks
  public Image blockImage; //image file
  public Cell[][] cells = new Cell[11][11]; //array of cells
  public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


  //constructor
  public GameplayScreen(MainCanvas app)
  {
    this.app = app;
    elapsedMs = 0;
    startTime = System.currentTimeMillis();
    points = 121; //11x11
    particles = new Vector();
    boardOffsetX = 0;

  }

  //entry point for canvas to process the game
  public final void paint(Graphics g)
  {
    g.setFont(font);
    if (blockImage == null)
    {
      try
      {
        blockImage = Image.createImage(resourcePath + "/blocks.png");
      }
      catch (Exception e)
      {
        g.setColor(0xffffff);
        g.drawString("Failed to load image!", 0, 0, Graphics.LEFT | Graphics.TOP);
      }
    }
    //background image file
    if (super.background == null)
    {
      try
      {
        super.background = Image.createImage(resourcePath + "/bknd" + app.difficulty + ".png");
      }
      catch (Exception e)
      {
        g.setColor(0xffffff);
        g.drawString("Failed to load image!", 0, 0, Graphics.LEFT | Graphics.TOP);
      }
    }

    //get cell sizes from image height/width calculations
    if (blockImage != null && super.background != null)
    {
      // blocks.png holds seven equal frames side by side, and a cell's colour picks the frame. A
      // 112-pixel-wide strip gives 16x16 cells when the strip is 16 high.
      cellWidth = blockImage.getWidth() / 7;
      cellHeight = blockImage.getHeight();

      if ( (super.background.getWidth()) > (cellWidth * 11))
      {
        // Centres the 11 columns. A 240-wide background with 16-pixel cells gives (240 - 176) / 2
        // = 32.
        boardOffsetX = (super.background.getWidth() - (cellWidth * 11)) / 2;
      }

      if (super.background.getHeight() > ( (cellHeight * 11) + g.getFont().getHeight()))
      {
        // Moves the board down so the status line fits below it with 5 pixels spare. If the
        // background is too short, the offset stays 0.
        boardOffsetY = super.background.getHeight() - ( (cellHeight * 11) + g.getFont().getHeight() + 5);
      }
    }

    // The full background is repainted on the first frame, before any cell exists, and on every
    // frame while particles live, because particles draw over the board.
    if ( (cells[0][0] == null) ||  
        ( (!particles.isEmpty()) && super.background != null)) //did the board change? Redraw the background  
 {
      g.drawImage(super.background, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    //paint 11 by 11 grid of blocks
    for (int i = 0; i < cells.length; i++)
    {
      for (int j = 0; j < cells[i].length; j++)
      {
        //get a new cell
        if (cells[i][j] == null)
        {
          // Cells are created here on the first paint, so noMorePairs and handleInput need paint
          // to have run once.
          cells[i][j] = new Cell(app, i);
        }

        //something has changed, repaint the background
        if ( (cells[i][j].redraw == true && cells[i][j].empty == false) || ( (!particles.isEmpty()) && cells[i][j].empty == false))
        {
          cells[i][j].redraw = false;

          if (blockImage != null)
          {
            //clip the background
            drawImageRegion(g, super.background, (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY,
                            (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY, cellWidth, cellHeight);
            //clip the blocks image
            drawImageRegion(g, blockImage, (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY,
                            (cells[i][j].colour * cellWidth), 0, cellWidth, cellHeight);

          }

        }

        //removed a cell, repaint to background
        if ( (cells[i][j].redraw == true && cells[i][j].empty == true) || ( (!particles.isEmpty()) && cells[i][j].empty == true))
        {
          cells[i][j].redraw = false;
          if (super.background != null)
          {
            //repaint the background at this grid position
            drawImageRegion(g, super.background, (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY,
                            (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY, cellWidth, cellHeight);

          }

        }

      }
    }

    //paint the blocks
    for (int i = 0; i < cells.length; i++)
    {
      for (int j = 0; j < cells[i].length; j++)
      {
        if ( (cells[i][j].empty == false) || ( (!particles.isEmpty()) && cells[i][j].empty == false))
        {
          if (blockImage != null)
          {
            drawImageRegion(g, blockImage, (j * cellWidth) + boardOffsetX, (i * cellHeight) + boardOffsetY,
                            (cells[i][j].colour * cellWidth), 0, cellWidth, cellHeight);
          }

        }

      }
    }

    //Draw text on bottom bar
    g.setColor(0x8c0000);
    g.fillRect(0, (11 * cellHeight) + boardOffsetY, super.background.getWidth(),
               g.getClipHeight() - ( (11 * cellHeight) - boardOffsetY));
    g.setColor(0xfff0eb);

    //time and points are displayed in same location
    long hundredths = 0;
    //calculate time
    if ( ( (System.currentTimeMillis() - startTime) - elapsedMs) > 1000)
    {
      elapsedMs = (elapsedMs + 10);
    }
    else
    {
      elapsedMs = (System.currentTimeMillis() - startTime);
    }

    //cap the timer at 999 seconds
    if ( (elapsedMs / 1000) > 999)
    {
      // Once the cap is hit, hundredths are forced to 99, so the display stops at 999:99.
      elapsedMs = 999000;
    }

    //convert to hundredths
    if (elapsedMs < 999000)
    {
      // An elapsedMs of 12345 gives 34, shown as 12:34. An elapsedMs of 12005 gives 0, padded
      // below to 12:00.
      hundredths = (elapsedMs % 1000) / 10; //convert to hundredths
    }
    else
    {
      hundredths = 99;
    }

    String timeString = (elapsedMs / 1000) + ":" + hundredths;
    //add a prefix 0 to hundredths if less then 10
    if (hundredths < 10)
    {
      timeString = (elapsedMs / 1000) + ":0" + hundredths;
    }

    String pointsString = "Points: " + points;
    String statusText = "Time: " + timeString + " " + pointsString;

    // This is also true when points reaches 0, that is, when the board is cleared.
    boolean noMore = noMorePairs();

    if (state == 2 || noMore)
    {
      statusText = "NO MORE PAIRS!";
    }

    g.drawString(statusText, 2, (11 * cellHeight) + boardOffsetY + 2, Graphics.LEFT | Graphics.TOP);

    //NO more pairs, slow down the paint(Graphics) process by 20 ms
    if (state == 2)
    {
      try
      {
        // This sleeps on the thread that calls paint.
        Thread.sleep(20);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    //game over stats model is being painted after redraw
    //scundelary to state == 2 flag. dramatic effect of no more pairs before your final statistics returns.
    if (noMore)
    {
      // The results are handed to app here, and the time string goes into app.timeString. state
      // becomes 2 only after this frame's text is drawn, so the 20 ms delay starts on the next
      // frame.
      app.score = points;
      app.timeString = timeString;
      app.seconds = (elapsedMs / 1000);
      app.hundredths = hundredths;
      state = 2; //display this text - before display sleep code is entered. tricking user
    }

    //draw cursor
    drawCursor(g);
    //particles
    if (particles.isEmpty() == false)
    {
      // An index loop, so that removing a dead particle skips none after it.
      for(int k = 0; k < particles.size(); k++)
      {
        Particle particle = (Particle) particles.elementAt(k);
        //paint only if object is alive
        if (particle.alive == true)
        {
          particle.paint(g);
        }
        else //remove dead particles
        {
          particles.removeElement(particle);
          k--;
        }

      }
    }
  }

  //draw cursor
  private void drawCursor(Graphics g)
  {
    g.setColor(0x000000);
    g.drawLine(cursorX + boardOffsetX, cursorY + boardOffsetY, cursorX + boardOffsetX + cellWidth - 1, cursorY + boardOffsetY);
    g.drawLine(cursorX + boardOffsetX, cursorY + boardOffsetY, cursorX + boardOffsetX, cursorY + cellHeight - 1 + boardOffsetY);
    g.drawLine(cursorX + boardOffsetX + cellWidth - 1, cursorY + boardOffsetY, cursorX + boardOffsetX + cellWidth - 1,
               cursorY + cellHeight - 1 + boardOffsetY);
    g.drawLine(cursorX + boardOffsetX, cursorY + cellHeight - 1 + boardOffsetY, cursorX + boardOffsetX + cellWidth - 1,
               cursorY + cellHeight - 1 + boardOffsetY);
    g.setColor(0xfd99cc);
    g.drawLine(cursorX + boardOffsetX + 1, cursorY + boardOffsetY + 1, cursorX + boardOffsetX + cellWidth - 2, cursorY + boardOffsetY + 1);
    g.drawLine(cursorX + boardOffsetX + 1, cursorY + boardOffsetY + 1, cursorX + boardOffsetX + 1, cursorY + cellHeight - 2 + boardOffsetY);
    g.drawLine(cursorX + boardOffsetX + cellWidth - 2, cursorY + boardOffsetY + 1, cursorX + boardOffsetX + cellWidth - 2,
               cursorY + cellHeight - 2 + boardOffsetY);
    g.drawLine(cursorX + boardOffsetX + 1, cursorY + cellHeight - 2 + boardOffsetY, cursorX + boardOffsetX + cellWidth - 2,
               cursorY + cellHeight - 2 + boardOffsetY);
  }

  private void blastCurrent()
  {
    if (canBlastCurrent())
    {
      blastGroup(cursorRow, cursorColumn, cells[cursorRow][cursorColumn].colour);
      dropBlocks();
      shiftColumnsRight();
      shiftColumnsLeft();

    }
  }

  /**
   * Scans from the bottom-right corner and stops at the first filled cell that has an equal
   * neighbour.
   */
  private boolean noMorePairs()
  {
    if (points == 0)
    {
      return true;
    }
    for (int i = 10; i >= 0; i--)
    {
      for (int j = 10; j >= 0; j--)
      {
        if (cells[i][j].empty == false)
        {
          if (hasSameNeighbour(i, j) == true)
          {
            return false;
          }

        }

      }
    }
    return true;
  }

  private boolean canBlastCurrent()
  {
    return hasSameNeighbour(cursorRow, cursorColumn);
  }

  /**
   * Checks the four orthogonal neighbours, with bounds kept within 0..10. Neighbours with colour
   * -1 are skipped, so two empty cells never count as a pair.
   */
  private boolean hasSameNeighbour(int i, int j)
  {
    if (j > 0 && cells[i][j - 1].colour != -1)
    {
      if (cells[i][j].colour == cells[i][j - 1].colour)
      {
        return true;
      }
    }
    if (j < 10 && cells[i][j + 1].colour != -1)
    {
      if (cells[i][j].colour == cells[i][j + 1].colour)
      {
        return true;
      }
    }
    if (i > 0 && cells[i - 1][j].colour != -1)
    {
      if (cells[i][j].colour == cells[i - 1][j].colour)
      {
        return true;
      }
    }
    if (i < 10 && cells[i + 1][j].colour != -1)
    {
      if (cells[i][j].colour == cells[i + 1][j].colour)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Flood fill over same-coloured neighbours. It ends only because setEmpty(true) runs before the
   * neighbours are visited, so an emptied cell no longer matches colour.
   */
  private void blastGroup(int i, int j, int colour)
  {
    // Maps 0 to 1 and 1 to -1, so all four particles share one random sign.
    int sign = app.nextRandom(2);
    if (sign == 1)
    {
      sign = -1;
    }
    if (sign == 0)
    {
      sign = 1;
    }

    Particle p1 = new Particle(j * cellWidth + boardOffsetX, i * cellHeight + boardOffsetY, 2, 2, cells[i][j].colour, app.nextRandom(5), sign);
    // Corner offset: a 16-pixel cell gives 16 - 2 = 14.
    Particle p2 = new Particle(j * cellWidth + boardOffsetX + (cellWidth - (cellWidth / 8)), i * cellHeight + boardOffsetY, 2, 3, cells[i][j].colour,
                               app.nextRandom(5), sign);
    Particle p3 = new Particle(j * cellWidth + boardOffsetX, i * cellHeight + boardOffsetY + (cellHeight - (cellHeight / 8)), 2, 2, cells[i][j].colour,
                               app.nextRandom(5), sign);
    Particle p4 = new Particle(j * cellWidth + boardOffsetX + (cellWidth - (cellWidth / 8)), i * cellHeight + boardOffsetY + (cellHeight - (cellHeight / 8)),
                               2, 3, cells[i][j].colour, app.nextRandom(5), sign);

    particles.addElement(p1);
    particles.addElement(p2);
    particles.addElement(p3);
    particles.addElement(p4);

    cells[i][j].setEmpty(true);
    // points starts at 121 and drops by one per removed block, so it counts the blocks left and 0
    // means a cleared board.
    points--;
    if (j > 0 && cells[i][j - 1].colour != -1)
    {
      if (cells[i][j - 1].colour == colour)
      {
        blastGroup(i, j - 1, colour);
      }
    }
    if (j < 10 && cells[i][j + 1].colour != -1)
    {
      if (cells[i][j + 1].colour == colour)
      {
        blastGroup(i, j + 1, colour);
      }
    }
    if (i > 0 && cells[i - 1][j].colour != -1)
    {
      if (cells[i - 1][j].colour == colour)
      {
        blastGroup(i - 1, j, colour);
      }
    }
    if (i < 10 && cells[i + 1][j].colour != -1)
    {
      if (cells[i + 1][j].colour == colour)
      {
        blastGroup(i + 1, j, colour);
      }
    }
  }

  //move the blocks of each column down into the emptied cells
  private void dropBlocks()
  {
    // Scans each column from top to bottom. emptyAtTop counts the empty slots gathered at the top.
    // Column [A, empty, B] becomes [empty, A, B]: A moves down one and row 0 is emptied.
    for (int j = 0; j < 11; j++)
    {
      int emptyAtTop = 0;
      for (int i = 0; i < 11; i++)
      {
        if (cells[i][j].empty == true)
        {
          if (i == 0)
          {
            emptyAtTop++;
          }
          else if (i == emptyAtTop)
          {
            emptyAtTop++;
          }
          else
          {
            for (int k = i; k > emptyAtTop; k--)
            {
              cells[k][j].setColour(cells[k - 1][j].colour);
            }
            cells[emptyAtTop][j].setEmpty(true);
            emptyAtTop++;
          }
        }
      }
    }
  }

  /**
   * Moves columns 6..10 left toward column 5, closing gaps left by emptied columns. A column is
   * copied from the bottom up until its first empty cell.
   */
  private void shiftColumnsLeft()
  {
    int moveToIndex = 5;
    for (int j = 6; j < 11; j++)
    {
      if (cells[10][moveToIndex].empty == true)
      {
        if ( (j + 1 <= 10) && (cells[10][j].empty == true))
        {
          // Paired with the increment below, this keeps the same target column while an empty
          // source column is skipped.
          moveToIndex--;
        }
        else
        {
          for (int i = 10; i >= 0; i--)
          {
            if (cells[i][j].empty == false)
            {
              cells[i][moveToIndex].setColour(cells[i][j].colour);
              cells[i][j].setEmpty(true);
            }
            else
            {
              break;
            }
          }
        }

      }
      moveToIndex++;
    }
  }

  /**
   * Mirror of shiftColumnsLeft for columns 4..0, moving them right toward column 5.
   */
  private void shiftColumnsRight()
  {
    int moveToIndex = 5;
    for (int j = 4; j >= 0; j--)
    {
      if (cells[10][moveToIndex].empty == true)
      {
        if ( (j - 1 >= 0) && (cells[10][j].empty == true))
        {
          moveToIndex++;
        }
        else
        {
          for (int i = 10; i >= 0; i--)
          {
            if (cells[i][j].empty == false)
            {
              cells[i][moveToIndex].setColour(cells[i][j].colour);
              cells[i][j].setEmpty(true);
            }
            else
            {
              break;
            }
          }
        }

      }
      moveToIndex--;
    }
  }

  //handle input
  public final void handleInput(int action)
  {
    // Flags the old cursor cell so the next paint restores the background under the cursor frame.
    cells[cursorRow][cursorColumn].redraw = true;

    switch (action)
    {
      case 0: //back to main menu
        state = -1;
        break;
      case 1: //up
        if (cursorRow > 0)
        {
          cursorRow--;
          cursorY = cursorY - cellHeight;
        }
        else if (cursorRow == 0)
        {
          cursorRow = 10;
          // cursorY and cursorX are pixel positions relative to the board offsets and must change
          // together with cursorRow and cursorColumn.
          cursorY = cellHeight * 10;
        }
        break;
      case 2: //down
        if (cursorRow < 10)
        {
          cursorRow++;
          cursorY = cursorY + cellHeight;
        }
        else if (cursorRow == 10)
        {
          cursorRow = 0;
          cursorY = 0;
        }
        break;
      case 3: //left
        if (cursorColumn > 0)
        {
          cursorColumn--;
          cursorX = cursorX - cellWidth;
        }
        else if (cursorColumn == 0)
        {
          cursorColumn = 10;
          cursorX = cellWidth * 10;
        }
        break;
      case 4: //right
        if (cursorColumn < 10)
        {
          cursorColumn++;
          cursorX = cursorX + cellWidth;
        }
        else if (cursorColumn == 10)
        {
          cursorColumn = 0;
          cursorX = 0;
        }
        break;
      case 5: //select
        blastCurrent(); //blast current cell block, check recursivily neighbours
        break;
      default: //do nothing
    }
  }
}
