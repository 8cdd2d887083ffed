/*
 * Reads a Canon maker note as a TIFF-style tag list into a CanonMakernoteDirectory. The
 * constructor ignores the caller's data format and always reads with a new TiffTagFormat(false).
 * Tags 0x0001 and 0x0004 hold integer arrays that are unpacked into single sub-tags, and every
 * other tag goes through the inherited tag handling.
 */
package au.com.quanedor.jim.io.exif.makernote.canon;

import au.com.quanedor.jim.io.exif.ExifDirectory;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.TiffTagProcessingException;
import au.com.quanedor.jim.io.exif.makernote.MakernoteReader;
import au.com.quanedor.jim.io.exif.makernote.SimpleMakernoteReader;
import au.com.quanedor.jim.io.metadata.Directory;

public class CanonMakerNoteReader extends SimpleMakernoteReader implements MakernoteReader
{
	public CanonMakerNoteReader(ExifDirectory directory, TiffTagFormat dataFormat, byte[] data, int formatCode, int componentCount, int subDirectoryOffset)
	{
		super(directory, new TiffTagFormat(false), data, formatCode, componentCount, subDirectoryOffset);
	}

	@Override
	protected Directory getDirectoryInstance(Directory parent)
	{
		return new CanonMakernoteDirectory(parent);
	}

	@Override
	protected void processTag(int tagType, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException
	{
		// Tags 0x0001 and 0x0004 hold integer arrays that are expanded into sub-tags
		switch(tagType)
		{
			case 0x0001:
			{
				processInts(0xc100, formatCode, componentCount, tagValueOffset);
				break;
			}
			case 0x0004:
			{
				processInts(0xc200, formatCode, componentCount, tagValueOffset);
				break;
			}
			default:
			{
				super.processTag(tagType, formatCode, componentCount, tagValueOffset);		
			}
		}
	}

	private void processInts(int subTagTypeBase, int formatCode, int componentCount, int tagValueOffset) throws TiffTagProcessingException
	{
		TiffTagFormat format = getDataFormat();
		// The cast assumes parse yields an int array for this format code. Element 0 is skipped
		// and element i becomes tag base + i with the original format code; for example, a tag
		// 0x0004 holding four ints stores elements 1 to 3 as 0xc201, 0xc202 and 0xc203.
		int[] ints = (int[])format.parse(getData(), formatCode, componentCount, tagValueOffset);
		for(int i = 1; i < ints.length; i++)
		{
			getDirectory().setTag(subTagTypeBase + i, formatCode, new Integer(ints[i]));
		}
	}
}
