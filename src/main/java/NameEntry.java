import javax.microedition.lcdui.Graphics;

/**
 * Takes the player's name on the high-score row, one letter at a time. Keys arrive as raw MIDP key
 * codes, except the left soft key, which arrives as 5. The last letter of name is the one being
 * chosen.
 */
public final class NameEntry
{
    private static final int MAX_LETTERS = 8;

    public StringBuffer name = new StringBuffer("A");
    public boolean done = false;

    public final void handleKey(int keyCode)
    {
        int last = name.length() - 1;
        switch (keyCode)
        {
            case -1: // up: next letter, Z wraps to A
                name.setCharAt(last, name.charAt(last) == 'Z' ? 'A' : (char) (name.charAt(last) + 1));
                break;

            case -2: // down: previous letter, A wraps to Z
                name.setCharAt(last, name.charAt(last) == 'A' ? 'Z' : (char) (name.charAt(last) - 1));
                break;

            case -4: // right: take the letter and move on to the next one
                if (name.length() < MAX_LETTERS)
                {
                    name.append('A');
                }
                break;

            case -3: // left: back one letter
                if (last > 0)
                {
                    name.setLength(last);
                }
                break;

            case 5: // left soft key
            case -5: // centre key
                done = true;
                break;

            default:
                break;
        }
    }

    public final void draw(Graphics g, int x, int y)
    {
        String text = name.toString();
        int letterX = x + g.getFont().stringWidth(text.substring(0, text.length() - 1));
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        // Underline the letter being chosen.
        g.drawLine(letterX, y + g.getFont().getHeight() - 1, letterX + g.getFont().charWidth(text.charAt(text.length() - 1)) - 1,
                   y + g.getFont().getHeight() - 1);
    }
}
