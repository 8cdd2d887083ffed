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

        byte[] aComponentSelector = new byte[componentCount]; 
        byte[] dcCodingTable = new byte[componentCount];
        byte[] acCodingTable = new byte[componentCount];

        for (int i = 0; i < componentCount; i++) {
            aComponentSelector[i] = segment.get8Bits(ptr++);
            dcCodingTable[i] = segment.getHigh4Bits(ptr);
            acCodingTable[i] = segment.getLow4Bits(ptr);
            ptr++;

            if (LOG.isDebugEnabled()) LOG.debug("" + aComponentSelector[i] + "" + dcCodingTable[i] + "" + acCodingTable[i]);
        }

        // tags: 1 number of components, 2 selectors, 3 DC tables, 4 AC tables
        directory.setValue(1, componentCount);
        directory.setValue(2, aComponentSelector);
        directory.setValue(3, dcCodingTable);
        directory.setValue(4, acCodingTable);

        return directory;
    }
}
