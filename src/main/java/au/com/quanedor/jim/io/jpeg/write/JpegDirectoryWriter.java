/*
 * Common contract for writing one metadata directory to a stream, with failures reported as
 * JpegProcessingException.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.OutputStream;

public interface JpegDirectoryWriter
{
    public void writeDirectory(Directory directory, OutputStream out) 
            throws JpegProcessingException;
}
