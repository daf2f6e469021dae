/*
 * Draws the main menu of five text items over the background and underlines the item at cursorRow.
 * paint works out the menu box from the font height and lineSpacing, and handleInput moves
 * cursorRow with wrap-around. Selecting an item either sets state, cycles the difficulty on app,
 * or asks the midlet to exit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
 extends BaseScreen
{

  public int clipX = 0;
  public int clipY = 0;
  public int clipWidth = 0;
  public int clipHeight = 0;
  public int itemCount = 5;
  public int textTop = 0; //top padding when painting text
  public int topPadding = 2;
  public int lineSpacing = 3;
  public MenuScreen(MainCanvas app)
  {
    this.app = app;
  }

  public final void paint(Graphics g)
  {
if (background == null)
    {
      try {
        background = Image.createImage(resourcePath + "/menu.png");
      }
      catch(Exception e) {
        g.setColor(0xffffff);
        g.drawString("Failed to load image!", 0, 0, Graphics.LEFT | Graphics.TOP);
      }
    }

    //draw the background image
    if (background != null)
    {
      g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    if (background != null)
    {
      clipX = 0;
      clipWidth = background.getWidth();
      // There is one slot more than itemCount; with a 14-pixel font and lineSpacing 3, each slot
      // is 17 pixels and the box is 102 pixels high.
      clipHeight = (itemCount + 1) * (g.getFont().getHeight() + lineSpacing);
      clipY = background.getHeight() - clipHeight;

      if (cursorY == 0)
      {
        // cursorY is set only once, on the first paint, because a later non-zero value skips this
        // step.
        cursorY = clipY;
      }

      cellHeight = g.getFont().getHeight() + lineSpacing;

      //place the menu so that its five items end at two thirds of the background height
      clipY = clipY - (clipY + textTop + (itemCount * (g.getFont().getHeight() + lineSpacing)) - 2 * (background.getHeight() / 3));
      // The old clipY cancels out, leaving twice a third of the height minus the items' height and
      // textTop; with height 208 and 17-pixel slots, 138 - 85 = 53. The value is kept at 10 or
      // more.
      if (clipY < 10)
      {
        clipY = 10;
      }

      g.setColor(0x000000);
      g.setClip(clipX, clipY, clipWidth, clipHeight);

      textTop = 0;

      g.setColor(0xfd99cc);
      // Item k is drawn k slots below the top of the clip, plus topPadding.
      g.drawString("Play", g.getClipX() + margin, g.getClipY() + textTop + topPadding, Graphics.LEFT | Graphics.TOP);
      g.drawString("Difficulty: " + app.getDifficultyName(), g.getClipX() + margin,
                   g.getClipY() + textTop + topPadding + (g.getFont().getHeight() + lineSpacing), Graphics.LEFT | Graphics.TOP);
      g.drawString("Highscores", g.getClipX() + margin, g.getClipY() + textTop + topPadding +
                   (2 * (g.getFont().getHeight() + lineSpacing)), Graphics.LEFT | Graphics.TOP);
      g.drawString("Help", g.getClipX() + margin, g.getClipY() + textTop + topPadding +
                   (3 * (g.getFont().getHeight() + lineSpacing)), Graphics.LEFT | Graphics.TOP);
      g.drawString("Exit", g.getClipX() + margin, g.getClipY() + textTop + topPadding +
                   (4 * (g.getFont().getHeight() + lineSpacing)), Graphics.LEFT | Graphics.TOP);

      clipX = 25;
      clipWidth  = background.getWidth() - ( (4 * (background.getWidth() / 8)));
      g.setColor(0xfff0eb);

      drawSelector(g);
    }

  }

  //handle input
  public final void handleInput(int action)
  {
    switch (action)
    {
      case 1: //up
        if (cursorRow > 0)
        {
          cursorRow--;
          cursorY = cursorY - cellHeight;
        }
        else if (cursorRow == 0)
        {
          // Only cursorRow wraps here; drawSelector places the underline from cursorRow alone, so
          // the underline follows the wrap.
          cursorRow = itemCount - 1;
        }
        break;
      case 2: //down
        if (cursorRow < itemCount - 1)
        {
          cursorRow++;
          cursorY = cursorY + cellHeight;
        }
        else if (cursorRow == itemCount - 1)
        {
          cursorRow = 0;
        }
        break;
      case 5: //select
        if (cursorRow == 0) //play
        {
          state = -1;
        }
        else if (cursorRow == 1) //difficulty
        {
          app.cycleDifficulty();
        }
        else if (cursorRow == 2) //highscores
        {
          state = 3;
        }
        else if (cursorRow == 3) //help screen
        {
          state = 4;
        }
        else if (cursorRow == 4) //quit
        {
          // Exit goes through the midlet's command handler, with app as the screen that sends the
          // command.
          app.midlet.commandAction(app.exitCommand, app);
        }

        break;

      default: //do nothing
    }
  }

  private void drawSelector(Graphics g)
  {
    // For row r the line falls at clipY + 17(r+1) when slots are 17 pixels and topPadding is 2;
    // that is just under the text of item r, which starts at clipY + 2 + 17r.
    int y = g.getClipY() - 2 + ( (cursorRow + 1) * (g.getFont().getHeight() + lineSpacing));
    g.drawLine(g.getClipX() + margin, y + topPadding, (background.getWidth() / 2), y + topPadding);
  }

}
