/*
 * Writes a baseline start-of-frame segment from a parsed frame directory. The frame size and each
 * component's sampling factors pass through a JpegTransform, so the header matches the transformed
 * scan data. writeDirectory casts and delegates, and the private method computes the length,
 * writes the header, then the frame fields and one three-byte entry per component.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.IOException;
import java.io.OutputStream;

public class StartOfFrameSegmentWriter extends AbstractSegmentDirectoryWriter {
    private JpegTransform _transform;

    public StartOfFrameSegmentWriter(JpegTransform transform) {
        _transform = transform;
    }

    public StartOfFrameSegmentWriter() {
        this(JpegTransform.NO_TRANSFORM);
    }

    public void writeDirectory(Directory directory, OutputStream output) throws JpegProcessingException {
        // Any other directory type throws ClassCastException here.
        writeStartOfFrameDirectory((JpegStartOfFrameDirectory) directory, output);
    }

    private void writeStartOfFrameDirectory(JpegStartOfFrameDirectory directory, OutputStream output) throws JpegProcessingException {
        byte framePrecision = directory.getFramePrecisison();
        JpegTransform.Coordinate frameDimensions = _transform.transform(directory.getFrameWidth(), directory.getFrameHeight());
        int frameHeight = frameDimensions.getHeight();
        int frameWidth = frameDimensions.getWidth();
        byte components = directory.getNumberOfComponents();
        // Two length bytes, one precision byte, two bytes each for height and width, and the
        // component count make 8, plus 3 per component, so three components give 17.
        int segmentLength = 8 + components * 3;
        try {
            // 0xC0 is the SOF0 marker
            writeHeader((byte) 0xC0, segmentLength, output);
            output.write(framePrecision);
            // Height comes before width in the SOF layout.
            writeShort(frameHeight, output);
            writeShort(frameWidth, output);
            output.write(components);
            for (int i = 0; i < components; i++) {
                byte componentId = directory.getComponentID(i);
                JpegTransform.Coordinate samplingFactors = _transform.transform(
                        directory.getHorizontalSamplingFactor(i),
                        directory.getVerticalSamplingFactor(i));
                int verticalSamplingFactor = samplingFactors.getHeight() & 0xFF;
                int horizontalSamplingFactor = samplingFactors.getWidth() & 0xFF;
                // The horizontal factor goes in the high nibble and the vertical factor in the low
                // nibble, so 2 and 1 pack to 0x21.
                int compressedSamplingFactor = (horizontalSamplingFactor << 4) + verticalSamplingFactor;
                byte quantisationTable = directory.getQuantisationTable(i);
                output.write(componentId);
                output.write(compressedSamplingFactor);
                output.write(quantisationTable);
            }
        } catch (IOException e) {
            // Stream failures are wrapped, so callers see a JpegProcessingException.
            throw new JpegProcessingException(e);
        }
    }
}
