/*
 * Turns an APP1 segment into a metadata directory by checking its six-byte Exif header and passing
 * the bytes after it to a TIFF directory reader. The public method validates and strips the
 * header, then calls the protected byte-array overload, which subclasses can override to build a
 * different directory from the same stripped bytes.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.exif.TiffDirectoryReader;
import au.com.quanedor.jim.io.exif.TiffTagProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExifSegmentReader implements JpegSegmentReader {
    private static final Log LOG = LogFactory.getLog(ExifSegmentReader.class);

    /**
     * Malformed input is not treated as an error: a wrong marker, fewer than six bytes or a wrong
     * header each log a warning and return null.
     */
    public Directory extractDirectory(JpegSegment segment) throws JpegProcessingException {
        // Only APP1 segments carry Exif data
        if (segment.getIdentifier() != (byte) 0xE1) {
            LOG.warn("Bad segment identifier " + segment.getIdentifier());
            return null;
        }

        byte[] segmentData = segment.getData();
        if (segmentData.length < 6) {
            LOG.warn("Data length " + segmentData.length + " too short");
            return null;
        }

        String exifIdentifier = new String(segmentData, 0, 6);
        if (!"Exif\0\0".equals(exifIdentifier)) {
            LOG.warn("Invalid exif identifier - " + exifIdentifier);
            return null;
        }

        // A segment of exactly six bytes passes every check and hands an empty array to the TIFF
        // step.
        return extractDirectory(getRawExifData(segmentData));
    }

    protected Directory extractDirectory(byte[] tiffExifData) throws JpegProcessingException {
        TiffDirectoryReader tiffReader = new TiffDirectoryReader(tiffExifData);
        try {
            return tiffReader.extract();
        } catch (TiffTagProcessingException e) {
            // TIFF parse failures are wrapped so that callers only ever see
            // JpegProcessingException.
            throw new JpegProcessingException(e);
        }
    }

    /**
     * Copies everything after the six header bytes, e.g. a 100-byte segment gives 94 bytes taken
     * from indexes 6 to 99.
     */
    private byte[] getRawExifData(byte[] segmentData) {
        int exifDataLength = segmentData.length - 6;
        byte[] rawExifData = new byte[exifDataLength];
        for (int i = 0; i < exifDataLength; i++) {
            rawExifData[i] = segmentData[i + 6];
        }
        return rawExifData;
    }
}
