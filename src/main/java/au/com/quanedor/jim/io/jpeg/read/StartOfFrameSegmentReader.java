/*
 * Parses a start-of-frame segment body into a JpegStartOfFrameDirectory that wraps the segment. It
 * first reads the fixed six-byte frame header and stores its four values as tags. It then reads
 * one three-byte entry per component and stores each field as a parallel array, indexed in
 * component order.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StartOfFrameSegmentReader implements JpegSegmentReader
{
    private static final Log LOG = LogFactory.getLog(StartOfFrameSegmentReader.class);

    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException
    {
        JpegStartOfFrameDirectory directory = new JpegStartOfFrameDirectory(segment);

        // Header layout: precision at 0, height at 1 and 2, width at 3 and 4, component count at
        // 5. ptr ends at 6, but the loop below computes its offsets from 6 itself.
        int ptr = 0;
        byte precision = segment.get8Bits(ptr++);
        int height = segment.get16Bits(ptr); ptr += 2;
        int width = segment.get16Bits(ptr); ptr += 2;
        byte componentCount = segment.get8Bits(ptr++);

        directory.setValue(JpegStartOfFrameDirectory.TAG_FRAME_PRECISION, precision);
        directory.setValue(JpegStartOfFrameDirectory.TAG_FRAME_HEIGHT, height);
        directory.setValue(JpegStartOfFrameDirectory.TAG_FRAME_WIDTH, width);
        directory.setValue(JpegStartOfFrameDirectory.TAG_FRAME_COMPONENTS, componentCount);

        if (LOG.isDebugEnabled()) LOG.debug("" + Integer.toHexString(segment.getIdentifier()) + "" + precision + "" + height + "" + width + "" + componentCount);

        // The four arrays share one index, so entry i of each describes the same component. A
        // count of zero leaves them all empty and skips the loop.
        byte[] componentIdentifiers = new byte[componentCount];
        byte[] horizontalSamplingFactors = new byte[componentCount];
        byte[] verticalSamplingFactors = new byte[componentCount];
        byte[] quantizationTableNumber = new byte[componentCount];

        // each component takes three bytes, starting after the six byte frame header
        for (int i = 0; i < componentCount; i++) {
            // For the third component (i = 2) the entry starts at 6 + 6 = 12.
            int p = 6 + (i*3);

            componentIdentifiers[i] = segment.get8Bits(p++);
            // p now points at the sampling byte, which holds the horizontal factor in its high
            // nibble and the vertical factor in its low one, so 0x21 gives 2 and 1. The table
            // number is the byte after it, at p + 1.
            horizontalSamplingFactors[i] = segment.getHigh4Bits(p);
            verticalSamplingFactors[i] = segment.getLow4Bits(p);
            quantizationTableNumber[i] = segment.get8Bits(p + 1);

            if (LOG.isDebugEnabled()) LOG.debug("" + componentIdentifiers[i] + "" +
                verticalSamplingFactors[i] + "" + 
                horizontalSamplingFactors[i] + "" +
                quantizationTableNumber[i]
            );
        }

        directory.setValue(JpegStartOfFrameDirectory.TAG_COMPONENT_IDS, componentIdentifiers);
        directory.setValue(JpegStartOfFrameDirectory.TAG_VERTICAL_SAMPLING_FACTORS, verticalSamplingFactors);
        directory.setValue(JpegStartOfFrameDirectory.TAG_HORIZONTAL_SAMPLING_FACTORS, horizontalSamplingFactors);
        directory.setValue(JpegStartOfFrameDirectory.TAG_QUANTISATION_TABLES, quantizationTableNumber);

        return directory;
    }
}
