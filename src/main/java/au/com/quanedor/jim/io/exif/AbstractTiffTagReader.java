package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.MetadataException;

/**
 * Base class for traversing the various directories for tiff tags.
 *
 */
public abstract class AbstractTiffTagReader {

    /** the start offset of this directory */
    private int _startOffset;
    
    /** The data format of the tags in this directory */
    private TiffTagFormat _dataFormat;

    /** the source data the directory refers to */
    private byte[] _data;

    /** the directory into which extracted tag data will go */
    private Directory _directory;

    /** the number of tags in this directory */
    private int _tagCount; 

    /** The offset of any linked directory */
    private int _linkedDirectoryOffset;

    /**
     * Create a new AbstractTiffTagReader.
     * 
     * @param data the image data as a byte array.
     */
    public AbstractTiffTagReader(byte[] data) {
        _data = data;
    }

    /**
     * Extract the directory data from the tag data.
     * 
     * @param parentDirectory the parent directory in the tree.
     * @return the extracted directory.
     * @throws TiffTagProcessingException
     */
    public abstract Directory extract(Directory parentDirectory) throws TiffTagProcessingException;


    /**
     * This method is responsible for walking all of the tags in a directory.
     * 
     * @throws TiffTagProcessingException if there are problems reading the tags.
     */
    public final void processTiffTags() throws TiffTagProcessingException {
        int startOffset = getStartOffset();

        if (startOffset >= _data.length || startOffset < 0) {
            throw new TiffTagProcessingException("Ignored directory marked to start outside data segement");
        } else {
            setTagCount();
            checkValidDirectoryLength();
            for (int dirEntry = 0; dirEntry < _tagCount; dirEntry++) {
                int dirEntryOffset = startOffset + 2 + (12 * dirEntry);
                int tagType = _dataFormat.get16Bits(_data, dirEntryOffset);
                int formatCode = _dataFormat.get16Bits(_data, dirEntryOffset + 2);
    
                if (formatCode < 0 || formatCode > TiffTagFormat.MAX_FORMAT_CODE) {
                    throw new TiffTagProcessingException("Invalid format code: " + formatCode);
                }
    
                int componentCount = _dataFormat.get32Bits(_data, dirEntryOffset + 4);
                int tagValueOffset = calculateTagValueOffset(dirEntryOffset, formatCode, componentCount);
                if (tagValueOffset < 0) {
                    throw new TiffTagProcessingException("Illegal pointer offset value in EXIF");
                }
    
                processTag(tagType, formatCode, componentCount, tagValueOffset);
            }
    
            setLinkedDirectoryOffset();
    
            AbstractTiffTagReader linkedReader = getLinkedDirectoryReader();
    
            if (linkedReader != null) {
                Directory linkedDirectory = linkedReader.extract(getDirectory());
                try {
                    getDirectory().addLinkedDirectory(linkedDirectory);
                } catch (MetadataException e) {
                    throw new TiffTagProcessingException(e);
                }
            }
        }
    }
    
    /**
     * Get the reader used to extract any additional directories linked to this directory.
     * 
     * @return the reader to use.
     */
    abstract protected AbstractTiffTagReader getLinkedDirectoryReader();

    private void setTagCount() {
        _tagCount = _dataFormat.get16Bits(_data, getStartOffset());
    }

    private void checkValidDirectoryLength() throws TiffTagProcessingException {
        // make sure this tag doesn't have more data than array length
        int dirLength = 2 + (12 * _tagCount) + 4;
        if (dirLength + getStartOffset() > _data.length)
            throw new TiffTagProcessingException(_tagCount + " tags, from offset " + getStartOffset() + "exceeds data length " + _data.length);
    }

    private void setLinkedDirectoryOffset() {
        _linkedDirectoryOffset = _dataFormat.get32Bits(_data, getStartOffset() + 2 + (12 * _tagCount));
        if (_linkedDirectoryOffset != 0 && _linkedDirectoryOffset >= _data.length)
        	_linkedDirectoryOffset = 0;
    }

