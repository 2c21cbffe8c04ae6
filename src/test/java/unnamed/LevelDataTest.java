/*
 * Loads each of the fifteen level maps and checks that code 5, the start, occurs once with code 1
 * two rows below it, and that code 7, the flag, occurs once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sensiblemobiles.template.LevelLoader;

public class LevelDataTest
{
    @Test
    public void eachLevelHasOneStartOnTheGroundFloorAndOneFlag()
    {
        for (int level = 1; level <= 15; level++)
        {
            // load takes the width 22 before the height 80, while the result is indexed
            // map[row][col].
            final int[][] map = new LevelLoader().load("/res/level/level_" + level + ".txt", 22, 80);
            int starts = 0, flags = 0;
            for (int row = 0; row < 80; row++)
            {
                for (int col = 0; col < 22; col++)
                {
                    if (map[row][col] == 5)
                    {
                        starts++;
                        assertEquals("level " + level, 1, map[row + 2][col]);
                    }
                    flags += map[row][col] == 7 ? 1 : 0;
                }
            }
            assertEquals("level " + level, 1, starts);
            assertEquals("level " + level, 1, flags);
        }
    }
}
