/**
 * One block of the game board. colour is the frame of blocks.png it is drawn with; an empty cell
 * has colour -1, so it never pairs with another cell. redraw asks the next paint to draw it again.
 */
public final class Cell
{
    public int colour;
    public boolean empty = false;
    public boolean redraw = true;

    public Cell(MainCanvas app, int row)
    {
        // 3, 4 or 5 colours by difficulty.
        colour = app.nextRandomIndex();
    }

    public final void setEmpty(boolean empty)
    {
        this.empty = empty;
        if (empty)
        {
            colour = -1;
        }
        redraw = true;
    }

    public final void setColour(int colour)
    {
        this.colour = colour;
        empty = false;
        redraw = true;
    }
}
