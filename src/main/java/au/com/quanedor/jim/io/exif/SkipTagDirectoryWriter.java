package au.com.quanedor.jim.io.exif;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * This directory writer writes 0 bytes, which allows tags to be skipped.
 *
 */
public class SkipTagDirectoryWriter implements DirectoryWriter
{
    /**
     * Returns the total number of bytes this directory will occupy in a JPEG file.
     */
    public int getDirectoryLength()
    {
        // Must stay 0 to match writeDirectory, which writes nothing, so the stated length and the
        // output agree.
        return 0;
    }

    /**
     * Writes nothing.
     */
    public void writeDirectory(OutputStream output) throws IOException
    {

    }

    public int getComponentCount()
    {
        return 1;
    }

}
