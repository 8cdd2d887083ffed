package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Extracts data from a specified JpegSegment into a corresponding Directory
 */
public interface JpegSegmentReader {
    /**
     * Implementations may return null, as ExifSegmentReader does for a bad header.
     */
    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException;
}
