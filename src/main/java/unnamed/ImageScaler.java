/*
 * Scales images by sampling, for each target pixel, the nearest source pixel, and computes integer
 * percentages.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Nearest-neighbour scaling of images, keeping their alpha, and percentages of screen sizes.
 */
public final class ImageScaler
{
    private ImageScaler()
    {
    }

    public static Image scale(final Image source, final int width, final int height)
    {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        final int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            // Integer division maps each target row onto a source row; scaling 16 rows to 48, y =
            // 47 reads source row 47*16/48 = 15.
            final int sourceRow = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++)
            {
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        // Passing true keeps each pixel's alpha, so transparent areas stay transparent.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * For example, percent(240, 20) gives 48.
     */
    public static int percent(final int value, final int percent)
    {
        // The result truncates, e.g. percent(250, 15) gives 37.
        return value * percent / 100;
    }
}
