/*
 * Holds the interoperability tags. It keeps the DefaultTagDescriptor that Directory's constructor
 * sets, and only tags 4097 and 4098 get names here.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags of the Exif interoperability IFD.
 */
public class ExifInteropDirectory extends Directory
{
    private static final HashMap TAG_NAME_MAP = new HashMap();

    static
    {
        TAG_NAME_MAP.put(new Integer(4097), "Related Image Width");
        TAG_NAME_MAP.put(new Integer(4098), "Related Image Length");
    }

    public ExifInteropDirectory(Directory parent)
    {
        super(parent);
    }

    public String getName()
    {
        return "Interoperability";
    }

    protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }
}
