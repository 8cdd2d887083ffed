/*
 * Reads a start-of-scan segment's values: the component count as a Byte, and, for each position in
 * the scan, the component selector and the DC and AC table ids from parallel byte arrays. It keeps
 * the inherited name and empty tag map.
 */
package au.com.quanedor.jim.io.jpeg;

public class JpegStartOfScanDirectory extends RawJpegSegmentDirectory
{
    public final static int TAG_COMPONENTS = 1;
    public final static int TAG_COMPONENT_SELECTORS = 2;
    public final static int TAG_DC_ENTROPY_CODING_TABLES = 3;
    public final static int TAG_AC_ENTROPY_CODING_TABLES = 4;

    public JpegStartOfScanDirectory(JpegSegment segment)
    {
        super(segment);
    }

    public byte getNumberOfComponents()
    {
        return ((Byte)getObject(TAG_COMPONENTS)).byteValue();
    }

    public byte getComponentID(int i)
    {
        return getByteArrayValue(TAG_COMPONENT_SELECTORS, i);
    }

    public byte getACTableID(int i)
    {
        return getByteArrayValue(TAG_AC_ENTROPY_CODING_TABLES, i);
    }

    public byte getDCTableID(int i)
    {
        return getByteArrayValue(TAG_DC_ENTROPY_CODING_TABLES, i);
    }
}
