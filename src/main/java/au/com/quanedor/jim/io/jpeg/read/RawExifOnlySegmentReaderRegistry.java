/*
 * Reads only APP1 segments, with a reader that keeps the Exif payload undecoded; all other markers
 * get null.
 */
package au.com.quanedor.jim.io.jpeg.read;

public class RawExifOnlySegmentReaderRegistry implements JpegSegmentReaderRegistry {

    public JpegSegmentReader getSegmentReader(byte identifier) {
        // Only APP1 (Exif) segments are read
        if (identifier == (byte) 0xE1) {
            return new RawExifSegmentReader();
        }
        return null;
    }
}
