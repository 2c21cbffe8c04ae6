package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One decoded GIF frame: the full logical-screen image and its delay in milliseconds.
 */
final class Frame {
    /**
     * Package-private: only code in this package makes or reads frames.
     */
    final Image image;
    final int delay;

    Frame(final Image image, final int delay) {
        this.image = image;
        this.delay = delay;
    }
}
