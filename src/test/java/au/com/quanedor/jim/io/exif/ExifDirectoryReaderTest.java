/*
 * Checks that tag 37510, which ExifDirectory names User Comment, comes back byte for byte both
 * from the generated test file and after a full read and rewrite.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.JpegWriter;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;

public class ExifDirectoryReaderTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void keepsTheUserCommentThroughARewrite() throws Exception {
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        File out = _folder.newFile("out.jpg");
        // The expected bytes, taken from the string with the platform's default charset.
        byte[] comment = "ASCII\0\0\0hello".getBytes();

        Directory exif = new JpegReader().readMetadata(in).getDirectory(ExifDirectory.class);
        assertArrayEquals(comment, exif.getByteArray(37510));

        // Rewrites with the default JpegWriter from a readImage result, then reads the output file
        // again for the same tag.
        new JpegWriter().writeImage(new JpegReader().readImage(in), out);
        assertArrayEquals(comment, new JpegReader().readMetadata(out).getDirectory(ExifDirectory.class).getByteArray(37510));
    }
}
