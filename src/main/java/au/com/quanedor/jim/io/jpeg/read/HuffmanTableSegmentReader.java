/*
 * Parses a DHT segment, which may hold several Huffman tables back to back, into a chain of
 * HuffmanTableDirectory objects. Each pass reads one table: a class and ID byte, sixteen
 * per-length code counts, then that many value bytes grouped by length. Each new directory
 * receives the previous one in its constructor and is added as a linked directory of it. The first
 * directory of the chain is returned.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.HuffmanTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HuffmanTableSegmentReader implements JpegSegmentReader {
    private static final Log LOG = LogFactory.getLog(HuffmanTableSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException {
        HuffmanTableDirectory firstHuffmanDirectory = null;
        HuffmanTableDirectory previousHuffmanDirectory = null;
        int offset = 0;
        do {
            // A DHT segment may contain multiple Huffman tables
            boolean isACTable = segment.getHigh4Bits(offset) == 1;
            byte tableID = segment.getLow4Bits(offset);
            if (LOG.isDebugEnabled()) {
                LOG.debug("HUFF id=" + tableID + " isAC=" + isACTable + " at offset " + offset);
            }
            offset++; // For the above byte
            byte[] numberOfHuffmanCodesByLength = new byte[16];
            int totalNumberOfCodes = 0;
            for (int i = 0; i < 16; i++) {
                byte numberOfCodes = segment.get8Bits(offset++);
                totalNumberOfCodes += numberOfCodes;
                numberOfHuffmanCodesByLength[i] = numberOfCodes;
            }
            // First byte (0 -> 15) is the number of Huffman codes of that size
            // Second byte (16 -> totalNumberOfCodes+16) is the value
            byte[][] huffmanValues = new byte[16][];
            // Values go into one row per code length in stream order, e.g. counts 0, 2, 1 and then
            // zeros give rows of 0, 2 and 1 values, 3 bytes in all.
            for (int i = 0; i < 16; i++) {
                byte numberOfCodes = numberOfHuffmanCodesByLength[i];
                huffmanValues[i] = new byte[numberOfCodes];
                for (int j = 0; j < numberOfCodes; j++) {
                    huffmanValues[i][j] = segment.get8Bits(offset++);
                }
            }

            HuffmanTableDirectory thisDirectory =
                new HuffmanTableDirectory(previousHuffmanDirectory, isACTable, tableID, huffmanValues, segment);
            if (firstHuffmanDirectory == null) {
                firstHuffmanDirectory = thisDirectory;
            } else {
                try {
                    previousHuffmanDirectory.addLinkedDirectory(thisDirectory);
                } catch (MetadataException e) {
                    throw new JpegProcessingException(e);
                }
            }
            previousHuffmanDirectory = thisDirectory;
        } while (offset < segment.getSize());
        return firstHuffmanDirectory;
    }
}
