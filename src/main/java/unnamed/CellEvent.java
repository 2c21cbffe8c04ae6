package unnamed;

/**
 * One map cell that a step of an actor enters: its tile type and its place in the map.
 */
public final class CellEvent
{
    /**
     * Copied when the event is made. Later changes to the layer do not update it.
     */
    private final int type;
    private final int row;
    private final int col;

    public CellEvent(final int type, final int row, final int col)
    {
        this.type = type;
        this.row = row;
        this.col = col;
    }

    public final int getType()
    {
        return type;
    }

    public final int getRow()
    {
        return row;
    }

    public final int getCol()
    {
        return col;
    }
}
