package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags read from a Minolta camera settings block, one per setting from 0x0C01.
 */
public class MinoltaCameraSettingsDirectory extends Directory
{
    public MinoltaCameraSettingsDirectory(Directory parent)
    {
        super(parent);
    }

    public String getName()
    {
        return "Minolta Camera Settings";
    }

    /**
     * No tag names are mapped; the tags are named by their type.
     */
    protected HashMap getTagNameMap()
    {
        return null;
    }
}
