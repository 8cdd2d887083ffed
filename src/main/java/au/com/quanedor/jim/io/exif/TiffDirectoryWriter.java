/*
 * Serialises a TiffDirectory as a full TIFF block: an 8-byte header followed by the tag directory
 * written by the base class. The directory's byte order fixes the data format, which is passed on
 * to the Exif, GPS and thumbnail writers created for subdirectories and the linked directory.
 * Those writers also get the same ExifTransform, so the whole block uses one byte order and one
 * transform. Tag values pass through getTransformedTagValue, which swaps X and Y resolution when
 * the transform transposes the image.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.util.LoggingOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TiffDirectoryWriter extends AbstractTiffTagWriter {

    /**
     * Header size: two byte-order bytes, the 16-bit magic value and the 32-bit first-directory
     * offset, 2+2+4 = 8, so the first directory starts right after the header.
     */
    private static final int START_OFFSET = 8;
    private static final Log LOG = LogFactory.getLog(TiffDirectoryWriter.class);

    public TiffDirectoryWriter(TiffDirectory directory) {
        this(directory, ExifTransform.NO_TRANSFORM);
    }

    public TiffDirectoryWriter(TiffDirectory directory, ExifTransform exifTransform) {
        super(directory, exifTransform);
        TiffTagFormat dataFormat = new TiffTagFormat(directory.isMotorolaByteOrder());
        setDataFormat(dataFormat);
        // The tag directory is placed at START_OFFSET, the same value writeHeader records as the
        // first directory offset.
        setStartOffset(START_OFFSET);
    }

    public int getDirectoryLength() {
        // Adds the header bytes to the base length; for example, a base length of 100 gives 108.
        return START_OFFSET + super.getDirectoryLength();
    }

    public void writeDirectory(OutputStream output) throws IOException {
        if (LOG.isDebugEnabled() &&(output instanceof LoggingOutputStream)) {
            LoggingOutputStream loggingOutputStream = (LoggingOutputStream)output;
            // pushOffset here is matched by popOffset after the tags, both under the same debug
            // and stream-type check, so the pair stays balanced.
            loggingOutputStream.pushOffset();
            LOG.debug("Starting Tiff directory at: " + loggingOutputStream.getStreamPosition());
        }
        writeHeader(output);
        writeTags(output);
        if (LOG.isDebugEnabled() &&(output instanceof LoggingOutputStream)) {
            LoggingOutputStream loggingOutputStream = (LoggingOutputStream)output;
            LOG.debug("Ending Tiff directory at: " + loggingOutputStream.getStreamPosition());
            loggingOutputStream.popOffset();
        }
    }

    private void writeHeader(OutputStream output) throws IOException {
        TiffDirectory tiffDirectory = (TiffDirectory)getDirectory();
        // The format is rebuilt from the directory so that the header and the tags follow its
        // current byte order.
        TiffTagFormat dataFormat = new TiffTagFormat(tiffDirectory.isMotorolaByteOrder());
        setDataFormat(dataFormat);
        if (tiffDirectory.isMotorolaByteOrder()) {
            output.write('M');
            output.write('M');
        } else {
            output.write('I');
            output.write('I');
        }
        dataFormat.write16bits(0x002A, output);
        dataFormat.write32bits(START_OFFSET, output); // offset of the first directory.
    }

    @Override
    protected DirectoryWriter getLinkedDirectoryWriter(int startOffset) {
        Directory linkedDirectory = getDirectory().getLinkedDirectory();
        if ((linkedDirectory != null) && (linkedDirectory instanceof ThumbnailTiffDirectory)) {
            // thumbnail EXIF gets transformed separately, so no worries about rotation etc
            ThumbnailTiffDirectoryWriter writer = new ThumbnailTiffDirectoryWriter((ThumbnailTiffDirectory)linkedDirectory, getExifTransform());
            // The thumbnail writer shares this writer's byte order and starts at the offset the
            // caller gives.
            writer.setDataFormat(getDataFormat());
            writer.setStartOffset(startOffset);
            return writer;
        } else {
            return super.getLinkedDirectoryWriter(startOffset);
        }
    }

    protected DirectoryWriter getDirectoryWriter(int tagType, Directory directory, int startOffset) {
        switch (tagType) {
            case TiffDirectory.TAG_EXIF_OFFSET: {
                ExifDirectoryWriter exifDirectoryWriter = new ExifDirectoryWriter((ExifDirectory)directory, getExifTransform());
                exifDirectoryWriter.setDataFormat(getDataFormat());
                exifDirectoryWriter.setStartOffset(startOffset);
                return exifDirectoryWriter;
            }
            case TiffDirectory.TAG_GPS_INFO_OFFSET: {
                GPSDirectoryWriter gpsDirectoryWriter = new GPSDirectoryWriter((GPSDirectory)directory, getExifTransform());
                gpsDirectoryWriter.setDataFormat(getDataFormat());
                gpsDirectoryWriter.setStartOffset(startOffset);
                return gpsDirectoryWriter;
            }
            default: {
                return super.getDirectoryWriter(tagType, directory, startOffset);
            }
        }
    }

    @Override
    protected Object getTransformedTagValue(int tagType) {
        // swap X and Y resolution (tags 282 and 283) when the transform transposes the image
        if (getExifTransform().isXYTransposed()) {
            if (tagType == 282) {
                return getDirectory().getObject(283);
            } else if (tagType == 283) {
                return getDirectory().getObject(282);
            }
        }
        return super.getTransformedTagValue(tagType);
    }

    public int getComponentCount() {
        // The TIFF directory is written only as the top level, so asking for its component count
        // is refused.
        throw new UnsupportedOperationException("Not expecting Tiff to be a sub directory");
    }
}
