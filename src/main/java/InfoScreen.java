/*
 * Shows the help text over a framed background, wrapped by hand into lines that fit the clip width
 * and stop at two thirds of the background height. paint lays the text out again on every call,
 * and applies scrollY, the vertical offset that handleInput changes. When the text runs past that
 * limit, paint sets scrollable and minScroll, and handleInput then keeps scrollY between minScroll
 * and 0. Selecting sets state to -1 to leave the screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen
 extends BaseScreen
{

  public int clipX = 0;
  public int clipY = 0;
  public int clipWidth = 0;
  public int clipHeight = 0;
  public int contentTop = 0;

  public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  public InfoScreen()
  {
  }

  public final void paint(Graphics g)
  {
    g.setFont(font);
    // All three images are loaded again if any one is missing, so one failed load makes every
    // later frame try again.
    if (background == null || frameUp == null || frameDown == null)
    {
      try
      {
        background = Image.createImage(resourcePath + "/menu.png");
        frameUp = Image.createImage(resourcePath + "/frame_up.png");
        frameDown = Image.createImage(resourcePath + "/frame_down.png");
      }
      catch (Exception e)
      {
        g.setColor(0xffffff);
        g.drawString("Failed to load image!", 0, 0, Graphics.LEFT | Graphics.TOP);
      }
    }
    if (background != null)
    {
      g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
      g.setColor(0x8c0000);
    }

    if (background != null)
    {
      // With margin 4 and a 176x208 background, the text area is 2,4 at 168x200, and setClip below
      // narrows it to 4,6 at 164x196.
      clipX = margin - 2;
      clipY = margin;
      clipWidth  = background.getWidth() - ( (2 * margin));
      clipHeight = background.getHeight() - ( (2 * margin));

      g.setColor(0xc2eb8b);

      contentTop = 2;

      if (frameUp != null && frameDown != null)
      {

        // contentTop grows by half the top frame's height.
        contentTop += (frameUp.getHeight() / 2);

        g.drawImage(frameUp, 0, 0, Graphics.LEFT | Graphics.TOP);

        g.drawImage(frameDown, 0, background.getHeight() - frameDown.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.setColor(0x000000);
        g.fillRect(0, background.getHeight(), frameDown.getWidth(), 1);

      }

      // The clip is reused as the text box: later steps read getClipX, getClipY and getClipWidth
      // to place and wrap every line.
      g.setClip(clipX + 2, clipY + 2, clipWidth - 4, clipHeight - 4);

      g.setColor(0xfff0eb);
      //draw text
      String contents =
          "Blast your screen empty! Your goal is to clear the screen by blasting the blocks when two or more blocks of the same colour are next to each other. To get to the " +
          "next level, blast all the blocks from your screen as fast as possible.\n\n" +
          "GAME CONTROLS:\n" +
          "Use directional button to move your cursor.\n" +
          "SELECT BUTTON = Blast a block.\n" +
          "RIGHT SOFTKEY / 0 = Exit game";

      StringBuffer sb = new StringBuffer("");
      int row = 0;
      int fontHeight = g.getFont().getHeight();
      int i = 0;
      boolean lineEnds = false;

      int stringWidth = 0;
      String title = "Play Mira Dahl";
      stringWidth = g.getFont().stringWidth(title);

      // The title is centred on half the clip width and moves with scrollY like the body text.
      g.drawString(title, g.getClipWidth() / 2 - stringWidth / 2, g.getClipY() + scrollY, Graphics.LEFT | Graphics.TOP);

      title = "Fox Glen Game";
      stringWidth = g.getFont().stringWidth(title);

      g.drawString(title, (g.getClipWidth() / 2) - (stringWidth / 2), g.getClipY() + scrollY + g.getFont().getHeight(),
                   Graphics.LEFT | Graphics.TOP);

      // Three rows are reserved: two title lines and one blank line.
      row += 3;
      while (i < contents.length())
      {
        int top = g.getClipY() + (row * fontHeight);
        int y = top + scrollY; //scrolled line position
        // Layout stops at the first line whose bottom passes two thirds of the background height;
        // with a height of 208 the limit is y 138.
        if (y + g.getFont().getHeight() > (2 * (background.getHeight() / 3)))
        {
          break;
        }
        // Each piece runs from i up to the next space, so every piece after the first starts with
        // its separating space.
        int index = contents.indexOf(" ", i + 1); //find next space

        if (index == -1) //no more spaces, take rest of string
        {
          index = contents.length();
        }

        String s = contents.substring(i, index);
        int ind = s.indexOf("\n"); //check for end line character

        // A newline inside the piece cuts it there, moves index just past the newline and marks
        // the line to be drawn once the piece is added.
        if (ind > 0)
        {
          s = s.substring(0, ind);
          index = i + ind + 1;
          lineEnds = true;
        }

        // A piece that starts with a newline ends the row with nothing added to it, which makes
        // the blank line after a paragraph.
        if(ind == 0) //next one is end line
        {
          g.drawString(" ", g.getClipX(), y, Graphics.LEFT | Graphics.TOP);
          row++;
          sb.delete(0, sb.length());
          i = i + ind + 1;
        }
        else if (g.getFont().stringWidth(sb.toString() + s) < g.getClipWidth())
        {
          sb.append(s);
          i = index;

          if (lineEnds)
          {
            g.drawString(sb.toString(), g.getClipX(), y, Graphics.LEFT | Graphics.TOP);
            row++;

            sb.delete(0, sb.length());
            lineEnds = false;
          }
        }
        else
        {
          // The piece does not fit, so the buffered line is drawn, and i moves on by one
          // character, past the leading space the next piece would start with.
          g.drawString(sb.toString(), g.getClipX(), y, Graphics.LEFT | Graphics.TOP);

          row++;
          sb.delete(0, sb.length());
          i++;
        }

        // Draws the last partial line when the text ends without a newline.
        if (i == contents.length() && sb.length() > 0)
        {
          g.drawString(sb.toString(), g.getClipX(), y, Graphics.LEFT | Graphics.TOP);
          sb.delete(0, sb.length());
          row++;

        }

      }

      //test if scrolling is necessary
      int yTest = g.getClipY() + (row * g.getFont().getHeight());
      if (yTest + g.getFont().getHeight() > (2 * (background.getHeight() / 3)))
      {
        scrollable = true;
        // minScroll is negative: it is how far the text must move up so that its last line ends at
        // the two-thirds limit.
        minScroll = ( (2 * (background.getHeight() / 3)) - (yTest + g.getFont().getHeight()));
        if (scrollY < minScroll)
        {
          scrollY = minScroll;
        }
      }
    }
  }

  public final void handleInput(int action)
  {
    switch (action)
    {
      case 1: //up
        if (scrollable)
        {
          // Scrolling up moves the text down 10 pixels, and never past its starting position at 0.
          scrollY = scrollY + 10;
          if (scrollY > 0)
          {
            scrollY = 0;
          }
        }
        break;
      case 2: //down
        if (scrollable)
        {
          scrollY = scrollY - 10;
          if (scrollY < minScroll)
          {
            scrollY = minScroll;
          }
        }
        break;
      case 5: //select
        state = -1;
        break;
      default: //do nothing
    }
  }

}
