/*
 * Produces readable text for Minolta makernote tags. getDescription routes each tag type to a
 * helper, and any tag not listed falls back to the directory's own string form. The helpers return
 * null when the tag is absent, or when an enumerated code has no known meaning. Binary tags are
 * described only by their byte count.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;
import au.com.quanedor.jim.io.metadata.TagDescriptor;

public class MinoltaMakernoteDescriptor extends TagDescriptor
{
    public MinoltaMakernoteDescriptor(Directory directory)
    {
        super(directory);
    }

    public String getDescription(int tagType) throws MetadataException
    {
        switch (tagType)
        {
            case MinoltaMakernoteDirectory.TAG_MINOLTA_UNKNOWN_0010:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_UNKNOWN_0020:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_UNKNOWN_0F00:
                return getUnknownBinaryDescription(tagType);
            case MinoltaMakernoteDirectory.TAG_MINOLTA_COLOUR_MODE:
                return getColourModeDescription();
            case MinoltaMakernoteDirectory.TAG_MINOLTA_IMAGE_QUALITY_1:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_IMAGE_QUALITY_2:
                return getImageQualityDescription(tagType);
            case MinoltaMakernoteDirectory.TAG_MINOLTA_PIM:
                return getPIMDescription();
            case MinoltaMakernoteDirectory.TAG_THUMBNAIL:
                return getThumbnailDataDescription();
            case MinoltaMakernoteDirectory.TAG_MINOLTA_COMPRESSED_IMAGE_SIZE:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_THUMBNAIL_OFFSET:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_THUMBNAIL_LENGTH:
            case MinoltaMakernoteDirectory.TAG_MINOLTA_UNKNOWN_0100:
                return getIntegerDescription(tagType);
            default:
                // Covers the version and both settings tags, among any others without a case.
                return getDirectory().getString(tagType);
        }
    }

    private String getIntegerDescription(int tagType) throws MetadataException
    {
        // Checking first lets an absent tag give null instead of reaching getInt.
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        int value = getDirectory().getInt(tagType);
        // Plain decimal text, so 1536 becomes "1536".
        return value + "";
    }

    private String getPIMDescription() throws MetadataException
    {
        int tagType = MinoltaMakernoteDirectory.TAG_MINOLTA_PIM;
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        // The PIM block is not decoded; only its size is shown.
        byte[] pimBytes = getDirectory().getByteArray(tagType);
        return pimBytes.length + " bytes of undecoded PIM data";
    }

    private String getImageQualityDescription(int tagType) throws MetadataException
    {
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        int quality = getDirectory().getInt(tagType);
        // Shared by both image quality tags; 5 gives Extra-fine. Code 4 has no case, so it returns
        // null like any other unknown value.
        switch (quality)
        {
            case 0:
                return "Raw";
            case 1:
                return "Super-fine";
            case 2:
                return "Fine";
            case 3:
                return "Standard";
            case 5:
                return "Extra-fine";
            default:
                return null;
        }
    }

    private String getColourModeDescription() throws MetadataException
    {
        int tagType = MinoltaMakernoteDirectory.TAG_MINOLTA_COLOUR_MODE;
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        int colourMode = getDirectory().getInt(tagType);
        // Codes 0 to 4 are named, and anything else, such as 7, gives null.
        switch (colourMode)
        {
            case 0:
                return "Natural Colour";
            case 1:
                return "Black & White";
            case 2:
                return "Vivid Colour";
            case 3:
                return "Solarization";
            case 4:
                return "AdobeRGB";
            default:
                return null;
        }
    }

    private String getSettingsDescription(int tagType)
    {
        return "Undecoded settings";
    }

    private String getThumbnailDataDescription() throws MetadataException
    {
        int tagType = MinoltaMakernoteDirectory.TAG_THUMBNAIL;
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        byte[] thumbnailBytes = getDirectory().getByteArray(tagType);
        // Only the length is reported, so a 5120-byte thumbnail reads "5120 bytes of Thumbnail
        // data".
        return thumbnailBytes.length + " bytes of Thumbnail data";
    }

    private String getUnknownBinaryDescription(int tagType) throws MetadataException
    {
        if (!getDirectory().containsTag(tagType))
        {
            return null;
        }
        // Used for the three undecoded tags; the text carries only the array length.
        byte[] dataBytes = getDirectory().getByteArray(tagType);
        return dataBytes.length + " bytes of undecoded data";
    }
}
