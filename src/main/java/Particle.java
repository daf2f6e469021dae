import javax.microedition.lcdui.Graphics;

/**
 * A small square in a blasted block's colour that flies off sideways and falls. It moves on every
 * paint and is no longer alive once it has left the screen or after MAX_FRAMES frames.
 */
public final class Particle
{
    // The flat colours of the seven frames of blocks.png.
    private static final int[] COLOURS =
    {
        0xE02020, 0x2060E0, 0x20C040, 0xE0D020, 0xA030D0, 0x20D0D0, 0xF08020
    };
    private static final int MAX_FRAMES = 40;

    public boolean alive = true;
    private int x;
    private int y;
    private int size;
    private int speedX;
    private int speedY;
    private int rgb;
    private int frames = 0;

    /**
     * @param size the side of the square
     * @param speed the sideways step per frame
     * @param colour the block colour (frame of blocks.png)
     * @param lift the upward start speed
     * @param sign the side it flies to, +1 or -1
     */
    public Particle(int x, int y, int size, int speed, int colour, int lift, int sign)
    {
        this.x = x;
        this.y = y;
        this.size = size;
        this.speedX = speed * sign;
        this.speedY = -lift;
        this.rgb = COLOURS[colour];
    }

    public final void paint(Graphics g)
    {
        g.setColor(rgb);
        g.fillRect(x, y, size, size);
        x += speedX;
        y += speedY;
        // Gravity pulls it down a little more each frame.
        speedY++;
        frames++;
        if (frames > MAX_FRAMES || x + size < 0 || x > g.getClipX() + g.getClipWidth() || y > g.getClipY() + g.getClipHeight())
        {
            alive = false;
        }
    }
}
