/*
 * Builds a two-entry Motorola-order IFD and checks that CasioMakerNoteReader returns a Casio
 * directory parented to the Exif directory. Its tags must print in IFD order, with values read in
 * Motorola order.
 */
package au.com.quanedor.jim.io.exif.makernote.casio;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Directory;

import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CasioMakerNoteReaderTest {

    @Test
    public void readsTheMakernoteInTheExifByteOrder() throws Exception {
        TestJpegs.Tiff tiff = new TestJpegs.Tiff(true);
        int start = tiff.ifd(2);
        tiff.entry(0x0001, 3, 1, tiff.shorts(new int[]{5}));
        // 7000 (0x1B58) uses both bytes of a SHORT, so reading it in the wrong order would print
        // 22555 (0x581B) instead.
        tiff.entry(0x0002, 3, 2, tiff.shorts(new int[]{3, 7000}));
        byte[] data = tiff.bytes(); // the IFD ends where the data ends
        ExifDirectory exif = new ExifDirectory(null);

        // Both values fit their 4-byte value fields, so data.length - start is exactly 2 + 2 * 12
        // + 4 = 30 bytes.
        Directory casio = new CasioMakerNoteReader(exif, new TiffTagFormat(true), data, 7, data.length - start, start).extractMakernote(exif);

        assertTrue(casio instanceof CasioMakernoteDirectory);
        assertSame(exif, casio.getParentDirectory());
        Iterator tags = casio.getTagIterator();
        assertEquals("[Casio Makernote] Unknown tag 0x0001 - 5", tags.next().toString());
        assertEquals("[Casio Makernote] Unknown tag 0x0002 - 3 7000", tags.next().toString());
    }
}
