/*
 * Writes a chain of quantisation tables as one DQT segment, reordering each table's entries
 * through the held JpegTransform. The length is computed first by walking the chain; then the
 * header is written and the same chain is walked again to emit each table. Both walks have to
 * visit the same directories for the length to match the bytes written.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegQuantisationTableDirectory;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

import java.io.IOException;
import java.io.OutputStream;

public class QuantisationTableSegmentWriter extends AbstractSegmentDirectoryWriter
{
    private JpegTransform _transform;

    public QuantisationTableSegmentWriter(JpegTransform transform)
    {
        _transform = transform;
    }

    public QuantisationTableSegmentWriter()
    {
        this(JpegTransform.NO_TRANSFORM);
    }

    public void writeDirectory(Directory directory, OutputStream out)
            throws JpegProcessingException
    {
        // Only a root directory starts a write; directories reached from it through
        // getLinkedDirectory are emitted inside its segment by the loop below.
        if (directory.isRootDirectory()) {
            writeQuantisationTableDirectory((JpegQuantisationTableDirectory)directory, out);
        }
    }

    private void writeQuantisationTableDirectory(JpegQuantisationTableDirectory directory, OutputStream out)
            throws JpegProcessingException
    {
        try 
        {
            int length = getSegmentLength(directory);
            // DQT marker (0xDB)
            writeHeader((byte) 0xDB, length, out);

            do {
                byte precision = directory.getPrecision();
                byte tableID = directory.getTableID();
                byte[] elements = directory.getElements();

                // Precision goes in the high nibble and the table ID in the low one: precision 0
                // with table 1 gives 0x01, and precision 1 with table 0 gives 0x10.
                int t = (((precision << 4) + tableID) & 0xff);

                out.write(t);

                for (int i = 0; i < elements.length; i++) {
                    // Output position i takes the element at the transformed index, so
                    // NO_TRANSFORM writes the table in its stored order.
                    int j = _transform.transformZZIndex(i);
                    out.write(elements[j]);
                }

                directory = (JpegQuantisationTableDirectory)directory.getLinkedDirectory();
            } while (directory != null);
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
        catch (MetadataException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    private int getSegmentLength(JpegQuantisationTableDirectory directory) 
    {
        // Starts at 2 for the length field itself and adds 65 per table, one info byte and 64
        // entries, so two linked tables give 132.
        int length = 2;

        do {
            length += 1 + 64;
            directory = (JpegQuantisationTableDirectory)directory.getLinkedDirectory();
        } while (directory != null);

        return length;
    }
}
