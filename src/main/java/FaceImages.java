/*
 * Builds face portraits from a 768-byte palette resource and a pixel resource of 784-byte faces,
 * 28 by 28 bytes each, and draws them at normal or doubled size. createFace reads the palette and
 * the chosen face's bytes through ResourceLoader, doubles the pixels in place for scale 2, and
 * passes width, height, pixels and palette to PngEncoder.createImage. The draw helpers build a
 * fresh image on every call and draw nothing when loading fails.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FaceImages {

    /**
     * createFace returns null after any load or encode failure, so nothing is drawn in that case.
     */
    public static  final void drawFace(Graphics g, int n, int x, int y, int anchor)
    {
        Image i;
        if ((i = createFace(n, 1)) != null)
        {
            g.drawImage(i, x, y, anchor);
        }
    }

    /**
     * The face number comes after x and y here, unlike drawFace; any size other than 1 draws the
     * 56 by 56 face.
     */
    public static final void drawFaceIndexed(Graphics g, int x, int y, int n, int size)
    {
        if(size == 1)
        {
             drawFace(g, n, x, y, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
             drawLargeFace(g, n, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static  final void drawCharacterFace(Graphics g, int x, int y, int characterIndex, int size)// player faces start at 26, three apart; type 1 draws the small face
    {
        if(size == 1)
        {
             // Character 2 maps to face 2 * 3 + 26 = 32.
             drawFace(g, (characterIndex * 3) + 26, x, y, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            drawLargeFace(g, (characterIndex * 3) + 26, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }


    // mode is 1 for 28 by 28 , 2 for 56 by 56
    public static final Image createFace(int faceIndex, int scale)
    {
        try
        {
            byte[] palette = new byte[768];
            ResourceLoader.readResourceRange("/face.pal", 0, 768, palette, 0);

            // the 2x face is read into the end of the buffer and expanded in place
            byte[] pixels = new byte[scale == 2 ? 3136 : 784];
            // Face n starts at byte n * 784, so face 3 starts at 2352; with scale 2 the bytes land
            // at 2352 to 3135, the last 784 bytes of the 3136-byte buffer.
            ResourceLoader.readResourceRange("/face.pix", faceIndex * (784), 784, pixels, (scale == 2 ? 2352 : 0));//default width and height of 28;

            Image faceImage = null;

            if(scale == 2)
            {
                //begin 2x code

                for(int i = 0, srcIndex = 2352; i < 28; i++)
                {
                    // Source row i fills output rows 2i and 2i + 1, which start at 112 * i.
                    int outIndex = 56 * (i * 2);
                    for(int j = 0; j < 28; j++)
                    {
                        // Source byte 2352 (row 0, column 0) goes to 0, 1, 56 and 57. Each write
                        // stays below the next unread source byte, so the in-place expansion keeps
                        // unread data intact; the last byte, 3135, is read before 3134 and 3135
                        // are written.
                        pixels[outIndex] = pixels[outIndex + 1] = pixels[outIndex + 56 + 1] = pixels[outIndex + 56] = pixels[srcIndex++];
                        outIndex += 2;
                    }
                }

                //end 2x code

                 faceImage = PngEncoder.createImage(56, 56, pixels, palette, 0, 0);

            }
            else
            {
                faceImage = PngEncoder.createImage(28, 28, pixels, palette, 0, 0);
            }


            return faceImage;

        }
        catch (Exception e)
        {
            // Any failure in reading or encoding ends here and gives null, which drawFace and
            // drawLargeFace treat as nothing to draw.
            System.out.println("Error loading face " + faceIndex);
            e.printStackTrace();
            System.out.println(e.toString());
            return null;
        }
    }

    public static final Image getFace(int n)
    {
        return createFace(n, 1);
    }


    public static  final void drawLargeFace(Graphics g, int n, int x, int y, int anchor)
    {
        Image i;
        if ((i = createFace(n, 2)) != null)
        {
            g.drawImage(i, x, y, anchor);
        }
    }
}