    protected void processTag(int tagType,
            int formatCode,
            int componentCount,
            int tagValueOffset)
            throws TiffTagProcessingException
    {
        int byteCount = _dataFormat.getByteCount(formatCode, componentCount);
        if (byteCount > _data.length - tagValueOffset) throw new TiffTagProcessingException("Tag length exceeds data length");
        Object tagValue = _dataFormat.parse(_data, formatCode, componentCount, tagValueOffset);
        _directory.setTag(tagType, formatCode, tagValue);
    }

    private int calculateTagValueOffset(int dirEntryOffset, int formatCode, int componentCount) {
        int byteCount = _dataFormat.getByteCount(formatCode, componentCount);
        if (byteCount > 4) {
            // values longer than 4 bytes are stored elsewhere; the entry holds their offset
            return _dataFormat.get32Bits(_data, dirEntryOffset + 8);
        }
        return dirEntryOffset + 8;
    }

    public int getStartOffset() {
        return _startOffset;
    }

    protected void setStartOffset(int startOffset) {
        _startOffset = startOffset;
    }


    public Directory getDirectory() {
        return _directory;
    }

    public void setDirectory(Directory directory) {
        _directory = directory;
    }

    public byte[] getData() {
        return _data;
    }

    public TiffTagFormat getDataFormat() {
        return _dataFormat;
    }

    public int getLinkedDirectoryOffset() {
        return _linkedDirectoryOffset;
    }

    public void setDataFormat(TiffTagFormat format) {
        _dataFormat = format;
    }

    protected final void processSubDirectory(AbstractTiffTagReader reader, int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException {
        int subdirOffset = getDataFormat().get32Bits(getData(), tagValueOffset);
        reader.setStartOffset(subdirOffset);
        reader.setDataFormat(getDataFormat());
        Directory subDirectory = reader.extract(getDirectory());
        getDirectory().addSubDirectory(tagType, formatCode, subDirectory);
    }

    /**
     * Process the TIFF header, which specifies the byte order.
     * 
     * @throws TiffTagProcessingException if the header is invalid.
     */
    protected final void processTiffHeader() throws TiffTagProcessingException {
    
        byte[] data = getData();
    
        if (data.length <= 8) {
            throw new TiffTagProcessingException("Invalid tiff header, expecting length > 8, length is " + data.length);
        }
    
        String byteOrderIdentifier = new String(data, 0, 2);
    
        boolean isMotorolaByteOrder = getByteOrder(byteOrderIdentifier);
        setDirectoryByteOrder(isMotorolaByteOrder);
    
        setDataFormat(new TiffTagFormat(isMotorolaByteOrder));
    
        // Check the next two values for correctness.
        int magicNumber = getDataFormat().get16Bits(data, 2);
    
        if (magicNumber != 0x002A) {
            throw new TiffTagProcessingException("Invalid tiff header, expecting 42got " + magicNumber);
        }
    
        int startOffset = getDataFormat().get32Bits(data, 4);
        if (startOffset >= data.length - 1) {
            // If the directory start offset is off the end of the segment, start right after the tiff header.
            startOffset = 8;
        }
        setStartOffset(startOffset);
    }

    /**
     * Hook called with the byte order once the tiff header has been read. Subclasses needing the byte order
     * before parsing can override this.
     * 
     * @param isMotorolaByteOrder true if it's Motorola byte order, false if it's Intel byte order.
     */
    protected void setDirectoryByteOrder(boolean isMotorolaByteOrder) {
        // Default implementation is no op
    }

    /**
     * Gets the byte order for this TIFF data.
     * 
     * @param byteOrderIdentifier
     * @return true for Motorola byte order, false for Intel byte order.
     * @throws TiffTagProcessingException if the byte order identifier is neither 'MM' nor 'II'.
     */
    private boolean getByteOrder(String byteOrderIdentifier) throws TiffTagProcessingException {
        if ("MM".equals(byteOrderIdentifier)) {
            return true;
        } else if ("II".equals(byteOrderIdentifier)) {
            return false;
        } else {
            throw new TiffTagProcessingException("Invalid byte order identifier: " + byteOrderIdentifier);
        }
    }

}
