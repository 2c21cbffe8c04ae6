/*
 * Holds the goal flag's screen position and a one-frame MIDP sprite of flag.png, scaled to two
 * tiles by two.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The level's goal, two tiles by two, at its marker cell.
 */
public final class FlagSprite
{
    int x, y;
    Sprite sprite;

    public FlagSprite(final int x, final int y)
    {
        this.x = x;
        this.y = y;
        Image image = null;
        try
        {
            image = Image.createImage("/res/game/flag.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The size comes from GameCanvas.scroller, so that scroller must already exist when a flag
        // is built.
        sprite = new Sprite(ImageScaler.scale(image, GameCanvas.scroller.getTileWidth() * 2, GameCanvas.scroller.getTileHeight() * 2));
        sprite.setPosition(x, y);
    }
}
