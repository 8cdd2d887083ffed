/*
 * Writes a JPEG stream by placing the metadata's directories between a start-of-image marker (FF
 * D8) and an end-of-image marker (FF D9). Each directory is handed, in the metadata's iteration
 * order, to the writer the registry returns for it. Directories without a writer are left out, and
 * the directory writers produce every byte between the two markers. The file overload opens a
 * buffered stream and closes it in a finally block.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.jpeg.write.DefaultDirectoryWriterRegistry;
import au.com.quanedor.jim.io.jpeg.write.JpegDirectoryWriter;
import au.com.quanedor.jim.io.jpeg.write.JpegDirectoryWriterRegistry;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public class JpegWriter
{
    private static final JpegDirectoryWriterRegistry DEFAULT_REGISTRY = new DefaultDirectoryWriterRegistry();

    private final JpegDirectoryWriterRegistry _registry;

    public JpegWriter()
    {
        this(DEFAULT_REGISTRY);
    }

    public JpegWriter(JpegDirectoryWriterRegistry registry)
    {
        _registry = registry;
    }

    public void writeImage(Metadata metadata, File file)
        throws JpegProcessingException
    {
        OutputStream outStream = getBufferedOutputStream(file);
        try
        {
            writeImage(metadata, outStream);
        }
        finally
        {
            // Closing also flushes the buffer, so a failure here can mean bytes were never
            // written. It is raised as JpegProcessingException and, coming from a finally block,
            // replaces any exception already thrown.
            closeStream(outStream);
        }
    }

    /**
     * Neither flushes nor closes the caller's stream.
     */
    public void writeImage(Metadata metadata, OutputStream output)
        throws JpegProcessingException
    {
        writeJpegHeader(output);
        writeDirectories(metadata, output);
        writeEndOfImage(output);
    }

    private void writeJpegHeader(OutputStream output) throws JpegProcessingException
    {
        byte[] headerBytes = new byte[2];
        headerBytes[0] = (byte)0xff;
        headerBytes[1] = (byte)0xd8;
        try
        {
            output.write(headerBytes);
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    /**
     * Public, so callers can emit directory segments without the surrounding markers.
     */
    public void writeDirectories(Metadata metadata, OutputStream output)
        throws JpegProcessingException
    {
        Iterator directoryIterator = metadata.getDirectoryIterator();
        while(directoryIterator.hasNext())
        {
            Directory directory = (Directory)directoryIterator.next();
            JpegDirectoryWriter segmentWriter = _registry.getDirectoryWriter(directory);
            if (segmentWriter != null)
            {
                segmentWriter.writeDirectory(directory, output);
            }
        }
    }

    private void writeEndOfImage(OutputStream output) throws JpegProcessingException
    {
        try
        {
            // write(int) sends only the low eight bits, giving the bytes FF D9.
            output.write(0xff);
            output.write(0xd9);
        }
        catch (IOException e)
        {
            throw new JpegProcessingException("Error writing end of image", e);
        }
    }

    private BufferedOutputStream getBufferedOutputStream(File jpegFile)
        throws JpegProcessingException
    {
        try
        {
            OutputStream outStream = new FileOutputStream(jpegFile);
            return new BufferedOutputStream(outStream);
        }
        catch (FileNotFoundException fnfe)
        {
            throw new JpegProcessingException(fnfe);
        }
    }

    private void closeStream(OutputStream outStream)
        throws JpegProcessingException
    {
        try
        {
            outStream.close();
        }
        catch (IOException e)
        {
            throw new JpegProcessingException("Error closing output stream", e);
        }
    }
}
