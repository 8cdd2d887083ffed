/*
 * Reads a JPEG file as a stream of marker segments and, on request, the compressed image data that
 * follows them. Each public entry point opens a buffered file stream and checks the two-byte
 * start-of-image marker. It then reads segments one by one up to and including the start-of-scan
 * segment, turns each into a Directory through the reader the registry picks, and adds it to a
 * Metadata object. The image variants then pass the same stream, now just after the scan header,
 * to JpegCompressedDataReader, so metadata reading must come first. Streams are opened and closed
 * inside each call.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.jpeg.read.AllSegmentsReaderRegistry;
import au.com.quanedor.jim.io.jpeg.read.JpegCompressedDataReader;
import au.com.quanedor.jim.io.jpeg.read.JpegSegmentReader;
import au.com.quanedor.jim.io.jpeg.read.JpegSegmentReaderRegistry;
import au.com.quanedor.jim.io.jpeg.read.RawSegmentReader;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JpegReader
{
    private static final Log LOG = LogFactory.getLog(JpegReader.class);

    /**
     * Shared by every reader built with the no-argument constructor.
     */
    private static final JpegSegmentReaderRegistry DEFAULT_REGISTRY = new AllSegmentsReaderRegistry();

    /**
     * Maps a segment identifier byte to the reader that decodes it; a null answer means the
     * segment's bytes are read and then dropped.
     */
    private final JpegSegmentReaderRegistry _registry;

    public JpegReader()
    {
        this(DEFAULT_REGISTRY);
    }

    public JpegReader(JpegSegmentReaderRegistry registry)
    {
        _registry = registry;
    }

    /**
     * Reads the headers of image file and returns the extracted data
     *
     * @param jpegFile
     * @return extracted directories
     * @throws JpegProcessingException
     */
    public Metadata readMetadata(File jpegFile) throws JpegProcessingException
    {
        // The stream is closed in the finally block even when parsing fails, and close errors are
        // only logged.
        Metadata metadata = new Metadata();
        BufferedInputStream inStream = getJpegInputStream(jpegFile);
        try
        {
            readMetadata(metadata, inStream);
        } finally
        {
            closeStream(inStream);
        }
        return metadata;
    }

    /**
     * Reads metadata from an image file into return
     * @param metadata Metadata object that will be added to
     * @param imageFile File that contains a JPEG image.
     * @throws JpegProcessingException
     */
    public void readMetadata(Metadata metadata, File imageFile) throws JpegProcessingException
    {
        BufferedInputStream inStream = getJpegInputStream(imageFile);
        try
        {
            // Fills the caller's Metadata, so the directories from this file are added to whatever
            // it already holds.
            readMetadata(metadata, inStream);
        } finally
        {
            closeStream(inStream);
        }
    }

    /**
     * Reads the segments and then the raw compressed data from one stream; the data reader relies
     * on the stream being left just after the start-of-scan segment.
     */
    public Metadata readImage(File imageFile) throws JpegProcessingException
    {
        Metadata metadata = new Metadata();
        BufferedInputStream inStream = getJpegInputStream(imageFile);
        try
        {
            readMetadata(metadata, inStream);
            readImage(metadata, inStream);
        } finally
        {
            closeStream(inStream);
        }
        return metadata;
    }

    /**
     * Same order as readImage, but asks the data reader for its transformable form of the data.
     */
    public Metadata readTransformableImage(File imageFile) throws JpegProcessingException
    {
        Metadata metadata = new Metadata();
        BufferedInputStream inStream = getJpegInputStream(imageFile);
        try
        {
            readMetadata(metadata, inStream);
            readTransformableImage(metadata, inStream);
        } finally
        {
            closeStream(inStream);
        }
        return metadata;
    }

    private void readTransformableImage(Metadata metadata, BufferedInputStream input) throws JpegProcessingException
    {
        JpegCompressedDataReader dataReader = new JpegCompressedDataReader(input);
        dataReader.readTransformableData(metadata);
    }

    private void readImage(Metadata metadata, InputStream input) throws JpegProcessingException
    {
        JpegCompressedDataReader dataReader = new JpegCompressedDataReader(input);
        dataReader.readRawData(metadata);
    }

    /**
     * Both steps advance the shared stream, so the header check must run before the segment walk.
     */
    private void readMetadata(Metadata metadata, InputStream input) throws JpegProcessingException
    {
        checkValidJpegHeaderBytes(input);
        readSegments(metadata, input);
    }

    /**
     * A missing file surfaces as JpegProcessingException wrapping the FileNotFoundException; the
     * buffer makes the many single-byte reads that follow cheap.
     */
    private BufferedInputStream getJpegInputStream(File jpegFile) throws JpegProcessingException
    {
        InputStream inputStream;
        try
        {
            inputStream = new FileInputStream(jpegFile);
        }
        catch (FileNotFoundException e)
        {
            throw new JpegProcessingException(e);
        }
        return new BufferedInputStream(inputStream);
    }

    /**
     * Close failures are logged as warnings and swallowed, so they never hide an exception raised
     * by the read itself.
     */
    private void closeStream(BufferedInputStream inStream)
    {
        try
        {
            inStream.close();
        } catch (IOException e)
        {
            LOG.warn("exception closing stream " + inStream, e);
        }
    }

    private void checkValidJpegHeaderBytes(InputStream fileStream) throws JpegProcessingException
    {
        byte[] header = new byte[2];
        try
        {
            // A short read leaves unfilled bytes at zero, so an empty or one-byte file fails the
            // marker test below rather than throwing here.
            fileStream.read(header, 0, 2);
        } catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }

        // check for JPEG SOI magic number 0xd8
        if (!((header[0] & 0xff) == 0xff && (header[1] & 0xff) == 0xd8))
            throw new JpegProcessingException("Did not find Jpeg magic number at start of file");
    }

    /**
     * Each pass consumes one whole segment: 0xFF, an identifier byte, a two-byte big-endian length
     * that counts itself, then length-2 payload bytes. The loop ends after the segment with
     * identifier 0xDA, leaving the stream at the first entropy-coded byte. End of file at any
     * point raises JpegProcessingException.
     */
    private void readSegments(Metadata metadata, InputStream input) throws JpegProcessingException
    {
        boolean foundSOS = false;
        do
        {
            try
            {
                // check for segment start marker (0xFF)
                byte segmentBoundary = readByte(input);
                if (segmentBoundary != (byte) 0xff)
                {
                    throw new JpegProcessingException(
                            "expected jpeg segment start identifier 0xFF, not 0x" + Integer.toHexString(segmentBoundary));
                }

                // next byte is the segment identifier
                byte identifier = readByte(input);

                // read the length of the segment
                byte[] segmentLengthBytes = new byte[2];
                readFully(input, segmentLengthBytes);
                // The shift binds before the mask, so the sign-extended high byte is trimmed to
                // bits 8-15; the bytes 0x81 0x10 give 0x8110.
                int length = (0x0000ff00 & segmentLengthBytes[0] << 8) |
                        (0x000000ff & segmentLengthBytes[1]);

                // A stored length of 16 leaves a 14-byte payload.
                length -= 2; //removes two bytes that store the segment length
                // Only stored lengths 0 and 1 are rejected; a stored length of 2 gives an empty
                // payload.
                if (length < 0)
                {
                    throw new JpegProcessingException("invalid jpeg segment length " + (length + 2) +
                            " for segment with marker: " + Integer.toHexString(identifier));
                }

                // create object to hold ref to buffer
                JpegSegment segment = getSegment(identifier, length, input);

                JpegSegmentReader segmentReader = getSegmentReader(identifier);
                if (segmentReader != null)
                {
                    Directory segmentDirectory = segmentReader.extractDirectory(segment);

                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Reading " + length + " byte Jpeg segment with marker: " + Integer.toHexString(identifier) +
                                " using " + segmentReader.getClass().getName());
                    }

                    if (segmentDirectory == null)
                    {
                        LOG.warn("Reader: " + segmentReader.getClass().getName() + " unable to decode segment with identifier " + Integer.toHexString(identifier));
                        // A segment its reader could not decode is still kept as a raw directory,
                        // so every segment that has a reader yields one directory.
                        segmentDirectory = new RawSegmentReader().extractDirectory(segment);
                    }
                    metadata.addDirectory(segmentDirectory);
                }

                // stop once the start of scan segment (0xDA) has been read
                foundSOS = (identifier == (byte) 0xDA);
            }
            catch (IOException e)
            {
                throw new JpegProcessingException(e);
            }
        }
        while (!foundSOS);
    }

    private JpegSegment getSegment(byte identifier, int length, InputStream input) throws JpegProcessingException
    {
        byte[] segmentData = new byte[length];

        try {readFully(input, segmentData);}
        catch (IOException e) {throw new JpegProcessingException(e);}

        return new JpegSegment(identifier, length, segmentData);
    }

    /**
     * Turns the -1 end-of-stream value into an exception so callers never work with a truncated
     * segment.
     */
    private byte readByte(InputStream input) throws IOException, JpegProcessingException
    {
        int value = input.read();
        if (value < 0)
        {
            throw new JpegProcessingException("Unexpected end of file reading Jpeg segment");
        }
        return (byte) value;
    }

    /**
     * InputStream.read may return fewer bytes than asked, so reading repeats until the buffer is
     * full or the stream ends.
     */
    private void readFully(InputStream input, byte[] buffer) throws IOException, JpegProcessingException
    {
        int offset = 0;
        while (offset < buffer.length)
        {
            int count = input.read(buffer, offset, buffer.length - offset);
            if (count < 0)
            {
                throw new JpegProcessingException("Unexpected end of file reading Jpeg segment");
            }
            offset += count;
        }
    }

    private JpegSegmentReader getSegmentReader(byte identifier) throws JpegProcessingException
    {
        return _registry.getSegmentReader(identifier);
    }
}
