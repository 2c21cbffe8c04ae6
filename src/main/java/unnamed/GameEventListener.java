package unnamed;

import java.util.Vector;

/**
 * Told of the cells (a Vector of CellEvent) that each step of an Actor enters.
 */
public interface GameEventListener
{
    /**
     * Actor calls this for each up or down step, stopped or not.
     */
    void applyHits(Vector hits);
}
