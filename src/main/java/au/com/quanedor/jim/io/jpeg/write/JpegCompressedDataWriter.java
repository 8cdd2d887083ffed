/*
 * Copies the bytes of a JpegImageDataDirectory to the stream unchanged, with no marker or length
 * header added.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegImageDataDirectory;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.IOException;
import java.io.OutputStream;

public class JpegCompressedDataWriter implements JpegDirectoryWriter
{
    public void writeCompressedData(JpegImageDataDirectory directory, OutputStream out)
            throws IOException
    {
        out.write(directory.getData());
    }

    /**
     * Any other directory type makes the cast throw ClassCastException, which is not wrapped; only
     * IOExceptions from writing become JpegProcessingException.
     */
    public void writeDirectory(Directory directory, OutputStream out)
            throws JpegProcessingException
    {
        try
        {
            writeCompressedData((JpegImageDataDirectory)directory, out);
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
    }
}
