/*
 * Acts as the writer for an unknown maker note: it keeps neither constructor argument, reports one
 * component and zero length, and writes no bytes.
 */
package au.com.quanedor.jim.io.exif.makernote;

import java.io.IOException;
import java.io.OutputStream;

public class UnknownMakernoteWriter implements MakernoteWriter
{
	public UnknownMakernoteWriter(UnknownMakernoteDirectory directory, int startOffset)
	{
	}
	
	public int getComponentCount()
	{
		return 1;
	}

	@Override
	public int getDirectoryLength()
	{
		return 0;
	}

	@Override
	public void writeDirectory(OutputStream stream) throws IOException
	{
	}
}
