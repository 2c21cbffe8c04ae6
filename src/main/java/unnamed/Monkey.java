/*
 * A map sprite placed by pixel and cell position and drawn entirely by the Sprite base class's
 * draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monkey extends Sprite
{
    Image image;
    
    public Monkey(final int x, final int y, final int row, final int col)
    {
        super(x, y, row, col);
    }
    
    public final void render(final Graphics graphics)
    {
        super.draw(graphics);
    }
}
