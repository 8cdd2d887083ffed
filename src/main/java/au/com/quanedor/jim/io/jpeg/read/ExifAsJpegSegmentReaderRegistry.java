package au.com.quanedor.jim.io.jpeg.read;

public class ExifAsJpegSegmentReaderRegistry extends AllSegmentsReaderRegistry {

    /**
     * Every identifier except APP1 gets the parent's mapping unchanged, including its raw
     * fallback.
     */
    public JpegSegmentReader getSegmentReader(byte identifier) {
        // APP1 (Exif) segments are kept as raw segments
        if (identifier == (byte) 0xE1) {
            return new RawSegmentReader();
        }
        return super.getSegmentReader(identifier);
    }
}
