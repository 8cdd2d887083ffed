/*
 * Holds an unparsed Exif byte array as a directory with no parent and no tag-name map;
 * getRawExifData returns the same array reference it was given.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

public class RawExifDirectory extends Directory
{
    private byte[] _rawExifData;

    public RawExifDirectory(byte[] tiffExifData)
    {
        super(null);
        _rawExifData = tiffExifData;
    }

    @Override
    public String getName()
    {
        return "Raw Exif Data";
    }

    @Override
    protected HashMap getTagNameMap()
    {
        return null;
    }

    public byte[] getRawExifData()
    {
        return _rawExifData;
    }
}
