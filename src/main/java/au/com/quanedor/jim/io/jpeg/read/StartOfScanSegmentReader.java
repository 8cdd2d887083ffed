/*
 * Parses a start-of-scan segment body into a JpegStartOfScanDirectory. The body is a one-byte
 * component count followed by two bytes per component, which are split into three parallel arrays
 * and stored as tags along with the count.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.jpeg.JpegStartOfScanDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StartOfScanSegmentReader implements JpegSegmentReader
{
    private static final Log LOG = LogFactory.getLog(StartOfScanSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException 
    {
        JpegStartOfScanDirectory directory = new JpegStartOfScanDirectory(segment);

        int ptr = 0;
        byte componentCount = segment.get8Bits(ptr++);

        byte[] componentSelectors = new byte[componentCount]; 
        byte[] dcCodingTable = new byte[componentCount];
        byte[] acCodingTable = new byte[componentCount];

        // ptr advances by exactly two per component, so after the loop it equals 1 + 2 * count;
        // for three components the entries sit at 1, 3 and 5.
        for (int i = 0; i < componentCount; i++) {
            componentSelectors[i] = segment.get8Bits(ptr++);
            // The second byte holds the DC table number in its high nibble and the AC table number
            // in its low one, so 0x10 gives DC 1 and AC 0.
            dcCodingTable[i] = segment.getHigh4Bits(ptr);
            acCodingTable[i] = segment.getLow4Bits(ptr);
            ptr++;

            if (LOG.isDebugEnabled()) LOG.debug("" + componentSelectors[i] + "" + dcCodingTable[i] + "" + acCodingTable[i]);
        }

        directory.setValue(JpegStartOfScanDirectory.TAG_COMPONENTS, componentCount);
        directory.setValue(JpegStartOfScanDirectory.TAG_COMPONENT_SELECTORS, componentSelectors);
        directory.setValue(JpegStartOfScanDirectory.TAG_DC_ENTROPY_CODING_TABLES, dcCodingTable);
        directory.setValue(JpegStartOfScanDirectory.TAG_AC_ENTROPY_CODING_TABLES, acCodingTable);

        return directory;
    }
}
