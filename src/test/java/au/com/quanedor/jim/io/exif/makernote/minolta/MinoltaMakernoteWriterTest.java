/*
 * Reads a generated Intel-order Exif JPEG and checks how its Minolta makernote and camera-settings
 * directory were parsed. It then writes the image out and checks that re-reading gives the same
 * Minolta tags in the same order. The tags helper flattens just those two directories, makernote
 * first, into Tag.toString lines.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.JpegWriter;
import au.com.quanedor.jim.io.jpeg.TestJpegs;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class MinoltaMakernoteWriterTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void readsAndWritesBackTheMinoltaMakernote() throws Exception {
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), false);
        File out = _folder.newFile("out.jpg");

        Metadata metadata = new JpegReader().readImage(in);
        Directory makernote = metadata.getDirectory(MinoltaMakernoteDirectory.class);
        assertEquals("Black & White", makernote.getDescription(MinoltaMakernoteDirectory.TAG_MINOLTA_COLOUR_MODE));
        assertEquals("Fine", makernote.getDescription(MinoltaMakernoteDirectory.TAG_MINOLTA_IMAGE_QUALITY_1));
        // The settings entry's value is itself a directory, and that same object must be the
        // makernote's first subdirectory.
        Directory settings = (Directory) makernote.getObject(MinoltaMakernoteDirectory.TAG_MINOLTA_SETTINGS_1);
        assertEquals(settings, makernote.getSubDirectories().get(0));
        List expected = tags(metadata);
        // The settings block holds the three Motorola longs 11, 22 and 33 even in this Intel file.
        // The last tag, 0x0C03, showing 33 shows it was read in Motorola order.
        assertEquals("[Minolta Camera Settings] Unknown tag 0x0C03 - 33", expected.get(expected.size() - 1));

        new JpegWriter().writeImage(metadata, out);

        assertEquals(expected, tags(new JpegReader().readMetadata(out)));
    }

    private static List tags(Metadata metadata) {
        List tags = new ArrayList();
        Directory[] directories = {metadata.getDirectory(MinoltaMakernoteDirectory.class), metadata.getDirectory(MinoltaCameraSettingsDirectory.class)};
        for (int i = 0; i < directories.length; i++)
            for (Iterator iterator = directories[i].getTagIterator(); iterator.hasNext(); )
                tags.add(iterator.next().toString());
        return tags;
    }
}
