/*
 * Maps a directory to the writer that should serialise it.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.metadata.Directory;

public interface JpegDirectoryWriterRegistry
{
    public JpegDirectoryWriter getDirectoryWriter(Directory directory);
}
