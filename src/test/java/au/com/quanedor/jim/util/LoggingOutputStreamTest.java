/*
 * Checks LoggingOutputStream's position tracking, first with a hand-made nested block and then
 * while JpegWriter writes a whole image with TiffDirectoryWriter's logging at FINE.
 */
package au.com.quanedor.jim.util;

import au.com.quanedor.jim.io.exif.TiffDirectoryWriter;
import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.JpegWriter;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class LoggingOutputStreamTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void countsPositionsWithinNestedBlocks() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LoggingOutputStream out = new LoggingOutputStream(bytes);

        out.write(new byte[10]);
        out.pushOffset();
        out.write(new byte[5]);
        // Inside a pushed block the position reads as the bytes written since the push, followed
        // by the pushed offset in brackets. Popping adds them back, so 10 plus 5 gives "15[]".
        assertEquals("5[10]", out.getStreamPosition());
        out.popOffset();
        assertEquals("15[]", out.getStreamPosition());
        assertEquals(15, bytes.size());
    }

    @Test
    public void followsTheTiffWriterThroughItsDebugLogging() throws Exception {
        Logger logger = Logger.getLogger(TiffDirectoryWriter.class.getName());
        logger.setLevel(Level.FINE);
        try {
            Metadata metadata = new JpegReader().readImage(TestJpegs.exifJpeg(_folder.newFile(), true));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LoggingOutputStream out = new LoggingOutputStream(bytes);

            new JpegWriter().writeImage(metadata, out);

            // The final position must equal every byte written, with an empty bracket list, so
            // each offset pushed while writing was popped again.
            assertEquals(bytes.size() + "[]", out.getStreamPosition());
        } finally {
            // A null level makes the logger inherit its parent's level again.
            logger.setLevel(null);
        }
    }
}
