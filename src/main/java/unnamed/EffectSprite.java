package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The debris of a broken brick: three frames of one tile each, falling from where it broke.
 */
public final class EffectSprite
{
    int x, y, frame, tick;
    Sprite sprite;

    public EffectSprite(final int x, final int y, final int tileWidth)
    {
        this.x = x;
        this.y = y;
        Image image = null;
        try
        {
            image = Image.createImage("/res/game/effect.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The sheet is scaled to three tiles wide by one tall, so each of the game sprite's frames
        // is a tileWidth square.
        sprite = new Sprite(ImageScaler.scale(image, tileWidth * 3, tileWidth), tileWidth, tileWidth);
        sprite.setPosition(x, y);
    }
}
