/*
 * Decodes the thumbnail bytes held by a ThumbnailTiffDirectory into a BufferedImage with ImageIO,
 * returning null when the thumbnail tag is absent or when reading fails with a logged warning.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThumbnailTiffDescriptor extends TiffDescriptor
{
    private static final Log LOG = LogFactory.getLog(ThumbnailTiffDescriptor.class);

    public ThumbnailTiffDescriptor(Directory directory)
    {
        super(directory);
    }

    public BufferedImage getThumbnailImage()
    {
        if ( ! getThumbnailTiffDirectory().containsThumbnail())
            return null;

        try
        {
            InputStream is = new ByteArrayInputStream(getThumbnailTiffDirectory().getThumbnailData());
            // ImageIO.read also returns null when no installed reader recognises the bytes, so
            // undecodable data yields null too.
            return ImageIO.read(is);
        }
        catch (IOException e)
        {
            LOG.warn(e);
            return null;
        }
        catch (MetadataException e)
        {
            LOG.warn(e);
            return null;
        }
    }

    private ThumbnailTiffDirectory getThumbnailTiffDirectory()
    {
        // The constructor accepts any Directory, but this cast requires a ThumbnailTiffDirectory
        // and throws ClassCastException otherwise.
        return (ThumbnailTiffDirectory)getDirectory();
    }
}
