/*
 * Keeps ExifSegmentReader's APP1 header checks and stripping, but wraps the stripped TIFF bytes in
 * a RawExifDirectory instead of parsing their tags.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.exif.RawExifDirectory;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.metadata.Directory;

public class RawExifSegmentReader extends ExifSegmentReader {

    @Override
    protected Directory extractDirectory(byte[] tiffExifData) throws JpegProcessingException {
        return new RawExifDirectory(tiffExifData);
    }
}
