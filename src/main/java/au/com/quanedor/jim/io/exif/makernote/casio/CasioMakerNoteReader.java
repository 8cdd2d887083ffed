/*
 * Reads a Casio maker note into a CasioMakernoteDirectory using the caller's data format. It
 * overrides only the directory factory, so extraction follows SimpleMakernoteReader: the directory
 * is created first, then the inherited reader processes every tag, with no linked subdirectory.
 */
package au.com.quanedor.jim.io.exif.makernote.casio;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.makernote.MakernoteReader;
import au.com.quanedor.jim.io.exif.makernote.SimpleMakernoteReader;
import au.com.quanedor.jim.io.metadata.Directory;

public class CasioMakerNoteReader extends SimpleMakernoteReader implements MakernoteReader
{
	public CasioMakerNoteReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
		super(directory, dataFormat, data, formatCode, componentCount, subDirectoryOffset);
	}

	@Override
	protected Directory getDirectoryInstance(Directory parent)
	{
		return new CasioMakernoteDirectory(parent);
	}
}
