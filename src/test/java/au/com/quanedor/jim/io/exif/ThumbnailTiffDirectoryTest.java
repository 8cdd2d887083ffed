package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.TestJpegs;

import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

        assertTrue(TestJpegs.meanDifference(TestJpegs.picture(32, 16), image) < 4);
    }
}
