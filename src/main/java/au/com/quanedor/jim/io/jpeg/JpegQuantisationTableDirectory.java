package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.MetadataException;

import java.util.HashMap;

/**
 * One quantisation table of a DQT segment: precision, table id and the 64 elements in zig-zag
 * order. The first table of a segment has no parent; each later one has the table before it as
 * parent, so that only the first writes the segment.
 */
public class JpegQuantisationTableDirectory extends RawJpegSegmentDirectory
{
    public static final int TAG_PRECISION = 1;
    public static final int TAG_TABLE_ID = 2;
    public static final int TAG_ELEMENTS = 3;

    private static final HashMap TAG_NAME_MAP = new HashMap();

    static
    {
        TAG_NAME_MAP.put(new Integer(TAG_PRECISION), "Precision");
        TAG_NAME_MAP.put(new Integer(TAG_TABLE_ID), "Table ID");
        TAG_NAME_MAP.put(new Integer(TAG_ELEMENTS), "Elements");
    }

    /**
     * @param previous the table before this one in the segment, or null for the first
     */
    public JpegQuantisationTableDirectory(JpegQuantisationTableDirectory previous, JpegSegment segment)
    {
        super(previous, segment);
    }

    public String getName()
    {
        return "Jpeg Quantisation Table";
    }

    protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

    public byte getPrecision() throws MetadataException
    {
        return (byte)getInt(TAG_PRECISION);
    }

    public byte getTableID() throws MetadataException
    {
        return (byte)getInt(TAG_TABLE_ID);
    }

    public byte[] getElements() throws MetadataException
    {
        return getByteArray(TAG_ELEMENTS);
    }
}
