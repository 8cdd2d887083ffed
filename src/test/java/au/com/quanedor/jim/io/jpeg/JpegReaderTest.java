/*
 * Reads generated JPEGs through JpegReader and checks four things: the directories and tags it
 * builds, its handling of a Make that matches no known makernote, which malformed inputs end in
 * JpegProcessingException, and what the narrower segment reader registries leave in the Metadata.
 * The count and tags helpers flatten a Metadata for comparison and are shared with JpegWriterTest.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.ExifInteropDirectory;
import au.com.quanedor.jim.io.exif.GPSDirectory;
import au.com.quanedor.jim.io.exif.RawExifDirectory;
import au.com.quanedor.jim.io.exif.ThumbnailTiffDirectory;
import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.exif.makernote.UnknownMakernoteDirectory;
import au.com.quanedor.jim.io.exif.makernote.minolta.MinoltaCameraSettingsDirectory;
import au.com.quanedor.jim.io.exif.makernote.minolta.MinoltaMakernoteDirectory;
import au.com.quanedor.jim.io.jpeg.read.MetadataOnlySegmentReaderRegistry;
import au.com.quanedor.jim.io.jpeg.read.RawExifOnlySegmentReaderRegistry;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JpegReaderTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void readsEverySegmentAndTheExifTree() throws Exception {
        File file = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        Metadata metadata = new JpegReader().readMetadata(file);

        Class[] expected = {TiffDirectory.class, ExifDirectory.class, GPSDirectory.class, ExifInteropDirectory.class,
                MinoltaMakernoteDirectory.class, MinoltaCameraSettingsDirectory.class, ThumbnailTiffDirectory.class,
                RawJpegSegmentDirectory.class, JpegStartOfFrameDirectory.class, JpegStartOfScanDirectory.class,
                JpegRestartIntervalDirectory.class};
        for (int i = 0; i < expected.length; i++)
            assertTrue(expected[i].getName(), metadata.containsDirectory(expected[i]));
        // mergeTables in TestJpegs leaves a single DQT and a single DHT segment, so these counts
        // show one directory per table, not per segment.
        assertEquals(2, count(metadata, JpegQuantisationTableDirectory.class));
        assertEquals(4, count(metadata, HuffmanTableDirectory.class));

        List tags = tags(metadata);
        assertTrue(tags.containsAll(Arrays.asList(new String[]{
                "[Tiff] Make - Minolta Co., Ltd.",
                "[Tiff] Y Resolution - 300/1",
                "[Exif] Exif Image Width - 64",
                "[GPS] Unknown tag 0x0002 - 33/1 52/1 1234/100",
                "[Interoperability] Related Image Length - 32",
                "[Minolta Makernote] Colour Mode - Black & White",
                "[Thumbnail TIFF] Compression - 6",
                "[Jpeg Start of Frame] Frame Width - 64",
                "[Jpeg Quantisation Table] Table ID - 1"})));
        // Checks every tag, not just the listed ones, against printing a null value.
        for (int i = 0; i < tags.size(); i++)
            assertFalse((String) tags.get(i), ((String) tags.get(i)).endsWith(" - null"));

        // Reading into a Metadata the caller supplies must give the same tags, in the same order,
        // as the one-argument form.
        Metadata more = new Metadata();
        new JpegReader().readMetadata(more, file);
        assertEquals(tags, tags(more));
    }

    @Test
    public void keepsAnyOtherMakernoteUnknown() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary block survives the string
        // replace. Both names are 11 characters long, so no offset in the block moves and the Make
        // text changes.
        byte[] segment = new String(TestJpegs.exifSegment(true), "ISO-8859-1").replace("Minolta Co.", "Another Co.").getBytes("ISO-8859-1");
        File file = TestJpegs.write(_folder.newFile("in.jpg"), TestJpegs.withSegment(TestJpegs.jpeg(), 0xE1, segment));

        Metadata metadata = new JpegReader().readMetadata(file);

        assertFalse(metadata.containsDirectory(MinoltaMakernoteDirectory.class));
        Directory makernote = metadata.getDirectory(UnknownMakernoteDirectory.class);
        assertEquals("Unknown Makernote", makernote.getName());
        // In the makernote bytes, the IFD count takes 2 bytes and the first entry's tag, type and
        // count take 8 more. Its inline MLT0 value therefore starts at offset 10.
        assertEquals("MLT0", new String(makernote.getByteArray(37500), 10, 4));
    }

    @Test
    public void badInputEndsInJpegProcessingException() throws Exception {
        byte[] jpeg = TestJpegs.jpeg();
        byte[] brokenTiff = TestJpegs.exifSegment(true);
        // Offset 6 of the segment is the first TIFF byte, part of the byte-order mark.
        brokenTiff[6] = 'X';
        byte[] farOffset = TestJpegs.exifSegment(true);
        // Segment offset 24 is 6 bytes of Exif header, 8 of TIFF header, 2 of IFD count and 8 into
        // the first entry, which is Make.
        Arrays.fill(farOffset, 24, 28, (byte) 0xFF);
        farOffset[24] = 0x7F; // the Make value's offset, so far that adding its length overflows

        assertFails("no SOI", Arrays.copyOfRange(jpeg, 2, jpeg.length), false);
        assertFails("truncated segment", Arrays.copyOf(jpeg, 40), false);
        assertFails("broken TIFF header", TestJpegs.withSegment(jpeg, 0xE1, brokenTiff), false);
        assertFails("value past the TIFF block", TestJpegs.withSegment(jpeg, 0xE1, farOffset), false);
        // A missing EOI is only expected to fail the image readers, so only this case passes true.
        assertFails("no end of image", Arrays.copyOf(jpeg, jpeg.length - 2), true);
    }

    /**
     * Writes the bytes to a new temporary file and requires a JpegProcessingException. When image
     * is false it must come from readMetadata; when image is true it must come from readImage and
     * then again from readTransformableImage.
     */
    private void assertFails(String what, byte[] data, boolean image) throws Exception {
        File file = TestJpegs.write(_folder.newFile(), data);
        try {
            if (image)
                new JpegReader().readImage(file);
            else
                new JpegReader().readMetadata(file);
            fail(what);
        } catch (JpegProcessingException expected) {
        }
        if (image) {
            try {
                new JpegReader().readTransformableImage(file);
                fail(what);
            } catch (JpegProcessingException expected) {
            }
        }
    }

    @Test
    public void readsTheExifAlone() throws Exception {
        File file = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);

        Metadata metadata = new JpegReader(new MetadataOnlySegmentReaderRegistry()).readMetadata(file);

        // Seven is the number of Exif-derived directories in the first test's list: IFD0, Exif,
        // GPS, interoperability, Minolta makernote, Minolta settings and thumbnail.
        assertEquals(7, metadata.getDirectoryCount());
        assertTrue(metadata.containsDirectory(TiffDirectory.class));
        assertTrue(metadata.containsDirectory(MinoltaCameraSettingsDirectory.class));
        assertEquals(0, count(metadata, RawJpegSegmentDirectory.class));
    }

    @Test
    public void readsTheExifBlockAsBytes() throws Exception {
        File file = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), false);

        Metadata metadata = new JpegReader(new RawExifOnlySegmentReaderRegistry()).readMetadata(file);

        assertEquals(1, metadata.getDirectoryCount());
        RawExifDirectory directory = (RawExifDirectory) metadata.getDirectory(RawExifDirectory.class);
        // The raw data is the TIFF block alone, without the six-byte Exif header that exifSegment
        // puts before it.
        assertArrayEquals(TestJpegs.tiffBlock(false), directory.getRawExifData());
    }

    /**
     * Counts the directories that are instances of type, so subclasses count too.
     */
    static int count(Metadata metadata, Class type) {
        int count = 0;
        for (Iterator iterator = metadata.getDirectoryIterator(); iterator.hasNext(); )
            if (type.isInstance(iterator.next()))
                count++;
        return count;
    }

    /**
     * Every tag of every directory, as Tag.toString gives it.
     */
    static List tags(Metadata metadata) {
        List tags = new ArrayList();
        for (Iterator directories = metadata.getDirectoryIterator(); directories.hasNext(); )
            for (Iterator iterator = ((Directory) directories.next()).getTagIterator(); iterator.hasNext(); )
                tags.add(iterator.next().toString());
        return tags;
    }
}
