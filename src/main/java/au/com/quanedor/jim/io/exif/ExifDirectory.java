/*
 * Names the tag numbers an Exif directory may hold and gives each ExifDirectory an ExifDescriptor
 * in place of the default descriptor. The name map is static and protected, so every instance and
 * any subclass reads the same entries.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags of an Exif IFD. Its tag name map is shared with TiffDirectory.
 */
public class ExifDirectory extends Directory
{
    /**
     * Names of the tags that the readers and writers handle by number.
     */
    protected static final HashMap TAG_NAME_MAP = new HashMap();

    /**
     * Directory.getTagName looks here first and falls back to DefaultTagDescriptor for any number
     * not listed.
     */
    static
    {
        TAG_NAME_MAP.put(new Integer(259), "Compression");
        TAG_NAME_MAP.put(new Integer(271), "Make");
        TAG_NAME_MAP.put(new Integer(273), "Strip Offsets");
        TAG_NAME_MAP.put(new Integer(279), "Strip Byte Counts");
        TAG_NAME_MAP.put(new Integer(282), "X Resolution");
        TAG_NAME_MAP.put(new Integer(283), "Y Resolution");
        TAG_NAME_MAP.put(new Integer(513), "Thumbnail Offset");
        TAG_NAME_MAP.put(new Integer(514), "Thumbnail Length");
        TAG_NAME_MAP.put(new Integer(37500), "Makernote");
        TAG_NAME_MAP.put(new Integer(37510), "User Comment");
        TAG_NAME_MAP.put(new Integer(40962), "Exif Image Width");
        TAG_NAME_MAP.put(new Integer(40963), "Exif Image Height");
        TAG_NAME_MAP.put(new Integer(40965), "Interoperability Offset");
        TAG_NAME_MAP.put(new Integer(41486), "Focal Plane X Resolution");
        TAG_NAME_MAP.put(new Integer(41487), "Focal Plane Y Resolution");
    }

    public ExifDirectory(Directory parent)
    {
        super(parent);
        // Runs after super(parent) has installed a DefaultTagDescriptor, so this replaces it.
        setDescriptor(new ExifDescriptor(this));
    }

    public String getName()
    {
        return "Exif";
    }

    /**
     * Returns the one static map, so a change to it shows in every instance.
     */
    protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }
}
