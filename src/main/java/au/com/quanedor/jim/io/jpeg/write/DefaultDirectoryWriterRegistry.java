/*
 * Chooses the writer for a directory by its runtime type and returns one of a fixed set of shared
 * writer instances. The checks run top to bottom and the first match wins, so a directory that is
 * an instance of more than one listed type gets the earlier writer. A directory of none of these
 * types yields null, which callers must handle.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.jpeg.HuffmanTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegImageDataDirectory;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegScanDirectory;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.jpeg.RawJpegSegmentDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

public class DefaultDirectoryWriterRegistry implements JpegDirectoryWriterRegistry
{
    /**
     * These instances are static and shared by every registry. The writers that take a
     * JpegTransform are built with their no-argument constructors, which use NO_TRANSFORM, so this
     * registry writes without any rotation.
     */
    private static final JpegDirectoryWriter EXIF_SEGMENT_WRITER = new ExifDirectoryWriter();
    private static final JpegDirectoryWriter RAW_SEGMENT_WRITER = new RawSegmentDirectoryWriter();
    private static final JpegCompressedDataWriter COMPRESSED_DATA_WRITER = new JpegCompressedDataWriter();
    private static final JpegScanDataWriter SCAN_DATA_WRITER = new JpegScanDataWriter();
    private static final StartOfFrameSegmentWriter SOF_WRITER = new StartOfFrameSegmentWriter();
    private static final QuantisationTableSegmentWriter DQT_WRITER = new QuantisationTableSegmentWriter();
    private static final HuffmanTableDirectoryWriter HUFF_WRITER = new HuffmanTableDirectoryWriter();

    public JpegDirectoryWriter getDirectoryWriter(Directory directory)
    {
        // instanceof also matches subclasses of TiffDirectory, but ExifDirectoryWriter only writes
        // a directory whose class is exactly TiffDirectory, so a subclass routed here produces no
        // output.
        if (directory instanceof TiffDirectory) {
            return EXIF_SEGMENT_WRITER;
        }

        if (directory instanceof JpegImageDataDirectory) {
            return COMPRESSED_DATA_WRITER;
        }

        if (directory instanceof JpegScanDirectory) {
            return SCAN_DATA_WRITER;
        }

        if (directory instanceof JpegStartOfFrameDirectory) {
            return SOF_WRITER;
        }

        if (directory instanceof JpegQuantisationTableDirectory) {
            return DQT_WRITER;
        }

        if (directory instanceof HuffmanTableDirectory) {
            return HUFF_WRITER;
        }

        if (directory instanceof RawJpegSegmentDirectory) {
            return RAW_SEGMENT_WRITER;
        }

        return null;
    }
}
