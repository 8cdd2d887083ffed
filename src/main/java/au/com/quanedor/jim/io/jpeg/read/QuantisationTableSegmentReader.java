/*
 * Parses a DQT segment holding one or more 65-byte quantisation tables into a chain of
 * JpegQuantisationTableDirectory objects and returns the first. Each table's precision, ID and 64
 * element bytes are stored as tag values on the current directory. If bytes remain, a new
 * directory is made with the current one as its parent, linked to it, and becomes current.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuantisationTableSegmentReader implements JpegSegmentReader {
    private static final Log LOG = LogFactory.getLog(QuantisationTableSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException {
        JpegQuantisationTableDirectory directory = new JpegQuantisationTableDirectory(null, segment);
        JpegQuantisationTableDirectory currentDirectory = directory; // There may be multiple quantisation tables in the segment
        int offset = 0;
        do {
            byte quantisationPrecision = segment.getHigh4Bits(offset); // Pq
            // Only Pq = 0, one byte per element, is accepted; any other value throws an unchecked
            // exception rather than JpegProcessingException.
            if (quantisationPrecision != 0) {
                throw new UnsupportedOperationException(
                    "Only supports 16 bit precision, expecting Pq = 0, got Pq=" + quantisationPrecision);
            }
            byte quantisationTableID = segment.getLow4Bits(offset); // Tq

            if (LOG.isDebugEnabled()) {
                LOG.debug("DQT: id=" + quantisationTableID + " prec=" + quantisationPrecision + " at offset " + offset);
            }

            byte[] quantisationElements = new byte[64];
            for (int i = 0; i < quantisationElements.length; i++) {
                // Elements lie at offset + 1 to offset + 64 and are kept in segment order.
                quantisationElements[i] = segment.get8Bits(offset + 1 + i); // Skip the quantisation table ID for read
                                                                            // data
            }

            currentDirectory.setValue(JpegQuantisationTableDirectory.TAG_PRECISION, quantisationPrecision);
            currentDirectory.setValue(JpegQuantisationTableDirectory.TAG_TABLE_ID, quantisationTableID);
            currentDirectory.setValue(JpegQuantisationTableDirectory.TAG_ELEMENTS, quantisationElements);

            // Each table is 1 header byte plus 64 elements, e.g. a 130-byte segment gives tables
            // at offsets 0 and 65 and stops when offset reaches 130.
            offset += 65; // Increment past the quantisation element and its id
            // A remainder shorter than 65 bytes still starts another table at the new offset.
            if (offset >= segment.getSize()) {
                break; // We are done
            } else {
                // Add an additional directory if we have more tables to process
                JpegQuantisationTableDirectory nextDirectory = new JpegQuantisationTableDirectory(currentDirectory, segment);
                try {
                    currentDirectory.addLinkedDirectory(nextDirectory);
                    currentDirectory = nextDirectory;
                } catch (MetadataException e) {
                    throw new JpegProcessingException(e);
                }
            }
        } while (true);
        return directory;
    }
}
