/*
 * Writes a TiffDirectory as an APP1 segment: the marker, a two-byte length, the Exif identifier
 * with its two zero bytes, then the TIFF data. TiffDirectoryWriter produces that data using the
 * Exif counterpart of the held JpegTransform.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.TiffDirectory;
import au.com.quanedor.jim.io.exif.TiffDirectoryWriter;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.IOException;
import java.io.OutputStream;

public class ExifDirectoryWriter implements JpegDirectoryWriter
{
    private JpegTransform _transform;

    public ExifDirectoryWriter()
    {
        this(JpegTransform.NO_TRANSFORM);
    }

    public ExifDirectoryWriter(JpegTransform transform)
    {
        _transform = transform;
    }

    public void writeDirectory(Directory directory, OutputStream out)
            throws JpegProcessingException
    {
        // Comparing with equals rather than instanceof means only an exact TiffDirectory is
        // written; any other directory, subclasses included, is skipped silently.
        if (directory.getClass().equals(TiffDirectory.class)) {
            writeExifSegment((TiffDirectory)directory, out);
        }
    }

    private void writeExifSegment(TiffDirectory directory, OutputStream out)
            throws JpegProcessingException
    {
        try 
        {
            // APP1 marker (0xFF 0xE1)
            out.write(0xFF);
            out.write(0xE1);

            TiffDirectoryWriter tiffWriter = new TiffDirectoryWriter(directory, _transform.getExifTransform());

            // The length counts the six identifier bytes, the two length bytes themselves and the
            // TIFF data, but not the marker; TIFF data of 100 bytes gives 108, written as 0x00
            // then 0x6C. The TiffDirectoryWriter has to exist before this line because the length
            // comes from it.
            int segmentLength = "Exif\0\0".length() + 2 + tiffWriter.getDirectoryLength();
            out.write((segmentLength & 0xff00) >> 8);
            out.write(segmentLength & 0xff);

            out.write("Exif\0\0".getBytes());

            tiffWriter.writeDirectory(out);
        }
        catch (IOException e)
        {
            // IOExceptions from the stream are wrapped, so callers only see
            // JpegProcessingException.
            throw new JpegProcessingException(e);
        }
    }
}
