/*
 * Builds Exif JPEGs with TestJpegs and reads their thumbnail directory through JpegReader. It
 * checks that the decoded thumbnail matches the source picture. It also edits the Thumbnail Offset
 * (513) and Thumbnail Length (514) entries to check out-of-range values. A bad offset must drop
 * the thumbnail data tag, and an oversized length must still give a matching image.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.TestJpegs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ThumbnailTiffDirectoryTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void givesTheExifThumbnailAsAnImage() throws Exception {
        ThumbnailTiffDirectory thumbnail = (ThumbnailTiffDirectory) new JpegReader()
                .readMetadata(TestJpegs.exifJpeg(_folder.newFile("in.jpg"), false))
                .getDirectory(ThumbnailTiffDirectory.class);

        BufferedImage image = thumbnail.getThumbnailImage();

        // A mean difference under 4 against the 32 by 16 source picture allows for lossy
        // compression.
        assertTrue(TestJpegs.meanDifference(TestJpegs.picture(32, 16), image) < 4);
    }

    @Test
    public void skipsAThumbnailBeforeTheDataAndTruncatesOneRunningPastIt() throws Exception {
        byte[] segment = TestJpegs.exifSegment(true);
        // An offset of -16 places the thumbnail before the start of the data, and the reader must
        // then store no thumbnail data tag.
        setLong(segment, 513, -16);
        assertFalse(thumbnail(segment).containsTag(ThumbnailTiffDirectory.TAG_THUMBNAIL_DATA));

        segment = TestJpegs.exifSegment(true);
        // A length of Integer.MAX_VALUE runs past the end of the data, yet the test expects the
        // thumbnail to decode and match the source picture.
        setLong(segment, 514, Integer.MAX_VALUE);
        assertTrue(TestJpegs.meanDifference(TestJpegs.picture(32, 16), thumbnail(segment).getThumbnailImage()) < 4);
    }

    private ThumbnailTiffDirectory thumbnail(byte[] exifSegment) throws Exception {
        // Inserts the edited bytes as an APP1 (0xE1) segment of a plain test JPEG before reading
        // it back.
        File file = TestJpegs.write(_folder.newFile(), TestJpegs.withSegment(TestJpegs.jpeg(), 0xE1, exifSegment));
        return (ThumbnailTiffDirectory) new JpegReader().readMetadata(file).getDirectory(ThumbnailTiffDirectory.class);
    }

    /**
     * Sets the value of a Motorola LONG entry with one component.
     */
    private static void setLong(byte[] segment, int tagType, int value) {
        // Scans for the big-endian tag number, a format code of 4 and a last count byte of 1, then
        // overwrites the 4-byte value that follows. The loop has no bound, so a segment without
        // such an entry ends in an ArrayIndexOutOfBoundsException.
        for (int at = 0; ; at++)
            if (segment[at] == (byte) (tagType >> 8) && segment[at + 1] == (byte) tagType
                    && segment[at + 2] == 0 && segment[at + 3] == 4 && segment[at + 7] == 1) {
                ByteBuffer.wrap(segment).putInt(at + 8, value);
                return;
            }
    }
}
