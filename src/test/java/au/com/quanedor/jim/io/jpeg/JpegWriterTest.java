/*
 * Writes JPEGs back with JpegWriter and reads them again. With the Exif segment kept as raw bytes,
 * the output file must be byte-identical. Then, once per byte order with one GPS tag changed, the
 * output must have identical pixels, the same tags except that one, and the original byte order.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.exif.GPSDirectory;
import au.com.quanedor.jim.io.exif.RawExifDirectory;
import au.com.quanedor.jim.io.jpeg.read.ExifAsJpegSegmentReaderRegistry;
import au.com.quanedor.jim.io.jpeg.read.RawExifOnlySegmentReaderRegistry;
import au.com.quanedor.jim.io.metadata.Metadata;
import au.com.quanedor.jim.io.metadata.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class JpegWriterTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void copiesTheExifSegmentUnparsed() throws Exception {
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        File out = _folder.newFile("out.jpg");

        // This registry keeps APP1 as an unparsed segment, and the writer's output must then equal
        // the input byte for byte.
        Metadata metadata = new JpegReader(new ExifAsJpegSegmentReaderRegistry()).readImage(in);
        new JpegWriter().writeImage(metadata, out);

        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void rewritesPixelsAndExifInEitherByteOrder() throws Exception {
        boolean[] byteOrders = {true, false};
        for (int i = 0; i < byteOrders.length; i++) {
            File in = TestJpegs.exifJpeg(_folder.newFile(), byteOrders[i]);
            File out = _folder.newFile();
            Metadata metadata = new JpegReader().readImage(in);
            List tags = JpegReaderTest.tags(metadata);
            Iterator gpsTags = metadata.getDirectory(GPSDirectory.class).getTagIterator();
            // Skips tag 0x0000 so that the update lands on 0x0001, which holds S.
            gpsTags.next();
            ((Tag) gpsTags.next()).update("N");

            OutputStream output = new FileOutputStream(out);
            new JpegWriter().writeImage(metadata, output);
            output.close();

            // A zero delta means the scan data must decode exactly as before, not just closely.
            assertEquals(0.0, TestJpegs.meanDifference(TestJpegs.decode(in), TestJpegs.decode(out)), 0.0);
            List rewrittenTags = JpegReaderTest.tags(new JpegReader().readMetadata(out));
            int changed = tags.indexOf("[GPS] Unknown tag 0x0001 - S");
            // set puts the original line back and returns the rewritten one, which must be the
            // updated tag; after that the two lists must match in full.
            assertEquals("[GPS] Unknown tag 0x0001 - N", rewrittenTags.set(changed, tags.get(changed)));
            assertEquals(tags, rewrittenTags);
            RawExifDirectory raw = (RawExifDirectory) new JpegReader(new RawExifOnlySegmentReaderRegistry()).readMetadata(out).getDirectory(RawExifDirectory.class);
            // The rewritten block must start MM for the Motorola file and II for the Intel one.
            assertEquals(byteOrders[i] ? "MM" : "II", new String(raw.getRawExifData(), 0, 2));
        }
    }
}
