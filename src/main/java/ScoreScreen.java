/*
 * Shows the top-ten table for the current difficulty and, after a game, places the player's result
 * in it with a name entry row. draw loads the table text from ScoreStore once. In state 2 it then
 * finds the player's rank with loadScores, waits for NameEntry to finish, and calls insertScore to
 * rebuild and rewrite the table before moving to state 1. Drawing is clipped to the upper
 * two-thirds of the background image and scrolls when the rows overflow it. handleKey scrolls the
 * view or passes keys to the name entry, and select sets state -1 so MainCanvas returns to the
 * menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The top ten for the current difficulty. The table is one string of "name,score,time;" entries.
 * When ranking, the time field is parsed as seconds:hundredths.
 */
public final class ScoreScreen extends Screen
{
    /**
     * Holds a store only while it is open; set back to null after closing.
     */
    public ScoreStore scores;
    /**
     * Cached table text; null makes the next draw read it from the store.
     */
    public StringBuffer scoreData = null;
    
    /**
     * Non-null only while the player is typing a name; while it exists it receives the keys and
     * takes the player's row.
     */
    public NameEntry nameEntry = null;
    
    /**
     * Inner rectangle, inside the image border, where rows are drawn; recomputed on each frame
     * from the image size.
     */
    public int clipX = 0;
    public int clipY = 0;
    public int clipWidth = 0;
    public int clipHeight = 0;
    public int borderOffset = 0;

    public ScoreScreen(MainCanvas mainCanvas)
    {
        this.mainCanvas = mainCanvas;
    }

