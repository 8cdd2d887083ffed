/*
 * Base directory for JPEG segments. It keeps the JpegSegment it was built from and stores decoded
 * values through typed setValue overloads, which record a format code for int, byte or byte array.
 * Subclasses read byte-array entries by index with getByteArrayValue and supply their own names
 * and tag maps.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

public class RawJpegSegmentDirectory extends Directory
{
	private JpegSegment _segment;

	private static final int FMT_INT        = 1;
    private static final int FMT_BYTE_ARRAY = 2;
    private static final int FMT_BYTE       = 3;

    public RawJpegSegmentDirectory(JpegSegment segment)
    {
        this(null, segment);
    }

    public RawJpegSegmentDirectory(Directory parent, JpegSegment segment)
	{
        super(parent);
		_segment = segment;
	}

    public String getName()
	{
		return "Unknown Jpeg Segment";
	}

    protected HashMap getTagNameMap()
	{
		// A fresh empty map on every call, so no tag has a name here.
		return new HashMap();
	}

    public JpegSegment getSegment()
	{
		return _segment;
	}
    
    public void setValue(int tagType, int value)
    {
        setTag(tagType, FMT_INT, new Integer(value));
    }

    public void setValue(int tagType, byte value)
    {
        setTag(tagType, FMT_BYTE, new Byte(value));
    }

    public void setValue(int tagType, byte[] value)
    {
        setTag(tagType, FMT_BYTE_ARRAY, value);
    }

    /**
     * The stored entry must be a byte[]; an entry of another type fails the cast at runtime.
     */
    protected byte getByteArrayValue(int tagType, int index)
    {
        byte[] byteArrayObject = (byte[])getObject(tagType);
        return byteArrayObject[index];
    }
}
