import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//manager and parent class to all canvas screens
public abstract class BaseScreen extends Screen

{
  public Image background;
  public MainCanvas app = null;
  public int cursorX = 0;
  public int cursorY = 0;
  public int cursorRow = 0;
  public int cursorColumn = 0;
  public int cellWidth = 0;
  public int cellHeight = 0;
  public int scrollY = 0; //y offset of view
  public int minScroll = 0; //minimum scrollY offset

  public int margin = 4;

  //canvas paint(Graphics gra) method passes the graphics component to mode manager
  public abstract void paint(Graphics g);

  //handles input from canvas, terminates input going to mainscreen manager
  public abstract void handleInput(int action);

  public final void draw(Graphics g)
  {
    paint(g);
  }

  public final void handleKey(int keyCode)
  {
    handleInput(keyCode);
  }

  //image region clipping, custom code
  public static void drawImageRegion(Graphics g, Image image, int dst_x, int dst_y, int x, int y, int width,
                                     int height)
  {
    // Draws the width x height region at (x, y) of image at (dst_x, dst_y) by clipping and
    // shifting the whole image. Source x 32 drawn at 10 puts the image at -22. clipRect only
    // narrows the caller's clip, and the saved clip is restored afterwards.
    int clipX = g.getClipX(); //current capture of clip
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    g.clipRect(dst_x, dst_y, width, height); //destination area
    //need to subtract x and y then pad with append x=> -srcx + dst_x  y->-srcy + dst_y  (translate x,y coordinates to get correct position of image)
    g.drawImage(image, -x + dst_x, -y + dst_y, Graphics.LEFT | Graphics.TOP);
    g.setClip(clipX, clipY, clipWidth, clipHeight); //end of clip/image region
  }

}
//end of base class
