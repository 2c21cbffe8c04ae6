/*
 * Decodes a GIF stream into a list of composited MIDP images, one per frame, each paired with its
 * delay in milliseconds. read resets the per-stream state, reads the header and global color
 * table, then readContents walks the blocks. Graphic control extensions set the disposal,
 * transparency and delay for the next frame. Each image descriptor is LZW-decoded by
 * decodeImageData into palette indices, which are painted over a canvas rebuilt from the previous
 * frame. The getters only index the frames list built by the last read. The two static images
 * carry the canvas between frames, so every instance shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    /**
     * Returns a frame's stored delay in milliseconds, or -1 for an index outside 0..frameCount-1;
     * the returned value is also written to delayMs.
     */
    public final int getFrameDelay(final int index) {
        return this.delayMs = ((index >= 0 && index < this.frameCount) ? ((Frame)this.frames.elementAt(index)).delay : -1);
    }
    
    public final int getFrameCount() {
        return this.frameCount;
    }
    
    public final Image getFirstFrame() {
        return this.getFrame(0);
    }
    
    /**
     * Returns null for an out-of-range index instead of throwing. Each stored frame is a full
     * canvas-sized image, not just the frame's own rectangle.
     */
    public final Image getFrame(final int index) {
        Image image = null;
        if (index >= 0 && index < this.frameCount) {
            image = ((Frame)this.frames.elementAt(index)).image;
        }
        return image;
    }
    
    /**
     * Decodes a whole stream and returns the status: 0 on success, 1 on a format or read error, 2
     * when the stream is null. State that could carry over from an earlier call is reset first.
     * The stream is closed whether or not decoding succeeded, and frames added before an error
     * stay in the list.
     */
    public final int read(final DataInputStream stream) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector<Object>();
        this.globalColorTable = null;
        this.localColorTable = null;
        this.prevDisposalMethod = 0;
        if (stream != null) {
            this.input = stream;
            // The header is read first because readContents uses the width, height and global
            // table it sets.
            this.readHeader();
            if (!this.hasError()) {
                this.readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
            try {
                stream.close();
            }
            catch (IOException ex) {}
        }
        else {
            this.status = 2;
        }
        return this.status;
    }
    
    private boolean hasError() {
        return this.status != 0;
    }
    
    /**
     * Returns the next byte as 0..255, or -1 at end of stream. End of stream alone sets no error;
     * an IOException sets status 1 and returns 0. A -1 reaching readContents falls to its default
     * case, which sets status 1.
     */
    private int readByte() {
        int read = 0;
        try {
            read = this.input.read();
        }
        catch (IOException ex) {
            this.status = 1;
        }
        return read;
    }
    
    /**
     * Reads one data sub-block: a length byte, then that many bytes into blockBuffer, looping
     * because read may return fewer bytes than asked. A length of 0 is the terminator and reads
     * nothing more. Fewer bytes than promised set status 1. The 256-byte buffer fits the largest
     * length, 255.
     */
    private int readBlock() {
        this.blockSize = this.readByte();
        int count = 0;
        if (this.blockSize > 0) {
            try {
                while (count < this.blockSize) {
                    final int read = this.input.read(this.blockBuffer, count, this.blockSize - count);
                    if (read == -1) {
                        break;
                    }
                    count += read;
                }
            }
            catch (IOException ex) {}
            if (count < this.blockSize) {
                this.status = 1;
            }
        }
        return count;
    }
    
    /**
     * Packs each RGB triple into an opaque ARGB int; for example, bytes 0x12 0x34 0x56 become
     * 0xFF123456. The table always has 256 entries, so any byte-sized index stays in bounds, and
     * unused entries stay 0. Because every real color has alpha 0xFF, 0 never equals a real color,
     * and compositing treats 0 as transparent. A short read returns null with status 1.
     */
    private int[] readColorTable(final int colorCount) {
        final int byteCount = 3 * colorCount;
        int[] table = null;
        final byte[] rgb = new byte[byteCount];
        int readCount = 0;
        try {
            for (readCount = 0; readCount < byteCount; ++readCount) {
                rgb[readCount] = this.input.readByte();
            }
        }
        catch (IOException ex) {}
        if (readCount < byteCount) {
            this.status = 1;
        }
        else {
            table = new int[256];
            int colorIndex = 0;
            int byteIndex = 0;
            while (colorIndex < colorCount) {
                final int red = rgb[byteIndex++] & 0xFF;
                final int green = rgb[byteIndex++] & 0xFF;
                final int blue = rgb[byteIndex++] & 0xFF;
                table[colorIndex++] = (0xFF000000 | red << 16 | green << 8 | blue);
            }
        }
        return table;
    }
    
    /**
     * Dispatches on each block introducer until the trailer or an error: 33 starts an extension,
     * 44 an image and 59 ends the file, while a stray 0 is skipped. Any other byte, including the
     * -1 from end of stream, sets status 1 and stops the loop.
     */
    private void readContents() {
        boolean done = false;
        while (!done && !this.hasError()) {
            switch (this.readByte()) {
                // extension block
                case 33: {
                    switch (this.readByte()) {
                        // graphic control extension
                        case 249: {
                            // Skips the sub-block length byte that precedes the packed field.
                            this.readByte();
                            final int packed = this.readByte();
                            // Bits 2 to 4 hold the disposal method; for example, packed 0x09 gives
                            // (0x09 & 28) >> 2 = 2, with the transparency bit set. Method 0 is
                            // mapped to 1.
                            this.disposalMethod = (packed & 28) >> 2;
                            if (this.disposalMethod == 0) {
                                this.disposalMethod = 1;
                            }
                            this.hasTransparency = ((packed & 0x1) != 0x0);
                            // The stream gives the delay in hundredths of a second, so 5 becomes
                            // 50 ms.
                            this.delayMs = this.readShort() * 10;
                            this.transparentIndex = this.readByte();
                            // Consumes the terminator that ends this extension.
                            this.readByte();
                            break;
                        }
                        // application extension
                        case 255: {
                            // The first sub-block holds the 11-byte application identifier. Both
                            // branches then skip the remaining sub-blocks, so no loop count is
                            // kept.
                            this.readBlock();
                            String applicationId = "";
                            for (int i = 0; i < 11; ++i) {
                                applicationId += (char)this.blockBuffer[i];
                            }
                            if (applicationId.equals("NETSCAPE2.0")) {
                                this.skipNetscapeBlocks();
                                break;
                            }
                            this.skipBlocks();
                            break;
                        }
                        default: {
                            this.skipBlocks();
                            break;
                        }
                    }
                    break;
                }
                // trailer
                case 59: {
                    done = true;
                    break;
                }
                case 0: {
                    break;
                }
                default: {
                    this.status = 1;
                    break;
                }
                // image descriptor
                case 44: {
                    // Position and size are relative to the logical screen read in the header.
                    this.frameLeft = this.readShort();
                    this.frameTop = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    final int packed = this.readByte();
                    this.hasLocalColorTable = ((packed & 0x80) != 0x0);
                    this.interlaced = ((packed & 0x40) != 0x0);
                    // The low three bits n give the table size as 2 << n, so 0 means 2 colors and
                    // 7 means 256.
                    this.localColorTableSize = 2 << (packed & 0x7);
                    if (this.hasLocalColorTable) {
                        this.localColorTable = this.readColorTable(this.localColorTableSize);
                        this.activeColorTable = this.localColorTable;
                    }
                    else {
                        this.activeColorTable = this.globalColorTable;
                        // When the background index is also the transparent index, the background
                        // color saved for a later disposal to background becomes transparent 0.
                        if (this.backgroundIndex == this.transparentIndex) {
                            this.backgroundColor = 0;
                        }
                    }
                    // The transparent entry is set to 0 for this frame only and restored after
                    // compositing, because the table may be the global table that later frames
                    // use.
                    int savedTransparentColor = 0;
                    if (this.hasTransparency && this.activeColorTable != null) {
                        savedTransparentColor = this.activeColorTable[this.transparentIndex];
                        this.activeColorTable[this.transparentIndex] = 0;
                    }
                    // With neither a local nor a global table, the frame cannot be colored, so
                    // decoding ends with status 1.
                    if (this.activeColorTable == null) {
                        this.status = 1;
                    }
                    if (!this.hasError()) {
                        this.pixelIndices = this.decodeImageData();
                        // Consumes the terminator and any sub-blocks the decoder left unread.
                        this.skipBlocks();
                        if (this.hasError()) {
                            break;
                        }
                        ++this.frameCount;
                        // The canvas starts from a new mutable image the size of the logical
                        // screen. Its pixels are the base unless a previous image exists below, in
                        // which case that image's pixels replace them.
                        GifDecoder.currentImage = Image.createImage(this.width, this.height);
                        try {
                            this.pixels = new int[this.width * this.height];
                            GifDecoder.currentImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
                        }
                        catch (Exception ex) {}
                        // apply the previous frame's disposal method
                        if (this.prevDisposalMethod > 0) {
                            // Disposal 3 restores what was shown before the previous frame.
                            // frameCount already counts this frame, so frameIndex is the previous
                            // frame's index and frameIndex - 1 the one before it. For the third
                            // frame, frameIndex 1 selects frame 0. For the second frame no earlier
                            // image exists, so the blank base is kept.
                            if (this.prevDisposalMethod == 3) {
                                final int frameIndex = this.frameCount - 2;
                                if (frameIndex > 0) {
                                    GifDecoder.previousImage = this.getFrame(frameIndex - 1);
                                }
                                else {
                                    GifDecoder.previousImage = null;
                                }
                            }
                            // For other methods, previousImage is the last composited frame, so
                            // the new frame is drawn over a full copy of it.
                            if (GifDecoder.previousImage != null) {
                                try {
                                    this.prevPixels = new int[this.width * this.height];
                                    GifDecoder.previousImage.getRGB(this.prevPixels, 0, this.width, 0, 0, this.width, this.height);
                                }
                                catch (Exception ex) {}
                                System.arraycopy(this.prevPixels, 0, this.pixels, 0, this.width * this.height);
                                // Disposal 2 clears the previous frame's rectangle to the
                                // background color saved with that frame, or to transparent 0 when
                                // this frame uses transparency.
                                if (this.prevDisposalMethod == 2) {
                                    int previousBackgroundColor = 0;
                                    if (!this.hasTransparency) {
                                        previousBackgroundColor = this.previousBackgroundColor;
                                    }
                                    // Clipped to the canvas like the frame's own pixels.
                                    for (int j = 0; j < this.prevHeight && this.prevTop + j < this.height; ++j) {
                                        int pixelPos = (this.prevTop + j) * this.width + this.prevLeft;
                                        final int rowEnd = pixelPos + Math.min(this.prevWidth, this.width - this.prevLeft);
                                        while (pixelPos < rowEnd) {
                                            this.pixels[pixelPos++] = previousBackgroundColor;
                                        }
                                    }
                                }
                            }
                        }
                        // k counts rows in decoded order, so the source offset is always k *
                        // frameWidth. line is the destination row, which differs from k only for
                        // interlaced frames.
                        int k = 0;
                        int iPass = 1;
                        int increment = 8;
                        int nextLine = 0;
                        while (k < this.frameHeight) {
                            int line = k;
                            // Interlaced rows arrive in four passes: every 8th row from 0, every
                            // 8th from 4, every 4th from 2, then every 2nd from 1. For frameHeight
                            // 10, the rows come as 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                            if (this.interlaced) {
                                if (nextLine >= this.frameHeight) {
                                    ++iPass;
                                    switch (iPass) {
                                        case 2: {
                                            nextLine = 4;
                                            break;
                                        }
                                        case 3: {
                                            nextLine = 2;
                                            increment = 4;
                                            break;
                                        }
                                        case 4: {
                                            nextLine = 1;
                                            increment = 2;
                                            break;
                                        }
                                    }
                                }
                                line = nextLine;
                                nextLine += increment;
                            }
                            final int destRow = line + this.frameTop;
                            // Rows below the canvas are dropped. end is clamped to the row's last
                            // pixel, so a frame wider than the canvas does not spill into the next
                            // row.
                            if (destRow < this.height) {
                                final int rowStart = destRow * this.width;
                                final int start = rowStart + this.frameLeft;
                                int end = start + this.frameWidth;
                                if (rowStart + this.width < end) {
                                    end = rowStart + this.width;
                                }
                                int src = k * this.frameWidth;
                                int dest = start;
                                while (dest < end) {
                                    final int colorIndex = this.pixelIndices[src++] & 0xFF;
                                    final int color = this.activeColorTable[colorIndex];
                                    // A 0 entry (the masked transparent index or an unused slot)
                                    // leaves the canvas pixel beneath showing.
                                    if (color != 0) {
                                        this.pixels[dest] = color;
                                    }
                                    ++dest;
                                }
                            }
                            ++k;
                        }
                        // Builds an image without alpha processing from the composited pixels; the
                        // frame keeps the delay set by its graphic control extension.
                        GifDecoder.currentImage = Image.createRGBImage(this.pixels, this.width, this.height, false);
                        this.frames.addElement(new Frame(GifDecoder.currentImage, this.delayMs));
                        if (this.hasTransparency) {
                            this.activeColorTable[this.transparentIndex] = savedTransparentColor;
                        }
                        // Saves this frame's disposal method, rectangle, image and background for
                        // the next frame to apply.
                        this.prevDisposalMethod = this.disposalMethod;
                        this.prevLeft = this.frameLeft;
                        this.prevTop = this.frameTop;
                        this.prevWidth = this.frameWidth;
                        this.prevHeight = this.frameHeight;
                        GifDecoder.previousImage = GifDecoder.currentImage;
                        this.previousBackgroundColor = this.backgroundColor;
                        // Cleared so the next frame without its own table falls back to the global
                        // table. A graphic control extension applies to one frame only, so the next
                        // frame without one is unspecified (1), opaque and without delay.
                        this.localColorTable = null;
                        this.disposalMethod = 1;
                        this.hasTransparency = false;
                        this.delayMs = 0;
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Reads the 6-byte signature but checks only its GIF prefix. Then come the screen width and
     * height, a packed byte whose top bit flags a global table, the background index, and a
     * skipped aspect-ratio byte.
     */
    private void readHeader() {
        String signature = "";
        for (int i = 0; i < 6; ++i) {
            signature += (char)this.readByte();
        }
        if (!signature.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = this.readShort();
        this.height = this.readShort();
        final int packed = this.readByte();
        this.hasGlobalColorTable = ((packed & 0x80) != 0x0);
        this.globalColorTableSize = 2 << (packed & 0x7);
        this.backgroundIndex = this.readByte();
        this.readByte();
        if (this.hasGlobalColorTable && !this.hasError()) {
            this.globalColorTable = this.readColorTable(this.globalColorTableSize);
            if (!this.hasError()) {
                // Looked up once per stream; frame decoding may later set it to 0.
                this.backgroundColor = this.globalColorTable[this.backgroundIndex];
            }
        }
    }
    
    /**
     * Skips the remaining sub-blocks of the extension up to the terminator, the same way
     * skipBlocks does.
     */
    private void skipNetscapeBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
    
    /**
     * Little-endian: bytes 0x40 0x01 give 0x0140 = 320.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }
    
    // LZW decoding of the current frame's image data into palette indices
    private byte[] decodeImageData() {
        // Buffers are reused across frames, and the index array grows only when a frame needs
        // more. The tables hold the 4096 codes of 12-bit LZW, and the stack has one spare slot for
        // the extra pixel pushed in the special case below.
        final int pixelCount = this.frameWidth * this.frameHeight;
        if (this.pixelIndices == null || this.pixelIndices.length < pixelCount) {
            this.pixelIndices = new byte[pixelCount];
        }
        if (this.prefixTable == null) {
            this.prefixTable = new short[4096];
        }
        if (this.suffixTable == null) {
            this.suffixTable = new byte[4096];
        }
        if (this.pixelStack == null) {
            this.pixelStack = new byte[4097];
        }
        // dataSize is the minimum code size. With 8, clear is 256, end of information is 257, the
        // first free code is 258, and codes start 9 bits wide.
        final int dataSize = this.readByte();
        final int clear = 1 << dataSize;
        final int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Root codes decode to themselves: suffix i is byte i.
        for (int i = 0; i < clear; ++i) {
            this.prefixTable[i] = 0;
            this.suffixTable[i] = (byte)i;
        }
        // insertIndex is the read position in blockBuffer and blockIndex the number of bytes left
        // in it. datum holds unconsumed bits, least significant first, and bits counts them.
        int insertIndex = 0;
        int pixelIndex = 0;
        int stackPointer = 0;
        int pixel = 0;
        int blockIndex = 0;
        int bits = 0;
        int datum = 0;
        int decoded = 0;
        while (decoded < pixelCount) {
            // Output is popped from the stack first. Only when the stack is empty is another code
            // decoded, with bytes fetched one at a time until a whole code is available.
            if (stackPointer == 0) {
                if (bits < codeSize) {
                    if (blockIndex == 0) {
                        // A terminator or a failed read ends the data; the remaining indices are
                        // zero-filled below.
                        if ((blockIndex = this.readBlock()) <= 0) {
                            break;
                        }
                        insertIndex = 0;
                    }
                    datum += (this.blockBuffer[insertIndex] & 0xFF) << bits;
                    bits += 8;
                    ++insertIndex;
                    --blockIndex;
                }
                else {
                    int code = datum & codeMask;
                    datum >>= codeSize;
                    bits -= codeSize;
                    // A code beyond the next free one, or end of information, stops decoding.
                    if (code > available || code == endOfInformation) {
                        break;
                    }
                    if (code == clear) {
                        codeSize = dataSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                    }
                    else if (oldCode == -1) {
                        this.pixelStack[stackPointer++] = this.suffixTable[code];
                        oldCode = code;
                        pixel = code;
                    }
                    else {
                        final int inCode = code;
                        // When the code is the one being defined right now, it decodes to the
                        // previous string plus that string's first byte. So that byte (pixel) is
                        // pushed first, and decoding continues from oldCode.
                        if (code == available) {
                            this.pixelStack[stackPointer++] = (byte)pixel;
                            code = oldCode;
                        }
                        // Follows the prefix chain, pushing suffixes so the string lands in
                        // reverse; popping the stack emits it in order.
                        while (code > clear) {
                            this.pixelStack[stackPointer++] = this.suffixTable[code];
                            code = this.prefixTable[code];
                        }
                        code = (pixel = (this.suffixTable[code] & 0xFF));
                        // Once the table is full, no new codes are added and decoding stops.
                        if (available >= 4096) {
                            break;
                        }
                        this.pixelStack[stackPointer++] = (byte)pixel;
                        this.prefixTable[available] = (short)oldCode;
                        this.suffixTable[available] = (byte)code;
                        ++available;
                        // Codes widen when the next free code reaches a power of two: at available
                        // 512 with mask 511, codeSize goes to 10 and the mask to 511 + 512 = 1023.
                        if ((available & codeMask) == 0x0 && available < 4096) {
                            ++codeSize;
                            codeMask += available;
                        }
                        oldCode = inCode;
                    }
                }
            }
            else {
                // Pops one index per pass. decoded stops the loop at pixelCount, so data past the
                // frame is ignored.
                ++decoded;
                --stackPointer;
                this.pixelIndices[pixelIndex++] = this.pixelStack[stackPointer];
            }
        }
        // Pixels the data did not cover become index 0.
        for (int j = pixelIndex; j < pixelCount; ++j) {
            this.pixelIndices[j] = 0;
        }
        return this.pixelIndices;
    }
    
    /**
     * Reads and discards sub-blocks until the zero-length terminator or an error.
     */
    private void skipBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
    
    private DataInputStream input;
    /**
     * 0 while decoding goes well. Any non-zero value stops the loops and is what read returns.
     */
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    private int[] activeColorTable;
    private int backgroundIndex;
    private int backgroundColor;
    private int previousBackgroundColor;
    private boolean hasLocalColorTable;
    private boolean interlaced;
    private int localColorTableSize;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    private int prevLeft;
    private int prevTop;
    private int prevWidth;
    private int prevHeight;
    /**
     * Static, so the canvas carried between frames is shared by all decoders.
     */
    private static Image currentImage;
    private static Image previousImage;
    /**
     * Holds one sub-block; readBlock fills it, and both the application-extension check and the
     * LZW decoder read from it.
     */
    private byte[] blockBuffer;
    private int blockSize;
    private int disposalMethod;
    private int prevDisposalMethod;
    private boolean hasTransparency;
    private int delayMs;
    private int transparentIndex;
    private short[] prefixTable;
    private byte[] suffixTable;
    private byte[] pixelStack;
    /**
     * Palette indices of the last decoded frame, frameWidth per row; the array may be longer than
     * the frame.
     */
    private byte[] pixelIndices;
    /**
     * ARGB canvas of the frame being composited, width * height long.
     */
    private int[] pixels;
    private int[] prevPixels;
    private Vector frames;
    private int frameCount;
    
    /**
     * Only the sub-block buffer is allocated here; read resets the per-stream state.
     */
    GifDecoder() {
        this.blockBuffer = new byte[256];
        this.blockSize = 0;
        this.disposalMethod = 0;
        this.prevDisposalMethod = 0;
        this.hasTransparency = false;
        this.delayMs = 0;
    }
}
