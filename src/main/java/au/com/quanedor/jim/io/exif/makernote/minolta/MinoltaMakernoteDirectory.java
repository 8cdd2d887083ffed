/*
 * Declares the Minolta makernote tag numbers, their display names and the descriptor that turns
 * values into text. The reader, writer and descriptor in this package dispatch on these constants.
 * getTagNameMap hands the shared name table to the base Directory.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

public class MinoltaMakernoteDirectory extends Directory
{
    /**
     * Tag 0 is read as a string by the reader and written back as fixed bytes by the writer.
     */
    public static final int TAG_MINOLTA_VERSION = 0x0000;
    /**
     * Both settings tags hold camera settings blocks and are treated alike by the reader, the
     * writer and the name table.
     */
    public static final int TAG_MINOLTA_SETTINGS_1 = 0x0001;
    public static final int TAG_MINOLTA_SETTINGS_2 = 0x0003;
    public static final int TAG_MINOLTA_UNKNOWN_0010 = 0x0010;
    public static final int TAG_MINOLTA_UNKNOWN_0020 = 0x0020;
    public static final int TAG_MINOLTA_COMPRESSED_IMAGE_SIZE = 0x0040;
    public static final int TAG_THUMBNAIL = 0x0081;
    public static final int TAG_MINOLTA_THUMBNAIL_OFFSET = 0x0088;
    public static final int TAG_MINOLTA_THUMBNAIL_LENGTH = 0x0089;
    public static final int TAG_MINOLTA_UNKNOWN_0100 = 0x0100;
    public static final int TAG_MINOLTA_COLOUR_MODE = 0x0101;
    public static final int TAG_MINOLTA_IMAGE_QUALITY_1 = 0x0102;
    public static final int TAG_MINOLTA_IMAGE_QUALITY_2 = 0x0103;
    public static final int TAG_MINOLTA_PIM = 0x0E00;
    public static final int TAG_MINOLTA_UNKNOWN_0F00 = 0x0F00;

    /**
     * Static, so one table is shared by every instance; it is filled once, when the class loads.
     */
    protected static final HashMap TAG_NAME_MAP = new HashMap();

    static {
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_VERSION), "Version");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_SETTINGS_1), "Camera Settings");
        // Display names need not be unique: the two settings tags share one name, and so do the
        // two image quality tags.
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_SETTINGS_2), "Camera Settings");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_UNKNOWN_0010), "Undecoded 0x0010");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_UNKNOWN_0020), "Undecoded 0x0020");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_COMPRESSED_IMAGE_SIZE), "Image Size");
        TAG_NAME_MAP.put(new Integer(TAG_THUMBNAIL), "Thumbnail Data");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_THUMBNAIL_OFFSET), "Thumbnail Offset");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_THUMBNAIL_LENGTH), "Thumbnail Length");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_UNKNOWN_0100), "Undecoded 0x0100");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_COLOUR_MODE), "Colour Mode");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_IMAGE_QUALITY_1), "Image Quality");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_IMAGE_QUALITY_2), "Image Quality");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_PIM), "Print Image Matching Info");
        TAG_NAME_MAP.put(new Integer(TAG_MINOLTA_UNKNOWN_0F00), "Undecoded 0x0F00");
    }

    public MinoltaMakernoteDirectory(Directory parent)
    {
        super(parent);
        // Installing the descriptor here means each instance describes its tags through
        // MinoltaMakernoteDescriptor.
        setDescriptor(new MinoltaMakernoteDescriptor(this));
    }

    public String getName()
    {
        return "Minolta Makernote";
    }

    protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

}
