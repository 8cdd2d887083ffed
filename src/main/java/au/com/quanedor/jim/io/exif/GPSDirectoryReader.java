package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

public class GPSDirectoryReader extends AbstractTiffTagReader
{
    public GPSDirectoryReader(byte[] data)
    {
        super(data);
    }

    /**
     * Reads the GPS tags into a new directory under the given parent.
     */
    @Override
    public Directory extract(Directory parentDirectory) throws TiffTagProcessingException
    {
        // The new directory must be set before processTiffTags, which reads tags into whatever
        // directory is current.
        setDirectory(new GPSDirectory(parentDirectory));
        processTiffTags();
        return getDirectory();
    }

    /**
     * Returning null means no further directory reader is chained after the GPS tags.
     */
    @Override
    protected AbstractTiffTagReader getLinkedDirectoryReader()
    {
        return null;
    }
}
