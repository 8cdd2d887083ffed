package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.exif.makernote.MakernoteException;
import au.com.quanedor.jim.io.exif.makernote.MakernoteReader;
import au.com.quanedor.jim.io.exif.makernote.MakernoteRegistry;
import au.com.quanedor.jim.io.metadata.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for reading Exif directory. It finds the start of the directory, iterates the tags, and creates
 * ExifTags to set on the returned directory. It delegates to other readers to handle embedded directories (like the Makernote 
 * directory.)
 * 
 *
 */
public class ExifDirectoryReader extends AbstractTiffTagReader {
    private static final Log LOG = LogFactory.getLog(ExifDirectoryReader.class);
    
    /**
     * Create an Exif tag reader, which reads an Exif directory at the start of the data.
     * 
     * @param data the Exif data.
     */
    public ExifDirectoryReader(byte[] data) {
        super(data);
    }
    
    /**
     * Read the directory data and add it to the tree.
     * 
     * @param parentDirectory the parent directory in the tree.
     * @return the directory for this data.
     * @throws TiffTagProcessingException
     */
    public Directory extract(Directory parentDirectory) throws TiffTagProcessingException {
        setDirectory(new ExifDirectory(parentDirectory));
        processTiffTags();
        return getDirectory();
    }

    
    protected AbstractTiffTagReader getLinkedDirectoryReader() {
        return null;
    }
    
    /**
     * Process a tag. The makernote, user comment and interoperability tags get special handling,
     * all other tags are stored directly in the directory.
     */
    protected void processTag(int tagType,
            int formatCode,
            int componentCount,
            int tagValueOffset)
            throws TiffTagProcessingException
    {
        // Some things we do not simply put in the directory but rather specialise
        switch (tagType) {
            case 37500:
                // makernote
                extractMakerNote(tagType, formatCode, componentCount, tagValueOffset);
                break;
            case 37510:
                // user comment
                extractUserComment(tagType, formatCode, componentCount, tagValueOffset);
                break;
            case 40965:
                // interoperability sub directory
                processSubDirectory(new ExifInteropDirectoryReader(getData()), tagType, formatCode, componentCount, tagValueOffset);
                break;
            default:
                super.processTag(tagType, formatCode, componentCount, tagValueOffset);
        }
    }

    /**
     * Parse the User Comment tag, skipping an "ASCII" character code prefix if present, and store
     * the result in the directory.
     * @param tagType the tag type
     * @param formatCode the format code
     * @param componentCount the component count
     * @param tagValueOffset the tag value offset 
     */
    private void extractUserComment(int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException {
        int byteCount = getDataFormat().getByteCount(formatCode, componentCount);
        if (byteCount < 0 || tagValueOffset < 0 || byteCount > getData().length - tagValueOffset) {
            throw new TiffTagProcessingException("Tag length exceeds data length");
        }
        Object tagValue = getDataFormat().parse(getData(), formatCode, componentCount, tagValueOffset);
        if (tagValue instanceof String) {
            tagValue = readCommentString(
                (String)tagValue,
                tagValueOffset,
                componentCount,
                formatCode);
        }
        getDirectory().setTag(tagType, formatCode, tagValue);
    }

    private String readCommentString(String rawValue, int tagValueOffset, int componentCount, int formatCode)
        throws TiffTagProcessingException {
        byte[] data = getData();
        if (rawValue.startsWith("ASCII")) {
            for (int i = 5; i < 10 && i < componentCount && tagValueOffset + i < data.length; i++) {
                byte b = data[tagValueOffset + i];
                if (b != 0 && b != ' ') {
                    return (String)
                        getDataFormat().parse(
                            data,
                            formatCode,
                            componentCount - i,
                            tagValueOffset + i);
                }
            }
        }
        return rawValue;
    }

    /**
     * The makernote directory can be one of many directory formats, so get the reader from the registry, and let it
     * create the directory for the makernote.
     * 
     * @param tagType the tag type
     * @param formatCode the format code
     * @param componentCount the component count
     * @param tagValueOffset the tag value offset
     * @throws TiffTagProcessingException
     */
    private void extractMakerNote(int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException {
        MakernoteReader reader = MakernoteRegistry.getReader((ExifDirectory)getDirectory(), getDataFormat(), getData(), formatCode, componentCount, tagValueOffset);
        Directory makernoteDirectory;

        try {
            makernoteDirectory = reader.extractMakernote(getDirectory());
        } catch (MakernoteException e) {
            LOG.warn("Error reading makernote, treating as unknown", e);
            reader = MakernoteRegistry.getUnknownMakernoteReader((ExifDirectory)getDirectory(), getDataFormat(), getData(), formatCode, componentCount, tagValueOffset);

            try {
                makernoteDirectory = reader.extractMakernote(getDirectory());
            } catch (MakernoteException e1) {
                throw new TiffTagProcessingException("Can't use unkownMakernoteReader to reader makernote data", e1);
            }
        }
        
        getDirectory().addSubDirectory(tagType, formatCode, makernoteDirectory);
    }

}
