/*
 * Reads a Minolta makernote by overriding two hooks of SimpleMakernoteReader. getDirectoryInstance
 * picks the directory type, and processTag changes how particular tags are read before falling
 * back to the inherited handling. The version is forced to a string, an oversized thumbnail is
 * dropped, and the two settings tags are parsed into a sub-directory of their own.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.TiffTagProcessingException;
import au.com.quanedor.jim.io.exif.makernote.MakernoteException;
import au.com.quanedor.jim.io.exif.makernote.MakernoteReader;
import au.com.quanedor.jim.io.exif.makernote.SimpleMakernoteReader;
import au.com.quanedor.jim.io.metadata.Directory;

public class MinoltaMakerNoteReader extends SimpleMakernoteReader implements MakernoteReader
{
    public MinoltaMakerNoteReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int tagValueOffset)
    {
        super(directory, dataFormat, data, formatCode, componentCount, tagValueOffset);
    }

    protected Directory getDirectoryInstance(Directory parentDirectory)
    {
        return new MinoltaMakernoteDirectory(parentDirectory);
    }

    protected void processTag(int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException
    {
        if (tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_VERSION)
        {
            // The version tag is always read as a string
            formatCode = TiffTagFormat.FMT_STRING;
            super.processTag(tagType, formatCode, componentCount, tagValueOffset);
        }
        else
        if (tagType == MinoltaMakernoteDirectory.TAG_THUMBNAIL)
        {
            // Example: with 1000 data bytes, offset 900 and a 200-byte thumbnail, 200 exceeds the
            // 100 remaining bytes. The tag is then skipped without an error and never stored.
            int thumbnailLength = getDataFormat().getByteCount(formatCode, componentCount);
            // Thumbnail can only be processed if thumbnail length is not out of bounds
            if (thumbnailLength > getData().length - tagValueOffset)
            {
                return;
            }
            super.processTag(tagType, formatCode, componentCount, tagValueOffset);
        }
        else
        if (tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_SETTINGS_1 || tagType == MinoltaMakernoteDirectory.TAG_MINOLTA_SETTINGS_2)
        {
            // The reader ignores this formatCode and always uses ULONG.
            MinoltaCameraSettingsReader reader = new MinoltaCameraSettingsReader(getData(), formatCode, componentCount, tagValueOffset);
            Directory settingsDirectory;
            try
            {
                // The settings directory is created with this makernote directory as its parent.
                settingsDirectory = reader.extract(getDirectory());
            }
            catch (MakernoteException e)
            {
                // The reader's MakernoteException is rewrapped because processTag may only throw
                // TiffTagProcessingException.
                throw new TiffTagProcessingException(e);
            }
            // The result is attached under the same tag type, so each of the two settings tags
            // gets its own sub-directory.
            getDirectory().addSubDirectory(tagType, formatCode, settingsDirectory);
        }
        else
        {
            // All other tags go through the inherited handling unchanged.
            super.processTag(tagType, formatCode, componentCount, tagValueOffset);
        }
    }
}