    public final void draw(Graphics g)
    {
        // Runs on the first frame only: the table is read and the store closed at once, so later
        // frames draw from memory.
        if(scoreData == null)
        {
            scores = new ScoreStore();
            scores.openStore(mainCanvas.difficulty);            
            scoreData = scores.readAllRecords();
            try
            {
                scores.closeStore();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            scores = null;
        }
        
        // These branches make one step per frame. The first frame finds the rank and starts name
        // entry; a later frame either cancels it when the rank is beyond ten or saves the name
        // once NameEntry reports done.
        if(state == 2 && nameEntry == null)
        {
            loadScores();
        }    
        else if(mainCanvas.rank > 10 && state == 2)
        {
            nameEntry = null;
            state = 1;
        }
        else if(state == 2 && nameEntry.done)
        {        
            // insertScore rewrites the store and reloads scoreData, so the drawn table includes
            // the new row from here on.
            insertScore(nameEntry.name.toString());
            nameEntry = null;
            state = 1;
            // Reset so that the refreshed table starts scrolled to the top.
            scrollOffset = 0;
        }
        
        // Images load lazily. If loading fails, a message is drawn and loading is tried again on
        // the next frame.
        if(image == null || frameUp == null || frameDown == null)
        {
            // load image/s
            try
            {
                image = Image.createImage(resourcePath + "/menu.png");
                frameUp = Image.createImage(resourcePath + "/frame_up.png");
                frameDown = Image.createImage(resourcePath + "/frame_down.png");
            }
            catch (Exception ex)
            {
                g.setColor(0xffffff);
                g.drawString("Failed to load image!", 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        if(image != null)
        {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        if(image != null)
        {
            clipX = borderWidth;
            clipY = borderWidth + 1;
            clipWidth = image.getWidth() - 2 * borderWidth;
            // The visible height is two-thirds of the image minus the borders, the same limit the
            // scroll logic uses below.
            clipHeight = 2 * (image.getHeight() / 3) - 2 * borderWidth;
            
            g.setColor(0xC2EB8B);
            borderOffset = 2;
            if(frameUp != null && frameDown != null)
            {
                borderOffset += frameUp.getHeight() / 2;
                g.drawImage(frameUp, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frameDown, 0, image.getHeight() - frameDown.getHeight(), Graphics.TOP | Graphics.LEFT);
                
                g.setColor(0x000000);
                g.fillRect(0, image.getHeight(), frameDown.getWidth(), 1);
            }       
            
            g.setColor(0x000000);            
            // Everything after this is clipped to the inner rectangle, so rows scrolled above or
            // below it are hidden.
            g.setClip(clipX + 2, clipY + 2, clipWidth - 4, clipHeight - 4);
            
            // draw title
            g.setColor(0xFFF0EB);
            String title = "High scores";
            // The title also adds scrollOffset, so it scrolls together with the rows.
            g.drawString(title, image.getWidth() / 2 - g.getFont().stringWidth(title) / 2, g.getClipY() + scrollOffset, Graphics.TOP | Graphics.LEFT);
            
            int nextScoreIndex = -1;
            
            int rank = 1;                                    
            // Columns are right-aligned to fit the widest expected text: time gets the width of
            // "999:99" measured from the right edge, and score gets the width of "120" to the left
            // of that.
            int timeX = g.getClipWidth() + g.getClipX() - g.getFont().stringWidth("999:99");
            int scoreX = timeX - g.getFont().stringWidth("120");
            
            String name;
            String table;            
            String scoreField;
            String time;
            String score;    
            int commaIndex;
            int secondCommaIndex;
            table = scoreData.toString();
            // Walks the entries by their ';' positions. nextScoreIndex holds the last ';' read and
            // starts at -1, so the first name begins at index 0.
            while (nextScoreIndex < table.length() - 1)
            {  
                // Each rank sits one font height lower than the one before, below the clip top,
                // which leaves the first line for the title.
                int y = g.getClipY() + rank * g.getFont().getHeight() + scrollOffset;
                if(rank > 10)
                {
                    break;
                }                
                // While a name is being entered, the player's rank takes this row and
                // nextScoreIndex is not advanced, so the stored entry at this rank is drawn one
                // row lower.
                if(rank == mainCanvas.rank && nameEntry != null)
                {
                    // current score, draw name entry facility
                    name = rank + ". ";
                    // scroll so that the entry row is visible
                    if(y + g.getFont().getHeight() > 2 * (image.getHeight() / 3))
                    {
                        // Jumps to the bottom of the scroll range, using the scrollMin worked out
                        // on an earlier frame.
                        scrollOffset = scrollMin;
                    }                    
                    
                    g.setColor(0xFFFFFF);
                    g.drawString(name, g.getClipX(), y, Graphics.TOP | Graphics.LEFT);                    
                    nameEntry.draw(g, g.getClipX() + g.getFont().stringWidth(name), y);                                        
                    g.drawString("" + mainCanvas.score, scoreX, y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(mainCanvas.timeString, timeX, y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    // When nextScoreIndex is -1, indexOf treats the negative start as 0.
                    commaIndex = table.indexOf(',', nextScoreIndex);
                    secondCommaIndex = table.indexOf(',', commaIndex + 1);
                    scoreField = table.substring(commaIndex + 1, table.indexOf(',', commaIndex + 1));
                    // The score field must parse as an int; the drawn text is rebuilt from the
                    // parsed value.
                    score = Integer.parseInt(scoreField) + "";
                    time = table.substring(secondCommaIndex + 1, table.indexOf(';', secondCommaIndex + 1));
                    
                    g.setColor(0xFFFFFF);
                    name = rank + ". " + table.substring(nextScoreIndex + 1, commaIndex);
                    g.drawString(name, g.getClipX(), y, Graphics.TOP | Graphics.LEFT);                    
                    
                    g.drawString(score, scoreX, y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(time, timeX, y, Graphics.TOP | Graphics.LEFT);
                    // Moves to this entry's ';', which becomes the starting point for the next
                    // entry.
                    nextScoreIndex = table.indexOf(';', nextScoreIndex + 1);
                }
                rank++;
            }
            
            // The row after the last one drawn; it is used both for an entry row placed at the end
            // and for the scroll limit.
            int y = g.getClipY() + 2 + rank * g.getFont().getHeight();
            // Handles the player's rank falling after every stored entry, including an empty
            // table, as long as the rank is ten or less.
            if((table.length() == 0 || mainCanvas.rank == rank) && nameEntry != null && state == 2 && rank <= 10)
            {
                name = rank + ". ";                
                // scroll so that the entry row is visible
                if(y + scrollOffset + g.getFont().getHeight() > 2 * (image.getHeight() / 3))
                {
                    scrollOffset = scrollMin;
                }
                g.setColor(0xFFFFFF);
                g.drawString(name, g.getClipX(), y + scrollOffset, Graphics.TOP | Graphics.LEFT);
                                
                nameEntry.draw(g, g.getClipX() + g.getFont().stringWidth(name), y + scrollOffset);                                    
                g.drawString("" + mainCanvas.score, scoreX, y + scrollOffset, Graphics.TOP | Graphics.LEFT);
                g.drawString(mainCanvas.timeString, timeX, y + scrollOffset, Graphics.TOP | Graphics.LEFT);                                                
            }
            
            // If the bottom of the last row passes the visible two-thirds, scrolling is turned on.
            // scrollMin becomes the negative shift that brings that row into view; for example, a
            // visible bottom of 80 and a row bottom of 95 give scrollMin -15.
            if(y + g.getFont().getHeight() > 2 * (image.getHeight() / 3))
            {
                scrollable = true;            
                scrollMin = 2 * (image.getHeight() / 3) - (y + g.getFont().getHeight());
                
                // Keeps the current offset inside the range when the limit moves up.
                if(scrollOffset < scrollMin)
                {
                    scrollOffset = scrollMin;
                }
            }
        }
    }
    

    public final void handleKey(int keyCode)
    {
        // During name entry every key goes to NameEntry, including the raw key codes that
        // MainCanvas passes through.
        if(nameEntry != null)
        {
            nameEntry.handleKey(keyCode);
            return;
        }
        switch (keyCode)
        {
            case 1: // up
            {
                if(scrollable)
                {
                    // Up moves the rows down by 5 pixels, capped at 0 so the title cannot move
                    // below its place.
                    scrollOffset += 5;
                    if(scrollOffset > 0)
                    {
                        scrollOffset = 0;
                    }
                }
                break;
            }
            
            case 2: // down
            {
                if(scrollable)
                {
                    // Down moves the rows up by 5 pixels, stopping at scrollMin so the last row
                    // stays visible.
                    scrollOffset -= 5;
                    if(scrollOffset < scrollMin)
                    {
                        scrollOffset = scrollMin;
                    }
                }
                break;
            }            
            
            case 5: // select
            {
                // Leaves the table; MainCanvas then replaces this screen with the menu.
                state = -1;
            }
        }            
    }

    /**
     * Reads the current table again, clears the store, and writes back one record that holds the
     * merged table of at most ten entries.
     */
    private void insertScore(String name)
    {
        scores = new ScoreStore();
        scores.openStore(mainCanvas.difficulty);
        scoreData = scores.readAllRecords();
        StringBuffer newRecord = new StringBuffer("");
        // Records are deleted before the new table is built, so afterwards the store holds only
        // the record written below.
        scores.clearRecords();
        
        int count = 0;
        int nextScoreIndex = -1;
        int commaIndex = -1;
        int secondCommaIndex = -1;
        int score = 0;
        int inserted = 0;
        
        String originalScores = scoreData.toString();
        String recordText = null;
        // count is the number of entries written so far. Stopping at 10 drops the lowest-placed
        // entry when the player's row is added to a full table.
        while (nextScoreIndex < originalScores.length() - 1 && count < 10)
        {
            try
            {
                recordText = originalScores.substring(nextScoreIndex + 1, originalScores.indexOf(';', nextScoreIndex + 1));
                // Until the player's row is placed, each stored entry is compared with the result.
                if(inserted == 0)
                {
                    commaIndex = originalScores.indexOf(',', nextScoreIndex);
                    secondCommaIndex = originalScores.indexOf(',', commaIndex + 1);
                    score = Integer.parseInt(originalScores.substring(commaIndex + 1, originalScores.indexOf(',', commaIndex + 1)));

                    String rawTime = originalScores.substring(secondCommaIndex + 1, originalScores.indexOf(';', secondCommaIndex + 1));
                    // The time is split at ':' into seconds and hundredths; for example 12:05
                    // gives 12 and 5.
                    int scoreSeconds = Integer.parseInt(rawTime.substring(0, rawTime.indexOf(':')));
                    int scoreHundredths = Integer.parseInt(rawTime.substring(rawTime.indexOf(':') + 1, rawTime.length()));
                    // The stored entry stays ahead if the player's score is higher, or equal with
                    // a longer time (seconds, then hundredths). So the table runs from the lowest
                    // score up, and an exact tie, e.g. 50 at 2:10 against 50 at 2:10, puts the new
                    // entry first.
                    if(mainCanvas.score >= score && (mainCanvas.score != score || mainCanvas.seconds >= scoreSeconds)
                            && (mainCanvas.score != score || mainCanvas.seconds != scoreSeconds || mainCanvas.hundredths > scoreHundredths))
                    {
                        newRecord.append(recordText);
                        newRecord.append(';');
                        nextScoreIndex = originalScores.indexOf(';', nextScoreIndex + 1);
                    }
                    else
                    {
                        // The player's row is written here and nextScoreIndex stays where it is,
                        // so the same stored entry is copied on the next pass, one place lower.
                        newRecord.append(name);
                        newRecord.append(',');
                        newRecord.append(mainCanvas.score);
                        newRecord.append(',');
                        newRecord.append(mainCanvas.timeString);
                        newRecord.append(';');
                        inserted = 1;
                        // The rank is the one-based position at which the row was written.
                        mainCanvas.rank = count + 1;
                    }
                    count++;
                }
                else
                {
                    newRecord.append(recordText);
                    newRecord.append(';');
                    nextScoreIndex = originalScores.indexOf(';', nextScoreIndex + 1);
                    count++;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // A malformed entry throws here; the rebuilt text is emptied and the scan stops.
                newRecord = new StringBuffer("");
                break;
            }

        }
        // The result placed after every stored entry, so it is appended if fewer than ten entries
        // were written.
        if(inserted == 0 && count < 10)
        {
            newRecord.append(name);
            newRecord.append(',');
            newRecord.append(mainCanvas.score);
            newRecord.append(',');
            newRecord.append(mainCanvas.timeString);
            newRecord.append(';');
            mainCanvas.rank = count + 1;
        }
        scores.writeRecord(newRecord.toString());
        // Reloaded from the store so that drawing uses exactly what was saved.
        scoreData = scores.readAllRecords();
        try
        {
            scores.closeStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        scores = null;

    }

    /**
     * Finds where the result would rank, using the same ordering as insertScore but writing
     * nothing, then starts name entry. For example, with "a,10,5:00;b,20,3:00;" and a score of 15,
     * entry a is passed (count 1) and entry b stops the scan, which gives rank 2.
     */
    private void loadScores()
    {
        // Loads the table only if draw has not already cached it.
        if(scoreData == null)
        {
            scores = new ScoreStore();
            scores.openStore(mainCanvas.difficulty);
            scoreData = scores.readAllRecords();
        }
        
        int count = 0;
        int nextScoreIndex = -1;
        int commaIndex = -1;
        int secondCommaIndex = -1;
        int score = 0;
        int inserted = 0;

        String originalScores = scoreData.toString();
        String recordText = null;
        while (nextScoreIndex < originalScores.length() - 1)
        {
            // Once ten entries are ahead, count becomes 11, which gives the rank 11 that draw
            // treats as outside the table.
            if(count >= 10)
            {
                count++;
                break;
            }
            try
            {
                recordText = originalScores.substring(nextScoreIndex + 1, originalScores.indexOf(';', nextScoreIndex + 1));
                commaIndex = originalScores.indexOf(',', nextScoreIndex);
                secondCommaIndex = originalScores.indexOf(',', commaIndex + 1);
                score = Integer.parseInt(originalScores.substring(commaIndex + 1, originalScores.indexOf(',', commaIndex + 1)));
                
                String rawTime = originalScores.substring(secondCommaIndex + 1, originalScores.indexOf(';', secondCommaIndex + 1));
                int scoreSeconds = Integer.parseInt(rawTime.substring(0, rawTime.indexOf(':')));
                int scoreHundredths = Integer.parseInt(rawTime.substring(rawTime.indexOf(':') + 1, rawTime.length()));
                if(mainCanvas.score >= score && (mainCanvas.score != score || mainCanvas.seconds >= scoreSeconds)
                        && (mainCanvas.score != score || mainCanvas.seconds != scoreSeconds || mainCanvas.hundredths > scoreHundredths))
                {
                    nextScoreIndex = originalScores.indexOf(';', nextScoreIndex + 1);
                    count++;
                }
                else
                {     
                    inserted = 1;
                    // The first stored entry that does not stay ahead of the result gives its
                    // one-based rank.
                    mainCanvas.rank = count + 1;
                    break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                break;
            }        
        }
        // Every stored entry that was checked stays ahead, so the result ranks right after them;
        // an empty table gives rank 1.
        if(inserted == 0)
        {
            mainCanvas.rank = count + 1;
        }
        // Created even for rank 11; draw cancels it on the next frame.
        nameEntry = new NameEntry();
    }
}
