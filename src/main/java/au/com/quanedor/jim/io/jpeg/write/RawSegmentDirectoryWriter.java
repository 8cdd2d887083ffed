/*
 * Writes a RawJpegSegmentDirectory back out as its segment: a marker header built from the segment
 * identifier, then the stored data bytes. Other directory types, and a directory with no segment,
 * produce no output.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegSegment;
import au.com.quanedor.jim.io.jpeg.RawJpegSegmentDirectory;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.IOException;
import java.io.OutputStream;

public class RawSegmentDirectoryWriter extends AbstractSegmentDirectoryWriter
{
    public void writeDirectory(Directory directory, OutputStream out)
            throws JpegProcessingException
    {
        if (!(directory instanceof RawJpegSegmentDirectory)) {
            return;
        }

        RawJpegSegmentDirectory rawDirectory = (RawJpegSegmentDirectory)directory;

        try 
        {
            writeSegment(rawDirectory.getSegment(), out);
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    private void writeSegment(JpegSegment segment, OutputStream out)
            throws IOException
    {
        if (segment == null) {
            return;
        }

        byte[] data = segment.getData();

        // The length field counts its own two bytes, so 14 data bytes give a length of 16; the
        // 0xFF and identifier bytes are not counted.
        int length = data.length + 2;

        writeHeader(segment.getIdentifier(), length, out);

        out.write(data);
    }
}
