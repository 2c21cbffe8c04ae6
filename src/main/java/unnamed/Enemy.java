package unnamed;

/**
 * An enemy that walks its floor; its sheet is enemy_lft.png with 3 frames.
 */
public final class Enemy extends Sprite
{
    public Enemy(final int x, final int y, final int row, final int col)
    {
        // All movement and drawing come from Sprite. Nothing here sets its image.
        super(x, y, row, col);
    }
}
