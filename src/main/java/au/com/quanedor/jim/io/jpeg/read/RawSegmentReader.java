/*
 * Wraps any segment, whatever its marker, in a RawJpegSegmentDirectory without reading its
 * contents; it is the fallback reader for unlisted markers in AllSegmentsReaderRegistry.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.jpeg.RawJpegSegmentDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawSegmentReader implements JpegSegmentReader {
    private static final Log LOG = LogFactory.getLog(RawSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) {
        // The guard avoids building the hex string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Raw Segment: id=" + Integer.toHexString(segment.getIdentifier()));
        }
        return new RawJpegSegmentDirectory(segment);
    }
}
