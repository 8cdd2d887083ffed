/*
 * Reads thumbnail TIFF tags from a byte array into a new ThumbnailTiffDirectory, then copies the
 * thumbnail image bytes out of that same array into the directory under tag 0xf001. The
 * compression tag decides which pair of tags gives the offset and length of those bytes. Unknown
 * compression, missing tags, unreadable values or an offset outside the data leave the thumbnail
 * tag unset.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThumbnailTiffDirectoryReader extends AbstractTiffTagReader
{
    private static final Log LOG = LogFactory.getLog(ThumbnailTiffDirectoryReader.class);

    public ThumbnailTiffDirectoryReader(byte[] data)
    {
        super(data);
    }

    @Override
    public Directory extract(Directory parentDirectory) throws TiffTagProcessingException
    {
        setDirectory(new ThumbnailTiffDirectory());
        processTiffTags();
        // Runs after processTiffTags because it reads the compression, offset and length tags from
        // the filled directory.
        extractThumbnail();
        return getDirectory();
    }

    @Override
    protected AbstractTiffTagReader getLinkedDirectoryReader()
    {
        return null;
    }

    private void extractThumbnail() throws TiffTagProcessingException
    {
        Directory directory = getDirectory();
        // compression tag
        if ( ! directory.containsTag(259))
            return;

        int offsetTag;
        int lengthTag;
        int offset;
        int length;

        try
        {
            int compression = directory.getInt(259);
            switch (compression)
            {
                case 1:
                    // uncompressed: strip offsets and strip byte counts
                    offsetTag = 273;
                    lengthTag = 279;
                    break;

                case 6:
                    // JPEG: interchange format offset and length
                    offsetTag = 513;
                    lengthTag = 514;
                    break;

                default:
                    // Compression values other than 1 and 6 leave the thumbnail unset.
                    return;
            }

            if ( ! directory.containsTag(lengthTag) || ! directory.containsTag(offsetTag))
                return;

            offset = directory.getInt(offsetTag);
            length = directory.getInt(lengthTag);
        }
        catch (MetadataException e)
        {
            LOG.warn("Unable to extract thumbnail from thumbnail tags", e);
            return;
        }

        byte[] data = getData();
        // Clamps the length to the bytes left after the offset: with 1000 bytes of data, offset
        // 900 and length 200, 200 exceeds 100, so length becomes 100 and bytes 900 to 999 are
        // copied.
        if (length > data.length - offset)
        {
            LOG.warn("Thumbnail length exceeds available data, truncating");
            length = data.length - offset;
        }

        // An offset before the start, or at or past the end (which leaves length zero or negative
        // after truncation), stores nothing.
        if ((length > 0) && (offset >= 0) && (length <= data.length - offset))
        {
            // Copies the slice so the stored tag holds only the thumbnail bytes, not the whole
            // array.
            byte[] result = new byte[length];
            for (int i = 0; i < result.length; i++)
                result[i] = data[offset + i];

            directory.setTag(ThumbnailTiffDirectory.TAG_THUMBNAIL_DATA, TiffTagFormat.FMT_BYTE, result);
        }
    }
}
