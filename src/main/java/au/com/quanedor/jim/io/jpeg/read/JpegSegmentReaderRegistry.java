/*
 * Chooses which reader handles a segment from its marker byte; implementations here may return
 * null.
 */
package au.com.quanedor.jim.io.jpeg.read;

public interface JpegSegmentReaderRegistry {
    public JpegSegmentReader getSegmentReader(byte identifier);
}
