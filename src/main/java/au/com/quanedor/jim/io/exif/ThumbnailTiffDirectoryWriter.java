package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.MetadataException;
import au.com.quanedor.jim.io.metadata.Tag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the thumbnail IFD that is linked after the main TIFF directory. The thumbnail bytes go
 * out as the payload of tag 513, and tag 514 is recomputed so it matches their length.
 */
public class ThumbnailTiffDirectoryWriter extends ExifDirectoryWriter {

    private List _writableTags;

    public ThumbnailTiffDirectoryWriter(ThumbnailTiffDirectory thumbnailDirectory, ExifTransform transform) {
        super(thumbnailDirectory, transform);
    }

    protected int getWriteableTagCount() {
        return getWritableTags().size();
    }

    private List getWritableTags() {
        // The filtered list is built once and then cached, so tags added to the directory after
        // the first call are not written.
        if (_writableTags == null) {
            _writableTags = new ArrayList();
            ThumbnailTiffDirectory thumbnailDirectory = getThumbnailTiffDirectory();
            Iterator iterator = thumbnailDirectory.getTagIterator();
            while (iterator.hasNext()) {
                Tag tag = (Tag)iterator.next();
                // the thumbnail data tag is written via the thumbnail offset tag instead
                if (tag.getTagType() != ThumbnailTiffDirectory.TAG_THUMBNAIL_DATA) {
                    _writableTags.add(tag);
                }
            }
        }
        return _writableTags;
    }

    private ThumbnailTiffDirectory getThumbnailTiffDirectory() {
        return (ThumbnailTiffDirectory)getDirectory();
    }

    protected Iterator getWriteableTagIterator() {
        return getWritableTags().iterator();
    }

    protected int getTagDataLength(int tagType, Object tagValue, int formatCode) {
        // thumbnail offset tag
        if (tagType == 513) {
            // The payload of tag 513 is the thumbnail itself, so its data length is the length of
            // the thumbnail bytes, which may have been re-encoded.
            return getThumbnailDataLength();
        }
        return super.getTagDataLength(tagType, tagValue, formatCode);
    }

    private int getThumbnailDataLength() {
        try {
            // Each call re-encodes the thumbnail when a transform applies. The length written in
            // the header, the value of 514 and the written bytes must all agree.
            return getTransformedThumbnailData().length;
        } catch (MetadataException e) {
            // This method cannot throw a checked exception, so the failure is wrapped in an
            // unchecked one.
            throw new RuntimeException("Unable to get thumbnail while calculating size", e);
        }
    }

    protected void writeLongTag(Object longTag, OutputStream output) throws IOException {
        // Only tag 513 takes the thumbnail bytes as its payload. Every other long tag uses the
        // inherited path.
        if (longTag instanceof Tag && ((Tag)longTag).getTagType() == 513) {
            try {
                byte[] tagData = getTransformedThumbnailData();
                output.write(tagData);
            } catch (MetadataException e) {
                throw new IOException("Unable to get thumbnail data to write");
            }
        } else {
            super.writeLongTag(longTag, output);
        }
    }

    private byte[] getTransformedThumbnailData() throws MetadataException {

        // The thumbnail is re-encoded only when it is JPEG and the transform needs it. Otherwise
        // the stored bytes pass through unchanged.
        if (getExifTransform().isThumbnailTransformRequired() && getThumbnailTiffDirectory().isJPEGCompression()) {
            BufferedImage originalImage = getThumbnailTiffDirectory().getThumbnailImage();
            if (originalImage != null) {
                BufferedImage transformedImage = getExifTransform().transformThumbnail(originalImage);

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                try {
                    ImageIO.write(transformedImage, "JPEG", outStream);
                } catch (IOException e) {
                    throw new MetadataException("Unable to rotate thumbnail", e);
                }
                return outStream.toByteArray();
            }
        }

        // no change required
        byte[] thumbnailData = getThumbnailTiffDirectory().getThumbnailData();
        // A missing thumbnail gives an empty array, so 513 and 514 describe zero bytes instead of
        // failing.
        if (thumbnailData == null) {
            return new byte[0];
        } else {
            return thumbnailData;
        }
    }

    protected Object getTransformedTagValue(int tagType) {
        // thumbnail length tag
        if (tagType == 514) {
            // Tag 514 must equal the byte count written under 513, so it is computed from the
            // transformed thumbnail and not copied from the directory.
            return new Integer(getThumbnailDataLength());
        } else {
            return super.getTransformedTagValue(tagType);

        }
    }

    /**
     * Write out the baseline tag information. The nextTagValueOffset is used to indicate where the data payload
     * should be written. The long tag list is the in-memory reference to what we write out to the payload block.
     * Our approach is to capture big tags (ie more than 4 bytes) in a block that follows the baseline tag layout.
     *
     * @param tag       the tag to be written
     * @param nextTagValueOffset the absolute offset in the payload block where this tag's value would be written
     * @param longTagList a list of big (ie over 4 bytes) tags whose payload will be written to the payload block
     * @param output stream where the tag information will be written
     * @return the offset at which the next tag value should be written
     * @throws IOException
     */
    protected int writeTagInfo(Tag tag, int nextTagValueOffset, List longTagList, OutputStream output) throws IOException {
        // we know the thumbnail data length so can calculate the offset of the next tag size
        int tagType = tag.getTagType();
        // For the offset tag, the header gets a count of 1 and nextTagValueOffset as its value.
        // The tag is queued on longTagList so that writeLongTag emits the bytes there. For
        // example, an offset of 200 and a thumbnail of 5000 bytes return 5200.
        if (tagType == 513) {
            int thumbnailLength = getThumbnailDataLength();
            int offset = nextTagValueOffset + thumbnailLength;
            longTagList.add(tag);
            writeOffsetTagInfoHeader(tagType, tag.getFormatCode(), 1, nextTagValueOffset, output);
            return offset;
        }
        return super.writeTagInfo(tag, nextTagValueOffset, longTagList, output);
    }

    public int getComponentCount() {
        return 1; // in this case I know the component count for sure. It ain't a vector type or anything.
    }
}
