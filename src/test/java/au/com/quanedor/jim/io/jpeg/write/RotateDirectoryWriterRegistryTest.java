/*
 * Turns JPEG files a quarter turn and checks the result. The turn helper reads a file as a
 * transformable image and writes it through a JpegWriter built on a clockwise or anticlockwise
 * registry. Decoded pixels are compared with TestJpegs' own turned copy. The turned metadata is
 * checked for frame size, sampling factors, quantisation table order, EXIF values and the
 * thumbnail. A TemporaryFolder rule gives each test a fresh directory.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.ExifInteropDirectory;
import au.com.quanedor.jim.io.exif.ThumbnailTiffDirectory;
import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.jpeg.DCTBlock;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.jpeg.JpegWriter;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RotateDirectoryWriterRegistryTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void turnsClockwiseWithItsExif() throws Exception {
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        File out = turn(in, new RotateClockwiseDirectoryWriterRegistry());

        // The output must decode to within a mean difference below 1 of the input, decoded and
        // then turned by TestJpegs.
        assertTrue(TestJpegs.meanDifference(TestJpegs.turned(TestJpegs.decode(in), true), TestJpegs.decode(out)) < 1);
        Metadata original = new JpegReader().readMetadata(in);
        Metadata turned = new JpegReader().readMetadata(out);

        JpegStartOfFrameDirectory frame = (JpegStartOfFrameDirectory) turned.getDirectory(JpegStartOfFrameDirectory.class);
        assertEquals(32, frame.getFrameWidth());
        assertEquals(64, frame.getFrameHeight());
        assertEquals(1, frame.getHorizontalSamplingFactor(0));
        assertEquals(2, frame.getVerticalSamplingFactor(0));
        byte[] elements = luminanceTable(original).getElements();
        byte[] turnedElements = luminanceTable(turned).getElements();
        // Turned element i must equal the original element found by passing i's zig-zag X and Y
        // through ZIG_ZAG_ORDER, so the table is reordered along with the image.
        for (int i = 0; i < 64; i++)
            assertEquals(elements[DCTBlock.ZIG_ZAG_ORDER[DCTBlock.ZIG_ZAG_Y[i]][DCTBlock.ZIG_ZAG_X[i]]], turnedElements[i]);

        // These EXIF and interop pairs must read "32 64", the turned frame width and height
        // asserted above.
        assertEquals("32 64", exif(turned, ExifDirectory.class, 40962) + " " + exif(turned, ExifDirectory.class, 40963));
        assertEquals("32 64", exif(turned, ExifInteropDirectory.class, 4097) + " " + exif(turned, ExifInteropDirectory.class, 4098));
        // The two TIFF rationals differ, so this string checks their order as well as their
        // values.
        assertEquals("300/1 72/1", exif(turned, TiffDirectory.class, 282) + " " + exif(turned, TiffDirectory.class, 283));
        BufferedImage thumbnail = ((ThumbnailTiffDirectory) original.getDirectory(ThumbnailTiffDirectory.class)).getThumbnailImage();
        BufferedImage turnedThumbnail = ((ThumbnailTiffDirectory) turned.getDirectory(ThumbnailTiffDirectory.class)).getThumbnailImage();
        assertTrue(TestJpegs.meanDifference(TestJpegs.turned(thumbnail, true), turnedThumbnail) < 4);
    }

    @Test
    public void turnsAnticlockwiseAndBack() throws Exception {
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        File out = turn(in, new RotateAntiClockwiseDirectoryWriterRegistry());

        BufferedImage original = TestJpegs.decode(in);
        assertTrue(TestJpegs.meanDifference(TestJpegs.turned(original, false), TestJpegs.decode(out)) < 1);
        Metadata turned = new JpegReader().readMetadata(out);
        assertEquals("32 64", exif(turned, ExifDirectory.class, 40962) + " " + exif(turned, ExifDirectory.class, 40963));

        // A clockwise turn followed by an anticlockwise turn must give back the original pixels
        // exactly, because the 0.0 delta allows no difference.
        File back = turn(turn(in, new RotateClockwiseDirectoryWriterRegistry()), new RotateAntiClockwiseDirectoryWriterRegistry());
        assertEquals(0.0, TestJpegs.meanDifference(original, TestJpegs.decode(back)), 0.0);
    }

    @Test
    public void turnsFourComponentsNumberedOneToFour() throws Exception {
        // Band 0 rises with x and band 1 with y. Band 2 is 255 only in the four leftmost columns
        // and band 3 is a constant 128, so each band shows where the pixels went.
        WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 16, 8, 4, null);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 16; x++)
                raster.setPixel(x, y, new int[]{x * 16, y * 32, x < 4 ? 255 : 0, 128});
        File in = _folder.newFile();
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageOutputStream imageOut = ImageIO.createImageOutputStream(in);
        writer.setOutput(imageOut);
        writer.write(null, new IIOImage(raster, null, null), null);
        imageOut.close();

        Raster original = readRaster(in);
        Raster turned = readRaster(turn(in, new RotateClockwiseDirectoryWriterRegistry()));
        assertEquals(8, turned.getWidth());
        // A clockwise turn of these 8 rows sends (x, y) to (7 - y, x), so (0, 0) lands at (7, 0)
        // and (15, 7) at (0, 15), with each band within 1.
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 16; x++)
                for (int band = 0; band < 4; band++)
                    assertEquals(original.getSample(x, y, band), turned.getSample(7 - y, x, band), 1);
    }

    /**
     * readRaster returns image 0's samples without colour conversion, so the four bands can be
     * compared one by one.
     */
    private static Raster readRaster(File file) throws Exception {
        ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("jpeg").next();
        reader.setInput(ImageIO.createImageInputStream(file));
        return reader.readRaster(0, null);
    }

    /**
     * Returns the new temporary file, so turns can be nested as in the round trip above.
     */
    private File turn(File in, JpegDirectoryWriterRegistry registry) throws Exception {
        File out = _folder.newFile();
        new JpegWriter(registry).writeImage(new JpegReader().readTransformableImage(in), out);
        return out;
    }

    /**
     * Returns the first quantisation table directory met while iterating, which the test takes as
     * the luminance table.
     */
    private static JpegQuantisationTableDirectory luminanceTable(Metadata metadata) {
        Iterator directories = metadata.getDirectoryIterator();
        Object directory = directories.next();
        while (!(directory instanceof JpegQuantisationTableDirectory))
            directory = directories.next();
        return (JpegQuantisationTableDirectory) directory;
    }

    private static String exif(Metadata metadata, Class type, int tagType) {
        return metadata.getDirectory(type).getString(tagType);
    }
}
