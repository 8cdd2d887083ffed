/*
 * Chooses how a maker note is read and how it is written back. getReader looks up the camera Make
 * (tag 271) on the parent of the EXIF directory and returns the Minolta reader only when both the
 * Make and a signature inside the raw data match. Anything else falls back to the unknown reader,
 * which keeps the bytes as a single tag. getWriter dispatches on the class of directory a reader
 * produced, so each reader's directory type needs a matching branch there.
 */
package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.ExifDirectoryWriter;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.makernote.minolta.MinoltaMakerNoteReader;
import au.com.quanedor.jim.io.exif.makernote.minolta.MinoltaMakernoteDirectory;
import au.com.quanedor.jim.io.exif.makernote.minolta.MinoltaMakernoteWriter;
import au.com.quanedor.jim.io.metadata.Directory;

public final class MakernoteRegistry
{
	private MakernoteRegistry() throws InstantiationException
	{
		throw new InstantiationException("How did you get here");
	}
	
	public static MakernoteReader getReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
	    // Tag 271 is the camera Make
	    String make = directory.getParentDirectory().getString(271);

		// The Make test runs first and short-circuits, so the raw data is inspected only for
		// Minolta cameras. The prefix match ignores case, so a Make beginning "MINOLTA" also
		// qualifies, and the four bytes at subDirectoryOffset+10 must then spell MLT0.
		if (make != null && make.length() >= 7 && 
		    "Minolta".equalsIgnoreCase(make.substring(0, 7)) &&
		    "MLT0".equals(new String(data, subDirectoryOffset+10, 4)))
		{
			return new MinoltaMakerNoteReader(directory, dataFormat, data, formatCode, componentCount, subDirectoryOffset);
		}
		else
		{
			// Don't know how to process this makernote, so just create a makernote directory to store it in
			return getUnknownMakernoteReader(directory, dataFormat, data, formatCode, componentCount, subDirectoryOffset);
		}
	}

	public static MakernoteWriter getWriter(ExifDirectoryWriter parentWriter, Directory directory, int offset)
	{
		if(directory instanceof MinoltaMakernoteDirectory)
		{
			return new MinoltaMakernoteWriter((MinoltaMakernoteDirectory)directory, parentWriter.getExifTransform(), parentWriter.getDataFormat(), offset);
		}
		else if(directory instanceof UnknownMakernoteDirectory)
		{
			return new UnknownMakernoteWriter((UnknownMakernoteDirectory)directory, offset);
		}
		else
		{
			throw new RuntimeException("We've read a makernote directory, but don't know how to write it");
		}
	}

	public static MakernoteReader getUnknownMakernoteReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
		return new UnknownMakernoteReader(data, formatCode, componentCount, subDirectoryOffset);
	}
}
