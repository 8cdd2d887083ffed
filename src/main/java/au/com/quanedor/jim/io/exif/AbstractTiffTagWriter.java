package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Tag;
import au.com.quanedor.jim.util.LoggingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base implementaion of a class that writes a directory
 * in Tiff tag form.
 *
 */
public abstract class AbstractTiffTagWriter implements DirectoryWriter {

    /** The directory to be written */
    private Directory _directory;
    
    /** the format in which to write data */
    private TiffTagFormat _dataFormat;
    
    /** The offset that the first tag can be written */
    private int _startOffset;
    
    private final static Log LOG = LogFactory.getLog(AbstractTiffTagWriter.class);
    
    private ExifTransform _transform;
   
    /**
     * Create a AbstractTiffTagWriter.
     * 
     * @param directory the directory to be written.
     * @param exifTransform the transform applied while writing.
     */
    protected AbstractTiffTagWriter(Directory directory, ExifTransform exifTransform) {
        super();
        _transform = exifTransform;
        _directory = directory;
    }
    
    /**
     * Write the directory to the output, in tiff tag format.
     * 
     * @param output the output to write the directory to.
     */
    public void writeDirectory(OutputStream output) throws IOException {
        if (LOG.isDebugEnabled()) {
            debugStream("Writing " + getDirectory().getName(), output);
        }
        
        writeTags(output);
    }

	protected void writeTags(OutputStream output) throws IOException {
		int startOffset = getStartOffset();
        int writeableTagCount = getWriteableTagCount();
        int nextTagValueOffset = startOffset + 2 + (writeableTagCount * 12) + 4;
        
        debugStream("TagCount: " + writeableTagCount, output);
        _dataFormat.write16bits(writeableTagCount, output);
        Iterator tagIterator = getWriteableTagIterator();
        List longTagList = new ArrayList();
        
        while (tagIterator.hasNext()) {
            Tag tag = (Tag)tagIterator.next();
            nextTagValueOffset = writeTagInfo(tag, nextTagValueOffset, longTagList, output);
        }
        
        DirectoryWriter linkedDirectoryWriter = getLinkedDirectoryWriter(nextTagValueOffset);
        int linkedDirectoryLength = linkedDirectoryWriter.getDirectoryLength();
        int linkedDirectoryOffset = linkedDirectoryLength == 0 ? 0 : nextTagValueOffset;
        _dataFormat.write32bits(linkedDirectoryOffset, output);
        
        Iterator iter = longTagList.iterator();
            
        while (iter.hasNext()) {
            Object longTag = iter.next();
            writeLongTag(longTag, output);
        }
        
        linkedDirectoryWriter.writeDirectory(output);
	}

    protected void writeLongTag(Object longTag, OutputStream output) throws IOException {
    	if (longTag instanceof DirectoryWriter) {
    		DirectoryWriter directoryWriter = (DirectoryWriter)longTag;
    		directoryWriter.writeDirectory(output);
    	} else {
    		Tag tag = (Tag)longTag;
    		
            if (LOG.isDebugEnabled()) {
                debugStream("Long tag: " + tag, output);
            }

            int tagType = tag.getTagType();
            Object tagValue = getTransformedTagValue(tagType);
            int formatCode = tag.getFormatCode();
        
            _dataFormat.writeValue(tagValue, formatCode, output);
    	}
    }
    
