package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Reads and stores tag data for an unknown makernote tag into an UnknownMakernoteDirectory
 */
public class UnknownMakernoteReader implements MakernoteReader
{
	private int _componentCount;
	private int _formatCode;
	private int _startOffset;
	private byte[] _data;

	public UnknownMakernoteReader(byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
		_data = data;
		_startOffset = subDirectoryOffset;
		_formatCode = formatCode;
		_componentCount = componentCount;
	}

	@Override
	public Directory extractMakernote(Directory parentDirectory) throws MakernoteException
	{
		// Preserve what we can by storing the complete data section
    	int byteCount = new TiffTagFormat(false).getByteCount(_formatCode, _componentCount);
    	// Checked here so that an overlong block fails as MakernoteException, not as an index
    	// exception inside the directory constructor.
    	if (_startOffset + byteCount > _data.length) throw new MakernoteException("Invalid Maker note length");

    	return new UnknownMakernoteDirectory(parentDirectory, _data, _startOffset, byteCount);
	}
}
