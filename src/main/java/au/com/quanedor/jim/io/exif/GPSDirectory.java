package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags of the GPS IFD.
 */
public class GPSDirectory extends Directory
{
    public GPSDirectory(Directory parent)
    {
        super(parent);
    }

    public String getName()
    {
        return "GPS";
    }

    /**
     * No tag names are mapped; the tags are named by their type.
     */
    protected HashMap getTagNameMap()
    {
        return null;
    }
}
