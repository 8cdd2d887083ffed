/*
 * Stores the tags of a thumbnail TIFF together with the tag 0xf001 holding the raw thumbnail
 * bytes, and pairs itself with a ThumbnailTiffDescriptor that decodes those bytes. Callers check
 * containsThumbnail, then fetch the raw bytes or a decoded image, and can test whether the
 * thumbnail is JPEG-compressed.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.MetadataException;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThumbnailTiffDirectory extends TiffDirectory
{
    private static final Log LOG = LogFactory.getLog(ThumbnailTiffDirectory.class);

    public static final int TAG_THUMBNAIL_DATA = 0xf001;

    public ThumbnailTiffDirectory()
    {
        setDescriptor(new ThumbnailTiffDescriptor(this));
    }

    @Override
	public String getName()
    {
        return "Thumbnail TIFF";
    }

    @Override
	protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

    public byte[] getThumbnailData() throws MetadataException
    {
        // Without the thumbnail tag this returns null instead of calling getByteArray.
        if ( ! containsThumbnail())
            return null;

        return getByteArray(TAG_THUMBNAIL_DATA);
    }

    public boolean containsThumbnail()
    {
        return containsTag(TAG_THUMBNAIL_DATA);
    }

    public BufferedImage getThumbnailImage()
    {
        // Delegates to the descriptor set in the constructor; a descriptor of another type would
        // fail this cast.
        return ((ThumbnailTiffDescriptor)getDescriptor()).getThumbnailImage();
    }

    public boolean isJPEGCompression()
    {
        try
        {
            // compression tag (259), value 6 is JPEG
            return getInt(259) == 6;
        }
        catch (MetadataException e)
        {
            LOG.warn("Metadata exception checking compressions level", e);
            // If reading the compression tag throws, the thumbnail is treated as not JPEG.
            return false;
        }
    }
}
