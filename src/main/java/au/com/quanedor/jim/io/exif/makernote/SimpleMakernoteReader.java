package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.exif.AbstractTiffTagReader;
import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.TiffTagProcessingException;
import au.com.quanedor.jim.io.metadata.Directory;

/**
 * This abstract class provides a skeleton implementation for simple makernote processing
 */
public abstract class SimpleMakernoteReader extends AbstractTiffTagReader implements MakernoteReader
{
	public SimpleMakernoteReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
		super(data);
		// Tag parsing starts at the makernote's position inside the whole data array, not at zero.
		setStartOffset(subDirectoryOffset);
		setDataFormat(dataFormat);
	}	
	
	public Directory extractMakernote(Directory parentDirectory) throws MakernoteException
	{
		try
		{
			return extract(parentDirectory);
		}
		catch(TiffTagProcessingException e)
		{
			// Wrapped so callers see only MakernoteException.
			throw new MakernoteException(e);
		}
	}
	
	public Directory extract(Directory parentDirectory) throws TiffTagProcessingException
	{
		// The directory must be set before processTiffTags, because processTag overrides write
		// into getDirectory().
		setDirectory(getDirectoryInstance(parentDirectory));
		processTiffTags();
		return getDirectory();
	}
	
	/**
	 * Returns an instance of the concrete Directory class to use for the makernote
	 */
	protected abstract Directory getDirectoryInstance(Directory parentDirectory);
	
	/**
	 * Return an instance of the TiffTagReader class for any linked subdirectory.
	 */
	protected AbstractTiffTagReader getLinkedDirectoryReader()
	{
		// Null means no linked subdirectory is followed.
		return null;
	}
}
