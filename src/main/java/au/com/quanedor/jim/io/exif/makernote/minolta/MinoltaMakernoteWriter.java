/*
 * Writes the Minolta makernote through AbstractTiffTagWriter by overriding three hooks. The
 * version tag is emitted as the bytes of "MLT0", whatever value the directory holds. Both settings
 * tags are handed to MinoltaCameraSettingsWriter. The constructor passes the data format and start
 * offset on through setters.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.exif.AbstractTiffTagWriter;
import au.com.quanedor.jim.io.exif.DirectoryWriter;
import au.com.quanedor.jim.io.exif.ExifTransform;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.makernote.MakernoteWriter;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Tag;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MinoltaMakernoteWriter extends AbstractTiffTagWriter implements MakernoteWriter
{
    public MinoltaMakernoteWriter(
            MinoltaMakernoteDirectory directory,
            ExifTransform transform,
            TiffTagFormat dataFormat,
            int startOffset)
    {
        super(directory, transform);
        setDataFormat(dataFormat);
        setStartOffset(startOffset);
    }

    protected int getTagDataLength(int tagType, Object tagValue, int tagFormat)
    {
        if (tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_VERSION)
        {
            // Kept equal to the count written in writeTagInfo, so the reported size matches the
            // output: 4 bytes for the ASCII text.
            return "MLT0".getBytes().length;
        }
        return super.getTagDataLength(tagType, tagValue, tagFormat);
    }

    protected int writeTagInfo(Tag tag, int overflowOffset, List overflowTags, OutputStream os) throws IOException
    {
        if (tag.getTagType() == MinoltaMakernoteDirectory.TAG_MINOLTA_VERSION)
        {
            // The version is written inline as 4 undefined bytes

            writeSmallValueTagInfoHeader(tag.getTagType(), TiffTagFormat.FMT_UNDEFINED, "MLT0".getBytes().length, "MLT0".getBytes(), 0, os);
            // Nothing goes to the overflow area, so the offset is returned unchanged and no tag is
            // added to overflowTags.
            return overflowOffset;
        }

        return super.writeTagInfo(tag, overflowOffset, overflowTags, os);
    }

    protected DirectoryWriter getDirectoryWriter(int tagType, Directory directory, int startOffset)
    {
        if (tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_SETTINGS_1 || tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_SETTINGS_2)
        {
            // The cast needs a MinoltaCameraSettingsDirectory, which is what the reader builds for
            // these tags; any other Directory type here throws ClassCastException.
            return new MinoltaCameraSettingsWriter((MinoltaCameraSettingsDirectory) directory);
        }
        return super.getDirectoryWriter(tagType, directory, startOffset);
    }

    public int getComponentCount()
    {
        // Reports the same value as getDirectoryLength.
        return getDirectoryLength();
    }
}
