/*
 * Loads game assets from the application jar: string tables, binary pack entries, tables of 16-bit
 * values and images. The constructor picks a resolution folder from the display size. Pack files
 * follow one pattern: a count, a table of sizes or end offsets, then the data. A loader reads the
 * table, works out where the wanted entry starts, skips there and reads its bytes. Entry numbers
 * usually encode the file as index/100 and the slot as index%100. Failures are caught and show up
 * as a null result, or false from readResourceRange.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * Maps a signed byte onto 0–255; for example, -1 becomes 255.
     */
    public final int toUnsigned(byte value) {
        return value & 255;
    }

    /**
     * Decodes big-endian unsigned bytes: the first three when the array holds three or more,
     * otherwise the first two. Example: {0x01,0x02} gives 258, and {0x01,0x00,0x00} gives 65536.
     */
    public final int bytesToInt24(byte[] data) {
        int[] result = new int[3];
        if (data.length > 2) {
            result[0] = data[0] << 16 & 16711680;
            result[1] = data[1] << 8 & 65280;
            result[2] = data[2] & 255;
        } else {
            result[0] = 0;
            result[1] = data[0] << 8 & 65280;
            result[2] = data[1] & 255;
        }
        return result[0] + result[1] + result[2];
    }

    /**
     * Picks the image folder from the display: widths under 131 use /128/, a 176-wide buffer uses
     * /176L/, and everything else uses /176H/. The folder is written to a static, so the last
     * instance built decides it for every caller.
     */
    public ResourceLoader() {
        if (SplashCanvas.width < 131) {
            resourcePrefix = "/128/";
        } else if (SplashCanvas.bufferWidth == 176) {
            resourcePrefix = "/176L/";
        } else {
            resourcePrefix = "/176H/";
        }
    }

    /**
     * Table numbers 0–99, 100–199 and 200–299 select s0, s1 or s2.pack and are reduced to a block
     * number; numbers of 300 or more open no stream, so the call returns null. The pack starts
     * with a 2-byte block count and one 2-byte size per block. The sizes of the blocks before the
     * wanted one are summed to give the skip past the size table. Example: block 2 after blocks of
     * 10 and 20 bytes skips 30.
     */
    public final String[] loadStrings(int tableIndex) {
        byte[] buffer = null;
        String[] result = null;
        int offset = 0;
        int packIdx = tableIndex;
        try {
            InputStream is = null;
            byte[] countBuf = new byte[2];
            if (packIdx < 100) {
                is = getClass().getResourceAsStream("/s0.pack");
            } else if (packIdx < 200) {
                is = getClass().getResourceAsStream("/s1.pack");
                packIdx -= 100;
            } else if (packIdx < 300) {
                is = getClass().getResourceAsStream("/s2.pack");
                packIdx -= 200;
            }
            is.read(countBuf);
            int count = bytesToInt24(countBuf);
            // sum the sizes of the blocks before the requested one
            for (int i = 0; i < count; i++) {
                // Every size entry is read, even the ones past the wanted block, so the stream
                // ends at the first data byte before the skip.
                is.read(countBuf);
                if (i == packIdx) {
                    bytesToInt24(countBuf);
                } else if (i < packIdx) {
                    offset += bytesToInt24(countBuf);
                }
            }
            is.skip(offset);
            byte[] stringCountBuf = new byte[2];
            byte[] stringLengthBuf = new byte[2];
            is.read(stringCountBuf);
            // The block holds a 2-byte string count followed by strings, each with a 2-byte
            // length.
            result = new String[bytesToInt24(stringCountBuf)];
            for (int i = 0; i < bytesToInt24(stringCountBuf); i++) {
                is.read(stringLengthBuf);
                buffer = new byte[bytesToInt24(stringLengthBuf)];
                is.read(buffer);
                // Decoded with the platform's default character encoding.
                result[i] = new String(buffer);
            }
            is.close();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Sizes the array from the stream's available() and fills it with one read; errors are printed
     * and give null.
     */
    public static final byte[] readResource(String path) {
        byte[] data = null;
        try {
            InputStream is = path.getClass().getResourceAsStream(path);
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("error loading file ").append(ex).append(" ").append(path).toString());
        }
        return data;
    }

    /**
     * Skips to offset and reads count bytes into buffer at bufferOffset. Success means a single
     * read returned exactly count bytes. An exception leaves bytesRead at 0, so the result is then
     * false unless count is 0.
     */
    public static final boolean readResourceRange(String path, int offset, int count, byte[] buffer, int bufferOffset) {
        InputStream is = path.getClass().getResourceAsStream(path);
        int bytesRead = 0;
        try {
            is.skip(offset);
            bytesRead = is.read(buffer, bufferOffset, count);
        } catch (Exception ex) {
            // ignore
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
                // ignore
            }
        }
        return bytesRead == count;
    }

    /**
     * Turns a flat number into a pack file and an entry. Below 400 it uses /tN.pack with 2-byte
     * offsets; for example, 215 is entry 15 of /t2.pack. From 400 to 999 it uses /mN.pack with
     * 3-byte offsets, counting N from 400; for example, 512 is entry 12 of /m1.pack. From 1000 to
     * 1499 the same numbering sits under resourcePrefix; for example, 1003 is entry 3 of prefix +
     * "m6.pack". Larger numbers give null.
     */
    public final byte[] loadPack(int index) {
        if (index < 400) {
            return loadPackEntry(index % 100, new StringBuffer("/t").append(index / 100).append(".pack").toString());
        }
        if (index < 1000) {
            return loadBigPackEntry(index % 100, new StringBuffer("/m").append((index - 400) / 100).append(".pack").toString());
        }
        if (index < 1500) {
            return loadBigPackEntry(index % 100, new StringBuffer(String.valueOf(resourcePrefix)).append("m").append((index - 400) / 100).append(".pack").toString());
        }
        return null;
    }

    // Header: entry count, then one 2-byte end offset per entry
    public final byte[] loadPackEntry(int entryIndex, String packFile) {
        // Each table value is an entry's end, measured from just after the table, so entry n runs
        // from entry n-1's end (0 for entry 0) to its own. Example: ends 40 and 100 make entry 1 a
        // 60-byte block that starts 40 bytes past the table. The count byte is read unsigned, so
        // up to 255 entries are possible.
        byte[] buffer = null;
        InputStream is = null;
        int offset = 0;
        int length = 0;
        try {
            is = getClass().getResourceAsStream(packFile);
            byte[] header = new byte[1];
            is.read(header);
            byte[] index = new byte[2 * toUnsigned(header[0])];
            is.read(index);
            byte[] startBytes = new byte[2];
            byte[] endBytes = new byte[2];
            if (entryIndex > 0) {
                startBytes[0] = index[(entryIndex - 1) * 2];
                startBytes[1] = index[(entryIndex - 1) * 2 + 1];
                offset = bytesToInt24(startBytes);
                is.skip(offset);
            }
            endBytes[0] = index[entryIndex * 2];
            endBytes[1] = index[entryIndex * 2 + 1];
            length = bytesToInt24(endBytes) - offset;
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("error loading file ").append(packFile).append(" ").append(entryIndex).toString());
        }
        return buffer;
    }

    // Header: entry count, then one 3-byte end offset per entry
    public final byte[] loadBigPackEntry(int entryIndex, String packFile) {
        // Works like loadPackEntry but with 3-byte offsets, so single entries and whole packs can
        // go beyond 64 KB.
        byte[] buffer = null;
        InputStream is = null;
        int offset = 0;
        int length = 0;
        try {
            is = getClass().getResourceAsStream(packFile);
            byte[] headerBuf = new byte[1];
            is.read(headerBuf);
            byte[] index = new byte[3 * toUnsigned(headerBuf[0])];
            is.read(index);
            byte[] startBytes = new byte[3];
            byte[] endBytes = new byte[3];
            if (entryIndex > 0) {
                startBytes[0] = index[(entryIndex - 1) * 3];
                startBytes[1] = index[(entryIndex - 1) * 3 + 1];
                startBytes[2] = index[(entryIndex - 1) * 3 + 2];
                offset = bytesToInt24(startBytes);
                is.skip(offset);
            }
            endBytes[0] = index[entryIndex * 3];
            endBytes[1] = index[entryIndex * 3 + 1];
            endBytes[2] = index[entryIndex * 3 + 2];
            length = bytesToInt24(endBytes) - offset;
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("error loading bigfile ").append(packFile).append(" ").append(entryIndex).toString());
        }
        return buffer;
    }

    /**
     * Reads entry index%100 of /a(index/100).pack. Its header is a 1-byte count and then one
     * 1-byte size per entry. Sizes before the wanted entry are summed into the skip. An entry
     * number at or past the count leaves buffer null, and the method returns null. Example: sizes
     * 5, 7 and 9 with entry 2 skip 12 bytes and read 9.
     */
    public final byte[] loadAEntry(int index) {
        byte[] buffer = null;
        try {
            int offset = 0;
            int i = 0;
            int entryIndex = 0;
            byte[] headerBuf = new byte[1];
            InputStream is = getClass().getResourceAsStream(new StringBuffer("/a").append(index / 100).append(".pack").toString());
            entryIndex = index % 100;
            is.read(headerBuf);
            byte count = headerBuf[0];
            while (i < count) {
                is.read(headerBuf);
                if (i == entryIndex) {
                    buffer = new byte[headerBuf[0]];
                } else if (i < entryIndex) {
                    offset += headerBuf[0];
                }
                i++;
            }
            is.skip(offset);
            if (buffer != null) {
                is.read(buffer);
            }
            is.close();
        } catch (Exception ex) {
        }
        return buffer;
    }

    /**
     * Reads from /a2 a 2-byte count, then one 2-byte length per entry counted in 16-bit values, so
     * the skip and buffer size are doubled into bytes. Only index%100 is used. The entry's bytes
     * are paired big-endian into shorts. Example: lengths 3 and 2 with entry 1 skip 6 bytes, read
     * 4 bytes and return 2 shorts. A missing entry makes buffer.length throw, which returns null.
     */
    public final short[] loadShortEntry(int index) {
        byte[] buffer = null;
        short[] result = null;
        int offset = 0;
        int i = 0;
        try {
            int entryIndex = 0;
            byte[] headerBuf = new byte[2];
            InputStream is = getClass().getResourceAsStream("/a2");
            entryIndex = index % 100;
            is.read(headerBuf);
            int count = bytesToInt24(headerBuf);
            byte[] sizeTable = new byte[count * 2];
            is.read(sizeTable);
            // i moves in steps of 2 through the table bytes, so it is compared with entryIndex*2
            // rather than with the entry number.
            for (i = 0; i < count * 2; i += 2) {
                int value = ((sizeTable[i] << 8) & 65280) + (sizeTable[i + 1] & 255);
                if (i == entryIndex * 2) {
                    buffer = new byte[value * 2];
                } else if (i < entryIndex * 2) {
                    offset += value;
                }
            }
            is.skip(offset * 2);
            if (buffer != null) {
                is.read(buffer);
            }
            is.close();
            result = new short[buffer.length / 2];
            for (i = 0; i < buffer.length; i += 2) {
                result[i / 2] = (short) (((buffer[i] << 8) & 65280) + (buffer[i + 1] & 255));
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Numbers below 100 come from /common/; the rest come from the resolution folder minus 100, so
     * 105 loads prefix + "5". Load errors give null.
     */
    public static final Image loadImage(int index) {
        try {
            if (index < 100) {
                return Image.createImage(new StringBuffer("/common/").append(index).toString());
            }
            return Image.createImage(new StringBuffer(String.valueOf(resourcePrefix)).append(index - 100).toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads the /img/ image again on every call; a missing image makes drawImage throw, and that
     * is ignored.
     */
    public final void drawImageAt(Graphics g, int index, int x, int y, int anchor) {
        try {
            g.drawImage(loadImg(index), x, y, anchor);
        } catch (Exception ex) {
        }
    }

    public final Image loadImg(int index) {
        try {
            return Image.createImage(new StringBuffer("/img/").append(index).toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Image 1 ends at the centre line and image 2 starts there, at both top and bottom.
     * landscape switches to the buffer size. State 70 overrides both, using a width of 240
     * when the buffer is wider than 200, else 176.
     */
    public final void drawBorders(Graphics g) {
        try {
            short width = Game.screenWidth;
            int height = Game.screenHeight;
            if (SplashCanvas.landscape) {
                width = SplashCanvas.bufferWidth;
                height = SplashCanvas.bufferHeight;
            }
            if (Game.screenState == 70) {
                width = (short) (SplashCanvas.bufferWidth > 200 ? 240 : 176);
                height = SplashCanvas.buffer.getHeight();
            }
            // Both images are reloaded from /img/ on each call, and any failure skips the rest of
            // the drawing.
            Image leftBorder = loadImg(1);
            g.drawImage(leftBorder, width / 2, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(leftBorder, width / 2, height, Graphics.BOTTOM | Graphics.RIGHT);
            Image rightBorder = loadImg(2);
            g.drawImage(rightBorder, width / 2, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightBorder, width / 2, height, Graphics.BOTTOM | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }

    /**
     * Folder path with a slash at each end, null until an instance is constructed; loadImage from
     * 100 upward and loadPack from 1000 upward build paths from it.
     */
    public static String resourcePrefix = null;
}
