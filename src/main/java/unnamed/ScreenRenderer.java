package unnamed;

/**
 * The screen a TileScroller draws on, asked to repaint when the view moves.
 */
public interface ScreenRenderer
{
    /**
     * Called on each scroll tick that moves the map.
     */
    void requestRepaint();
}