    /**
     * Write the tag identifiers in the tag at the specified index.
     * 
     * @param tag the tag to be written.
     * @param nextTagValueOffset the offset to the next long value
     * @param longTagList a list collecting the tags and directory writers whose data is written after the directory.
     * @param output the output data is written to.
     * @return the next tag value offset.
     * @throws IOException
     */
    protected int writeTagInfo(Tag tag, int nextTagValueOffset, List longTagList, OutputStream output) throws IOException {
        int formatCode = tag.getFormatCode();
        int tagType = tag.getTagType();
        Object tagValue = getTransformedTagValue(tagType);
        
        int componentCount = 0;
        int fillLength = 0;
        boolean writeOffset = false;
        int returnOffset = nextTagValueOffset;
        
        if (tagValue instanceof Directory) {
            DirectoryWriter directoryWriter = getDirectoryWriter(tagType, (Directory)tagValue, nextTagValueOffset);
    
            if (directoryWriter instanceof SkipTagDirectoryWriter) {
                // Write a placeholder tag (0xAAAA, ULONG, value 0) instead of the skipped directory
                tagType = 0xAAAA;
                formatCode = TiffTagFormat.FMT_ULONG;
                componentCount = 1;
                tagValue = new Integer(0);
            } else {
                writeOffset = true;
                componentCount = directoryWriter.getComponentCount();
                returnOffset = nextTagValueOffset + directoryWriter.getDirectoryLength();            
                longTagList.add(directoryWriter);
            }
        } else {
            componentCount = _dataFormat.getComponentCount(tagValue);
            int valueLength = _dataFormat.getByteCount(formatCode, componentCount);
            
            if (valueLength > 4) {
                returnOffset = nextTagValueOffset + getTagDataLength(tagType, tagValue, formatCode);           
                writeOffset = true;
                longTagList.add(tag);
            } else {
                fillLength = 4 - valueLength;
            }
        }
         
        if (writeOffset) {
            // Large data value, just stick offset in the tag 
            writeOffsetTagInfoHeader(tagType, formatCode, componentCount, nextTagValueOffset, output);
        } else {
            // Small value - written in tag directly
            writeSmallValueTagInfoHeader(tagType, formatCode, componentCount, tagValue, fillLength, output);
        }
    
        return returnOffset;
    }

    protected Object getTransformedTagValue(int tagType) {
    	return getDirectory().getObject(tagType);
	}

	private void writeCommonTagInfoHeader(int tagType, int formatCode, int componentCount, OutputStream output)
    throws IOException {
        _dataFormat.write16bits(tagType, output);
        _dataFormat.write16bits(formatCode, output);
        _dataFormat.write32bits(componentCount, output);
    }
    
    /**
     * Write the tag information for a tag whose data is stored somewhere else, with just the offset of the 
     * data kept in the tag.
     * 
     * @param tagType the tag type
     * @param formatCode the format code
     * @param componentCount the component count
     * @param nextTagValueOffset the offset for the data
     * @param output the output stream
     * @throws IOException
     */
    protected void writeOffsetTagInfoHeader(int tagType, int formatCode, 
                                            int componentCount, 
                                            int nextTagValueOffset, 
                                            OutputStream output)
    throws IOException {
        if (LOG.isDebugEnabled()) {
            debugStream("TagHeader: " + 
                        getDirectory().getTagName(tagType) + 
                        " for offset " + nextTagValueOffset, output);
        }
        
        writeCommonTagInfoHeader(tagType, formatCode, componentCount, output);
        _dataFormat.write32bits(nextTagValueOffset, output);
    }
    
    /**
     * Write the tag information for a tag whose data is stored in the tag itself - a 'small' value.
     * 
     * @param tagType the tag type
     * @param formatCode the format code
     * @param componentCount the component count
     * @param tagValue the tag value
     * @param fillLength how many bytes may need to be filled due to the data not filling the allocated 4 bytes.
     * @param output the output stream
     * @throws IOException
     */
    protected void writeSmallValueTagInfoHeader(int tagType, int formatCode, 
                                                int componentCount, Object tagValue, 
                                                int fillLength, OutputStream output)
    throws IOException {
        if (LOG.isDebugEnabled()) {
            debugStream("TagHeader: " + 
                        getDirectory().getTagName(tagType) + "," + formatCode + "," + componentCount + 
                        " as small value " + tagValue, output);
        }

        writeCommonTagInfoHeader(tagType, formatCode, componentCount, output);
        _dataFormat.writeValue(tagValue, formatCode, output);
     
        // fill with 0s
        for (int i = 0; i < fillLength; ++i) {
            output.write(0);
        }
    }

