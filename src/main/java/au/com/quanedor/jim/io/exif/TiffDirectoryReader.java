/*
 * Parses a TIFF byte array into a TiffDirectory: extract reads the header, then the tag entries,
 * and processTag hands the Exif and GPS pointer tags to sub-readers built over the same byte
 * array. A positive linked-directory offset yields a thumbnail reader that shares this reader's
 * data format, so both read with one byte order.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

public class TiffDirectoryReader extends AbstractTiffTagReader {

    public TiffDirectoryReader(byte[] data) {
        super(data);
    }

    @Override
    public Directory extract(Directory parentDirectory) throws TiffTagProcessingException {
        TiffDirectory tiffDirectory = new TiffDirectory();
        // The directory is set first so that later calls which cast getDirectory() to
        // TiffDirectory, such as setDirectoryByteOrder, find the right type.
        setDirectory(tiffDirectory);
        // tiff header first
        processTiffHeader();
        // chuck all the tags in it
        processTiffTags(); // this will pick up the GPS and Exif subdirs, and any linked directory
        return getDirectory();
    }

    @Override
    protected AbstractTiffTagReader getLinkedDirectoryReader() {
        int linkedDirectoryOffset = getLinkedDirectoryOffset();
        // Zero or a negative offset means there is no linked directory, and null tells the caller
        // there is nothing to follow.
        if (linkedDirectoryOffset > 0) {
            AbstractTiffTagReader linkedReader = new ThumbnailTiffDirectoryReader(getData());
            linkedReader.setDataFormat(getDataFormat());
            linkedReader.setStartOffset(linkedDirectoryOffset);
            return linkedReader;
        }
        return null;
    }

    @Override
    protected void processTag(int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException {
        // Only the Exif and GPS pointer tags become subdirectories; every other tag goes to the
        // base handling.
        switch (tagType) {
            case TiffDirectory.TAG_EXIF_OFFSET:
                processSubDirectory(new ExifDirectoryReader(getData()), tagType, formatCode, componentCount, tagValueOffset);
                break;
            case TiffDirectory.TAG_GPS_INFO_OFFSET:
                processSubDirectory(new GPSDirectoryReader(getData()), tagType, formatCode, componentCount, tagValueOffset);
                break;
            default:
                super.processTag(tagType, formatCode, componentCount, tagValueOffset);
                break;
        }
    }

    public Directory extract() throws TiffTagProcessingException {
        return extract(null);
    }

    protected void setDirectoryByteOrder(boolean isMotorolaByteOrder) {
        TiffDirectory tiffDirectory = (TiffDirectory)getDirectory();
        tiffDirectory.setMotorolaByteOrder(isMotorolaByteOrder);
    }
}
