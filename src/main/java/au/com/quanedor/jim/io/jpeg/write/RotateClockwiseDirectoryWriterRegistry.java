/*
 * Maps each directory read from a JPEG to the writer that outputs it rotated clockwise. Scan data,
 * start-of-frame, quantisation table and TIFF directories get writers built with the clockwise
 * transform, and any other directory is resolved by the default registry.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegScanDirectory;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

public class RotateClockwiseDirectoryWriterRegistry extends DefaultDirectoryWriterRegistry {
    /**
     * These are static, so all instances of this registry share the same four writers.
     */
    private static final JpegScanDataWriter SCAN_DATA_WRITER_90 = new JpegScanDataWriter(JpegTransform.ROTATE_CLOCKWISE);
    private static final StartOfFrameSegmentWriter SOF_WRITER_90 = new StartOfFrameSegmentWriter(JpegTransform.ROTATE_CLOCKWISE);
    private static final QuantisationTableSegmentWriter DQT_WRITER_90 = new QuantisationTableSegmentWriter(JpegTransform.ROTATE_CLOCKWISE);
    private static final ExifDirectoryWriter EXIF_WRITER_90 = new ExifDirectoryWriter(JpegTransform.ROTATE_CLOCKWISE);

    public JpegDirectoryWriter getDirectoryWriter(Directory readDirectory) {
        if (readDirectory instanceof JpegScanDirectory)
            return SCAN_DATA_WRITER_90;
        else if (readDirectory instanceof JpegStartOfFrameDirectory)
            return SOF_WRITER_90;
        else if (readDirectory instanceof JpegQuantisationTableDirectory)
            return DQT_WRITER_90;
        else if (readDirectory instanceof TiffDirectory)
            return EXIF_WRITER_90;

        // Directories not matched above keep whatever writer the default registry gives,
        // unaffected by the rotation.
        return super.getDirectoryWriter(readDirectory);
    }
}
