/*
 * Builds an indexed-colour PNG in memory and decodes it with Image.createImage. The output is the
 * signature and IHDR from pngHeader, a PLTE chunk from part of a palette array, one IDAT with a
 * single stored (uncompressed) zlib block of unfiltered scanlines, and a fixed IEND. crc32 and
 * writeInt fill in chunk checksums and big-endian lengths as the bytes are written. buffer, outPos
 * and chunkStart are static write cursors, so calls must not overlap.
 */
import javax.microedition.lcdui.Image;

public final class PngEncoder {

    public static int[] crcTable;

    public static int outPos;

    public static int chunkStart;

    public static int dataLength;

    public static byte[] buffer;

    /**
     * Signature, IHDR length 13 and type, width and height fields filled in later, bit depth 8,
     * colour type 3, then zero compression, filter and interlace.
     */
    public static byte[] pngHeader = new byte[] {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A,
            0x00, 0x00, 0x00, 0x0D,
            0x49, 0x48, 0x44, 0x52,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x08, 3, // palette based image
            0x00, 0x00, 0x00
    };

    public static byte[] pngFooter = new byte[] {
            // IEND chunk: length
            0x00, 0x00, 0x00, 0x00,
            // Chunk type
            0x49, 0x45, 0x4E, 0x44,
            (byte) 0xAE, 0x42, 0x60, (byte) 0x82	// CRC
    };

    /**
     * Table for the reflected CRC-32 polynomial 0xedb88320 used by PNG chunks, with one entry per
     * byte value.
     */
    static
    {
        int i, j;
        int chainVal;
        crcTable = new int[256];
        for (i = 0; i < 256; i++) {
            chainVal = i;
            j = 8;
            while (--j >= 0) {
                if ((chainVal & 1) != 0) {
                    chainVal = (chainVal >>> 1) ^ 0xedb88320;
                } else {
                    chainVal = chainVal >>> 1;
                }
            }

            crcTable[i] = chainVal;
        }
    }

    public static final void writeInt(long value) {
        buffer[PngEncoder.outPos++] = (byte)  ((value >>> 24) & 0xff);
        buffer[PngEncoder.outPos++] = (byte)  ((value >>> 16) & 0xff);
        buffer[PngEncoder.outPos++] = (byte)  ((value >>> 8) & 0xff);
        buffer[PngEncoder.outPos++] = (byte)  (value & 0xff);
    }

    public static final long crc32(byte[] data, int offset, int len) {
        int crc = -1;
        while (--len >= 0) {
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ (crc >>> 8);
        }
        // Inverting the final value and masking it to 32 bits gives the unsigned CRC as a long,
        // ready for writeInt.
        return (crc ^ 0xffffffff) & 0xffffffffL;
    }

    public static final Image createImage(final int width,
            final int height,
            final byte[] indices,
            final byte[] palette, int offsetIdx, int offsetPal) {
        int i, j;

        final int scanLength = width + 1;	// one byte per scanline for filter byte
        // Colours are counted from palette entry offsetPal to the end of the array. Example: a
        // 48-byte palette with offsetPal 4 gives 12 colours, copied from byte 12.
        final int numColors = palette.length / 3 - offsetPal;
        // The fixed overhead is exactly 80 bytes: 33 for the signature and IHDR, 12 framing PLTE,
        // 23 framing IDAT and 12 for IEND.
        dataLength = (scanLength * height);
        dataLength += numColors * 3	// palette
        + 20;	// chunked idat data
        dataLength += 60; // writeInt seek room
        buffer = new byte[dataLength];

        for (i = 0; i < pngHeader.length; i++) {
            buffer[i] = pngHeader[i];
        }
        //Image width & height
        buffer[19] = (byte) width;
        // Only the low byte of each 4-byte field is set, so width and height must be 0..255.
        buffer[23] = (byte) height;
        outPos = pngHeader.length;
        //===============
        writeInt(crc32(buffer, 12, 17));
        //===============
        writeInt(numColors * 3);
        chunkStart = outPos;
        writeInt(0x504c5445);	// "PLTE"
        for (i = 0; i < numColors * 3; i++) {
            buffer[outPos++] = palette[i + offsetPal * 3];
        }
        //===============
        writeInt(crc32(buffer, chunkStart, outPos - chunkStart));

        //===============
        // Set IDAT chunk head
        writeInt(scanLength * height + 11);
        chunkStart = outPos;
        writeInt(0x49444154);
        buffer[outPos++] = 0x78;	// Zlib header
        buffer[outPos++] = (byte) 0xDA;
        // A stored block holds at most 65535 bytes; with width and height under 256 the data is at
        // most 65280 bytes.
        buffer[outPos++] = 0x01;	// Final stored block (no compression)

        // LEN is little-endian, as deflate requires, unlike the big-endian chunk fields.
        buffer[outPos++] = (byte) (scanLength * height & 0xff);
        buffer[outPos++] = (byte) (((scanLength * height) >>> 8) & 0xff);

        // NLEN is the one's complement of LEN. Each write looks two bytes back, first at LEN's low
        // byte and then at its high byte.
        buffer[outPos] = (byte) (~buffer[outPos - 2]);
        outPos++;
        buffer[outPos] = (byte) (~buffer[outPos - 2]);
        outPos++;

        // Scanline encode
        int scanlineStart = outPos;
        // indices is read row by row from offsetIdx, width × height bytes in all.
        int srcIdx = offsetIdx;
        for (i = 0; i < height; i++) {
            buffer[outPos++] = 0;	// Filter method
            for (j = 0; j < width; j++) {
                buffer[outPos++] = indices[srcIdx++];
            }
        }

        // Adler32 sum
        int s1 = 1;
        int s2 = 0;

        for (i = 0; i < scanLength * height; i++) {
            s1 += (buffer[scanlineStart + i]) & 0xff;
            s2 += s1;
            s1 %= 65521;
            s2 %= 65521;
        }

        //===============
        writeInt(s1 | (s2 << 16));
        // crc value of all that
        writeInt(crc32(buffer, chunkStart, outPos - chunkStart));

        // Add IEND chunk
        for (i = 0; i < pngFooter.length; i++) {
            buffer[outPos++] = pngFooter[i];
        }

        Image img = Image.createImage(buffer, 0, outPos);
        buffer = null;

        return img;
    }

}
