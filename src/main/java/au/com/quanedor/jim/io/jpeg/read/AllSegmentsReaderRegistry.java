/*
 * Maps a JPEG marker byte to a new reader for that segment's kind, so every segment yields some
 * directory. SOF0 and SOF1 share the start-of-frame reader, APP1 gets the Exif reader, and each
 * listed marker gets its own specialised reader. A fresh reader instance is created on each call.
 */
package au.com.quanedor.jim.io.jpeg.read;

public class AllSegmentsReaderRegistry implements JpegSegmentReaderRegistry {

    public JpegSegmentReader getSegmentReader(byte identifier) {
        JpegSegmentReader segmentReader;
        switch (identifier) {
            case (byte) 0xDA: // SOS
                segmentReader = new StartOfScanSegmentReader();
                break;

            case (byte) 0xDB: // DQT
                segmentReader = new QuantisationTableSegmentReader();
                break;

            case (byte) 0xC4: // DHT
                segmentReader = new HuffmanTableSegmentReader();
                break;

            case (byte) 0xC0: // SOF0
                segmentReader = new StartOfFrameSegmentReader();
                break;

            case (byte) 0xC1: // SOF1
                segmentReader = new StartOfFrameSegmentReader();
                break;

            case (byte) 0xE1: // APP1
                segmentReader = new ExifSegmentReader();
                break;

            case (byte) 0xDD: // DRI
                segmentReader = new RestartIntervalSegmentReader();
                break;

            // Any unlisted marker, such as another APP segment, is kept raw rather than dropped,
            // so this registry never returns null.
            default:
                segmentReader = new RawSegmentReader();
                break;
        }
        return segmentReader;
    }
}
