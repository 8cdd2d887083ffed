/*
 * Chooses the writer for each directory read from a JPEG when the output is rotated
 * anti-clockwise. Scan data, start-of-frame, quantisation table and TIFF directories get writers
 * built with the anti-clockwise transform, and every other directory falls back to the default
 * registry's choice.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegScanDirectory;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

public class RotateAntiClockwiseDirectoryWriterRegistry extends DefaultDirectoryWriterRegistry {

    /**
     * These writers are static, so every instance of this registry hands out the same four writer
     * objects.
     */
    private static final JpegScanDataWriter SCAN_DATA_WRITER_ACW = new JpegScanDataWriter(JpegTransform.ROTATE_ANTI_CLOCKWISE);
    private static final StartOfFrameSegmentWriter SOF_WRITER_ACW = new StartOfFrameSegmentWriter(JpegTransform.ROTATE_ANTI_CLOCKWISE);
    private static final QuantisationTableSegmentWriter DQT_WRITER_ACW = new QuantisationTableSegmentWriter(JpegTransform.ROTATE_ANTI_CLOCKWISE);
    private static final ExifDirectoryWriter EXIF_WRITER_ACW = new ExifDirectoryWriter(JpegTransform.ROTATE_ANTI_CLOCKWISE);

    public JpegDirectoryWriter getDirectoryWriter(Directory readDirectory) {
        // The checks run in order, and the first type that matches wins.
        if (readDirectory instanceof JpegScanDirectory)
            return SCAN_DATA_WRITER_ACW;
        else if (readDirectory instanceof JpegStartOfFrameDirectory)
            return SOF_WRITER_ACW;
        else if (readDirectory instanceof JpegQuantisationTableDirectory)
            return DQT_WRITER_ACW;
        else if (readDirectory instanceof TiffDirectory)
            return EXIF_WRITER_ACW;

        return super.getDirectoryWriter(readDirectory);
    }
}
