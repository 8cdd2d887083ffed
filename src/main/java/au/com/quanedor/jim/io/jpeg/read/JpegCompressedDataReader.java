/*
 * Reads the compressed image data that follows the JPEG headers from a stream, in one of two ways.
 * readTransformableData builds a Scan from directories already in the Metadata (frame size and
 * components, Huffman tables, scan table selectors and restart interval). It lets the Scan decode
 * from the stream, checks for the end-of-image marker and adds a JpegScanDirectory. readRawData
 * instead copies bytes up to the FF D9 marker into a JpegImageDataDirectory. Both methods read
 * from the one shared stream, which must already sit just after the header segments.
 */
package au.com.quanedor.jim.io.jpeg.read;

import au.com.quanedor.jim.io.jpeg.HuffmanTable;
import au.com.quanedor.jim.io.jpeg.HuffmanTableDirectory;
import au.com.quanedor.jim.io.jpeg.JpegImageDataDirectory;
import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegRestartIntervalDirectory;
import au.com.quanedor.jim.io.jpeg.JpegScanDirectory;
import au.com.quanedor.jim.io.jpeg.JpegStartOfFrameDirectory;
import au.com.quanedor.jim.io.jpeg.JpegStartOfScanDirectory;
import au.com.quanedor.jim.io.jpeg.Scan;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JpegCompressedDataReader {
    private static final Log LOG = LogFactory.getLog(JpegCompressedDataReader.class);

    /**
     * Shared by both read methods and never closed here.
     */
    private InputStream _inStream;

    /**
     * readRawData fills buffers of this size so it needs no length for the data in advance.
     */
    private static final int CHUNK_SIZE = 4096;

    public JpegCompressedDataReader(InputStream inStream) {
        _inStream = inStream;
    }

    /**
     * Requires a start-of-frame and a start-of-scan directory in the metadata; if several are
     * present, the last one found by the iterator is the one used.
     */
    public void readTransformableData(Metadata metadata) throws JpegProcessingException {

        // Assemble a Scan from the transformable parts (as encoded in the header)
        Scan scan = new Scan();

        JpegStartOfFrameDirectory startOfFrameDirectory = null;
        JpegStartOfScanDirectory startOfScanDirectory = null;

        // Iterate over all directories looking for required information
        Iterator directoryIterator = metadata.getDirectoryIterator();
        while (directoryIterator.hasNext()) {
            Directory directory = (Directory)directoryIterator.next();
            if (directory instanceof JpegStartOfFrameDirectory) {
                startOfFrameDirectory = (JpegStartOfFrameDirectory)directory;
            } else if (directory instanceof HuffmanTableDirectory) {
                HuffmanTableDirectory huffmanDirectory = (HuffmanTableDirectory)directory;
                byte tableIndex = huffmanDirectory.getTableID();
                // The class flag and table ID pick the decoder slot that the scan components below
                // refer to by index.
                scan.setHuffmanDecoder(
                    huffmanDirectory.isACTable(), tableIndex, new HuffmanTable(huffmanDirectory.getHuffmanValues()));
            } else if (directory instanceof JpegStartOfScanDirectory) {
                startOfScanDirectory = (JpegStartOfScanDirectory)directory;
            } else if (directory instanceof JpegRestartIntervalDirectory) {
                JpegRestartIntervalDirectory restartIntervalDirectory = (JpegRestartIntervalDirectory)directory;
                int restartInterval = restartIntervalDirectory.getRestartInterval();
                scan.setRestartInterval(restartInterval);
            }
        }

        byte numberOfComponents = startOfFrameDirectory.getNumberOfComponents();
        int frameWidth = startOfFrameDirectory.getFrameWidth();
        int frameHeight = startOfFrameDirectory.getFrameHeight();
        scan.setHeight(frameHeight);
        scan.setWidth(frameWidth);

        // Create each of the components
        for (int i = 0; i < numberOfComponents; i++) {
            // Components are created in frame order; the scan header then refers to them by
            // component ID, not by position.
            byte componentID = startOfFrameDirectory.getComponentID(i);
            byte horizontalSamplingFactor = startOfFrameDirectory.getHorizontalSamplingFactor(i);
            byte verticalSamplingFactor = startOfFrameDirectory.getVerticalSamplingFactor(i);
            scan.createComponent(componentID, horizontalSamplingFactor, verticalSamplingFactor);
        }

        // Set up each of the created components
        if (numberOfComponents != startOfScanDirectory.getNumberOfComponents()) {
            throw new JpegProcessingException("Mismatched component count in SOF and SOS headers");
        }
        for (int i = 0; i < numberOfComponents; i++) {
            byte componentID = startOfScanDirectory.getComponentID(i);
            byte acDecoderIndex = startOfScanDirectory.getACTableID(i);
            byte dcDecoderIndex = startOfScanDirectory.getDCTableID(i);
            // setComponentDecoders takes the DC index before the AC index, the reverse of the read
            // order above.
            scan.setComponentDecoders(componentID, dcDecoderIndex, acDecoderIndex);
        }

        // Decoding consumes the compressed data, so the marker check must follow it.
        scan.read(_inStream);

        // This is our last action
        checkEndOfImage();

        // The directory is added only after the end marker checks out, so a failed check leaves no
        // scan in the metadata.
        JpegScanDirectory imageDataDirectory = new JpegScanDirectory();
        imageDataDirectory.setScan(scan);
        metadata.addDirectory(imageDataDirectory);
    }

    /**
     * Accepts FF D9, or one restart marker FF D0 to FF D7 followed by FF D9.
     */
    private void checkEndOfImage() throws JpegProcessingException {
        // Expect an EOI marker, optionally preceded by a terminating restart marker (RST0-RST7)
        try {
            // End of stream reads as -1, which casts to the byte 0xFF, so an exhausted stream
            // gives FF, FF and fails the check below.
            byte markerBoundary = (byte)_inStream.read();
            byte endOfImageMarker = (byte)_inStream.read();
            // Java bytes are signed, so 0xD0 to 0xD7 cast to -48 to -41, and the range test works
            // in that signed space.
            if (markerBoundary == (byte)0xFF && endOfImageMarker >= (byte)0xD0 && endOfImageMarker <= (byte)0xD7) {
                LOG.debug("Found terminating restart marker " + Integer.toHexString(endOfImageMarker));
                markerBoundary = (byte)_inStream.read();
                endOfImageMarker = (byte)_inStream.read();
            }
            if (markerBoundary != (byte)0xFF || endOfImageMarker != (byte)0xD9) {
                int toEndOfFile = 0;
                // Remaining bytes are counted only to report where the bad marker sat; the stream
                // is left at its end.
                while (_inStream.read() >= 0) {
                    toEndOfFile++;
                }
                throw new JpegProcessingException(
                    "Expecting end of image markers, but found " + Integer.toHexString(markerBoundary) + ", " + Integer.toHexString(endOfImageMarker) + ", " + toEndOfFile + " bytes from end of file");
            }
        } catch (IOException e) {
            throw new JpegProcessingException(e);
        }

    }

    /**
     * Stops at the first FF followed by D9 and does not decode anything; the marker itself is not
     * kept.
     */
    public void readRawData(Metadata metadata) throws JpegProcessingException {
        boolean endOfImage = false;

        // Full chunks are appended when the next byte is due; the last, partly filled chunk is
        // appended only once the marker is found.
        List chunks = new ArrayList();

        int readCount = 0;
        byte prevByte = 0;
        byte[] dataChunk = new byte[CHUNK_SIZE];
        while (!endOfImage) {
            if (readCount == CHUNK_SIZE) {
                chunks.add(dataChunk);
                readCount = 0;
                dataChunk = new byte[CHUNK_SIZE];
            }

            int next;
            try {
                next = _inStream.read();
            } catch (IOException e) {
                throw new JpegProcessingException(e);
            }
            byte nextByte = (byte)(next & 0xFF);
            // A -1 from read() is caught here before the masked byte is used.
            if (next < 0) {
                throw new JpegProcessingException("End of file before End Of Image marker");
            }
            // FF D9 is the End Of Image marker; drop the FF already stored
            if (prevByte == (byte)0xFF && nextByte == (byte)0xD9) {
                // This drops the FF stored on the previous pass; if that FF filled the previous
                // chunk, readCount becomes -1 and the size formula takes it off that chunk
                // instead.
                readCount--;
                chunks.add(dataChunk);
                endOfImage = true;
            } else {
                // prevByte starts as 0, so a D9 as the very first byte is stored as data.
                prevByte = nextByte;
                dataChunk[readCount] = prevByte;
                readCount++;
            }
        }

        // Create actual image byte array from the input stream we just read
        int imageDataSize = (chunks.size() - 1) * CHUNK_SIZE + readCount;
        byte[] imageData = new byte[imageDataSize];
        Iterator iterator = chunks.iterator();
        // A new chunk is taken at every multiple of CHUNK_SIZE, and the unused tail of the last
        // chunk is never copied.
        for (int i = 0; i < imageDataSize; i++) {
            int j = i % CHUNK_SIZE;
            if (j == 0) {
                dataChunk = (byte[])iterator.next();
            }
            imageData[i] = dataChunk[j];
        }
        // Add a directory containing the raw image data
        metadata.addDirectory(new JpegImageDataDirectory(imageData));
    }

}