    /**
     * Get the number of bytes that will need to be written to store the specified tag. If the tagValue is a
     * directory, the length is taken from the DirectoryWriter for that directory.
     * 
     * @param tagType the tag type
     * @param tagValue the tag value - may be a Directory.
     * @param formatCode the format code
     * @return the number of bytes that will need to be written to store the data for this tag.
     */
    protected int getTagDataLength(int tagType, Object tagValue, int formatCode) {
        int tagLength;
        if (tagValue instanceof Directory) {
            //This is actually a directory so it's a pointer to another directory - get how many bytes that will be

            DirectoryWriter directoryWriter = getDirectoryWriter(tagType, (Directory)tagValue, 0);
            tagLength = directoryWriter.getDirectoryLength();
        } else {
            tagLength = _dataFormat.getFormattedSize(tagValue, formatCode);
        }
        
        return tagLength;
    }
        
    /**
     * Get the directory writer for the specified directory and tag.
     * 
     * The default implementation 'protects' itself from sub directories for which there is no writer
     * by skipping those tags.
     * 
     * @param tagType the tag type
     * @param directory the directory to get the writer for.
     * @param startOffset the offset to write the directory data to.
     * @return the directory writer.
     */
    protected DirectoryWriter getDirectoryWriter(int tagType, Directory directory, int startOffset) {
        LOG.warn("No writer for subdirectory tag " + tagType + ":" + directory);
        return new SkipTagDirectoryWriter();
    }

    /**
     * Get the length of data that needs to be written for this directory.
     * 
     * @return the length.
     */
    public int getDirectoryLength() {
        int directoryLength = 2 + (12 * getWriteableTagCount()) + 4;
        Iterator iterator = getWriteableTagIterator();
        
        while (iterator.hasNext()) {
       		Tag tag = (Tag)iterator.next();
       		int tagLength = getTagDataLength(tag.getTagType(), getDirectory().getObject(tag.getTagType()), tag.getFormatCode());
        	if (tagLength > 4) {
                // it's a large tag - means it won't be written in the tag but somewhere else.
        		directoryLength += tagLength;
        	}
        }
        
        directoryLength += getLinkedDirectoryWriter(0).getDirectoryLength();
        
        return directoryLength;
    }

    /**
     * Get the tag iterator for the tags that may be written by this writer. If the directory might provide
     * information that this writer isn't able to write, sub classes should over ride this to filter out those tags.
     * 
     * @return an iterator over the tags of this tag writer.
     */
    protected Iterator getWriteableTagIterator() {
        return getDirectory().getTagIterator();
    }
    
    /**
     * Get the count of writeable tags.
     * 
     * @see getWriteableTagIterator
     * 
     * @return the count of writable tags.
     */
    protected int getWriteableTagCount() {
        return getDirectory().getTagCount();
    }
    
    /**
     * Get the tag writer for the directory that is linked to this directory.
     * 
     * @param startOffset the start offset to write to.
     * @return the linked directory writer.
     */
    protected DirectoryWriter getLinkedDirectoryWriter(int startOffset) {
    	if (_directory.getLinkedDirectory() != null) {
    		LOG.warn("No writer for linked directory " + _directory.getLinkedDirectory());
    	}
    	
        return new SkipTagDirectoryWriter();
    }

    protected void setDataFormat(TiffTagFormat dataFormat) {
        _dataFormat = dataFormat;
    }
    
    public TiffTagFormat getDataFormat() {
        return _dataFormat;
    }

    protected Directory getDirectory() {
        return _directory;
    }

    protected int getStartOffset() {
        return _startOffset;
    }

    protected void setStartOffset(int startOffset) {
        _startOffset = startOffset;
    }

    protected void debugStream(String msg, OutputStream output) {
    	String streamPosition = "";
        if (output instanceof LoggingOutputStream) {
            LoggingOutputStream los = (LoggingOutputStream)output;
            streamPosition = los.getStreamPosition();
        }
    	
    	LOG.debug(msg + " at " + streamPosition);
    }

	public ExifTransform getExifTransform() {
		return _transform;
	}
}
