package com.sensiblemobiles.template;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level map resource: rows of single-digit cells, one row a line.
 */
public class LevelLoader
{
    /**
     * Returns int[rows][cols], filled row by row from the digits of the resource; anything else
     * in it is skipped, and a missing resource gives an empty map.
     */
    public int[][] load(final String path, final int cols, final int rows)
    {
        final int[][] map = new int[rows][cols];
        final InputStream in = getClass().getResourceAsStream(path);
        if (in == null)
        {
            return map;
        }
        try
        {
            int cell = 0, read;
            // Reading stops once rows * cols digits are in. Extra digits are ignored, and a short
            // file leaves the remaining cells 0.
            while (cell < rows * cols && (read = in.read()) != -1)
            {
                if (read >= '0' && read <= '9')
                {
                    // Digit n goes to row n / cols, column n % cols. With cols 22, digit 23 lands
                    // in row 1, column 1.
                    map[cell / cols][cell % cols] = read - '0';
                    cell++;
                }
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return map;
    }
}
