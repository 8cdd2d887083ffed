/*
 * Supplies a reader only for APP1 segments, a new Exif reader each time; every other marker gets
 * null, unlike AllSegmentsReaderRegistry's raw fallback.
 */
package au.com.quanedor.jim.io.jpeg.read;

public class MetadataOnlySegmentReaderRegistry implements JpegSegmentReaderRegistry {

    public JpegSegmentReader getSegmentReader(byte identifier) {
        JpegSegmentReader segmentReader = null;
        switch (identifier) {
            case (byte) 0xE1: // APP1
                segmentReader = new ExifSegmentReader();
                break;

            default:
                break;
        }
        return segmentReader;
    }
}
