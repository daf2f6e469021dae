import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CapjongMidlet extends MIDlet implements CommandListener
{	
    public boolean finished = false;    
    private Display display;
    private MainCanvas gameCanvas;
    
    public void startApp()
    {
        display = Display.getDisplay(this);

        // startApp also runs again after a pause; the canvas and its loop thread are built only on
        // the first call, so resuming keeps the same game.
        if(gameCanvas == null)
        {
            gameCanvas = new MainCanvas(this);
            gameCanvas.startThread();                                    
        }

        
        display.setCurrent(gameCanvas);                
    }

    /**
     * Called when MIDlet is paused.
     */
    public final void pauseApp()
    {

    }    

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional	 if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional)
    {

    }




    /**
     * Called by the system to indicate that a command has been invoked on a particular displayable.
     * @param command	  the Command that was invoked
     * @param displayable	 the Displayable where the command was invoked
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command.getCommandType() == Command.EXIT)
        {
            // destroyApp runs before notifyDestroyed so cleanup happens before the system is told
            // the MIDlet is gone.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
