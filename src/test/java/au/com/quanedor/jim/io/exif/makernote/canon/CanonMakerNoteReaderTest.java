/*
 * Builds a small Intel-order IFD, passes it to CanonMakerNoteReader and checks the result: the two
 * SHORT arrays are spread into one tag per element, the array tags themselves are dropped, and an
 * unrecognised ASCII entry is kept as an unknown tag.
 */
package au.com.quanedor.jim.io.exif.makernote.canon;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Tag;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CanonMakerNoteReaderTest {

    @Test
    public void expandsTheCameraSettingsArraysIntoTags() throws Exception {
        TestJpegs.Tiff tiff = new TestJpegs.Tiff(false);
        int start = tiff.ifd(3);
        // Element 0 of each array is expected to yield no tag. Here 5, 6 and 7 become 0xC101 to
        // 0xC103, and 8 and 9 from the next entry become 0xC201 and 0xC202.
        tiff.entry(0x0001, 3, 4, tiff.shorts(new int[]{8, 5, 6, 7}));
        tiff.entry(0x0004, 3, 3, tiff.shorts(new int[]{6, 8, 9}));
        tiff.entry(0x0006, 2, 10, tiff.ascii("IMG:EOS D"));
        byte[] data = tiff.bytes();
        ExifDirectory exif = new ExifDirectory(null);

        // Canon makernotes are Intel byte order whatever the Exif block's order
        Directory canon = new CanonMakerNoteReader(exif, new TiffTagFormat(true), data, 7, data.length - start, start).extractMakernote(exif);

        assertTrue(canon instanceof CanonMakernoteDirectory);
        assertSame(exif, canon.getParentDirectory());
        assertEquals("5 6 7 8 9", canon.getInt(0xC101) + " " + canon.getInt(0xC102) + " " + canon.getInt(0xC103) + " " + canon.getInt(0xC201) + " " + canon.getInt(0xC202));
        assertFalse(canon.containsTag(0x0001) || canon.containsTag(0x0004) || canon.containsTag(0xC100));
        // The five expanded values plus the kept 0x0006 entry make six tags.
        assertEquals(6, canon.getTagCount());
        assertEquals("[Canon Makernote] Unknown tag 0x0006 - IMG:EOS D", new Tag(6, 2, canon).toString());
    }
}
