/*
 * Decodes hand-built GIF byte tables with GifDecoder and reads the frames back through getRGB to
 * check colours, frame delays, disposal at the canvas edge and the status that read returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class GifDecoderTest
{
    /** 2 x 2, colours red and blue; frame 1 all red for 50 ms, frame 2 all blue for 100 ms. */
    private static final int[] TWO_FRAMES = {
        'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 0, 0,
        0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,
        0x21, 0xF9, 4, 0, 5, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x04, 0x00, 0x05, 0,
        0x21, 0xF9, 4, 0, 10, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x4C, 0x12, 0x05, 0,
        0x3B};

    /**
     * Narrows each int to a byte, so values above 127 such as 0xFF become negative bytes that a
     * reader takes back as unsigned; ints keep the tables free of casts.
     */
    private static DataInputStream stream(final int[] values)
    {
        final byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            bytes[i] = (byte) values[i];
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    public void decodesEachFrameWithItsColoursAndDelay() throws Exception
    {
        Host.start();
        final GifDecoder decoder = new GifDecoder();
        // read answers 0 for a well-formed stream; the last test shows 2 for a null stream and 1
        // for a broken one.
        assertEquals(0, decoder.read(stream(TWO_FRAMES)));
        assertEquals(2, decoder.getFrameCount());
        final int[] pixel = new int[1];
        // getRGB takes offset 0, scan length 1, then x, y, width and height, so this reads the
        // bottom-right pixel and the next call reads the top-left one, showing each frame covers
        // the whole canvas.
        decoder.getFirstFrame().getRGB(pixel, 0, 1, 1, 1, 1, 1);
        assertEquals(0xFFFF0000, pixel[0]);
        decoder.getFrame(1).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF0000FF, pixel[0]);
        // Delays come back in milliseconds, the values the table comment gives.
        assertEquals(50, decoder.getFrameDelay(0));
        assertEquals(100, decoder.getFrameDelay(1));
    }

    /**
     * 2 x 2, red and blue, blue background; frame 1 all red at (1, 0), half past the right edge,
     * cleared to the background after it; frame 2 one red pixel at (0, 0).
     */
    private static final int[] DISPOSAL_PAST_THE_EDGE = {
        'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 1, 0,
        0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,
        0x21, 0xF9, 4, 0x08, 0, 0, 0, 0,
        0x2C, 1, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x04, 0x00, 0x05, 0,
        0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
        0x3B};

    /**
     * Reads the whole 2 x 2 frame with scan length 2, giving top-left, top-right, bottom-left,
     * bottom-right in that order.
     */
    private static int[] pixels(final GifDecoder decoder, final int frame)
    {
        final int[] pixels = new int[4];
        decoder.getFrame(frame).getRGB(pixels, 0, 2, 0, 0, 2, 2);
        return pixels;
    }

    @Test
    public void aSecondGifStartsBlankAndADisposalStaysInsideTheCanvas() throws Exception
    {
        Host.start();
        final GifDecoder decoder = new GifDecoder();
        // The same decoder reads a second GIF, so nothing from the first may show: pixels no frame
        // covers must come out white.
        decoder.read(stream(TWO_FRAMES));
        assertEquals(0, decoder.read(stream(DISPOSAL_PAST_THE_EDGE)));
        final int white = 0xFFFFFFFF, red = 0xFFFF0000, blue = 0xFF0000FF;
        // Frame 0 is placed at x 1, so only its left column lands on the canvas, in column 1;
        // column 0 stays white.
        assertArrayEquals(new int[] {white, red, white, red}, pixels(decoder, 0));
        // Disposal clears frame 0's area to the blue background only inside the canvas, column 1,
        // and frame 1 then draws its red pixel at (0, 0); the bottom-left pixel keeps the blank
        // white.
        assertArrayEquals(new int[] {red, blue, white, blue}, pixels(decoder, 1));
    }

    @Test
    public void aMissingOrBrokenStreamReturnsItsStatus() throws Exception
    {
        Host.start();
        assertEquals(2, new GifDecoder().read(null));
        // A stream whose header is not a GIF header answers 1, as do the cut and colourless
        // streams below.
        assertEquals(1, new GifDecoder().read(stream(new int[] {0x89, 'P', 'N', 'G', 13, 10, 26, 10})));
        // cut inside the global colour table
        assertEquals(1, new GifDecoder().read(stream(new int[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 0, 0, 0xFF, 0, 0})));
        // a transparent frame with no colour table at all
        assertEquals(1, new GifDecoder().read(stream(new int[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0, 0, 0,
            0x21, 0xF9, 4, 0x01, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x04, 0x00, 0x05, 0, 0x3B})));
    }
}
