package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegRestartIntervalDirectory;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the restart interval (Ri)
 */
public class RestartIntervalSegmentReader implements JpegSegmentReader {
    private static final Log LOG = LogFactory.getLog(RestartIntervalSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException {
        JpegRestartIntervalDirectory directory = new JpegRestartIntervalDirectory(segment);
        // Ri is the first two bytes of the segment data. TAG_RESTART_INTERVAL holds it, and
        // JpegCompressedDataReader reads it back through getRestartInterval() to set the scan's
        // restart interval.
        int restartInterval = segment.get16Bits(0);
        directory.setValue(JpegRestartIntervalDirectory.TAG_RESTART_INTERVAL, restartInterval);
        LOG.debug("DRI: Ri=" + restartInterval);
        return directory;
    }
}
