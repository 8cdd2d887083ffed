/*
 * Reads interoperability tags from the given byte array into a new ExifInteropDirectory attached
 * to the caller's parent, using the inherited tag processing, and returns null as its linked
 * reader.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

public class ExifInteropDirectoryReader extends AbstractTiffTagReader
{
    public ExifInteropDirectoryReader(byte[] data)
    {
        super(data);
    }

    /**
     * Reads the interoperability tags into a new directory under the given parent.
     */
    @Override
    public Directory extract(Directory parentDirectory) throws TiffTagProcessingException
    {
        setDirectory(new ExifInteropDirectory(parentDirectory));
        processTiffTags();
        return getDirectory();
    }

    @Override
    protected AbstractTiffTagReader getLinkedDirectoryReader()
    {
        return null;
    }
}
