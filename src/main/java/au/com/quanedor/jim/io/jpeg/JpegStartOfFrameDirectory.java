/*
 * Exposes the values of a start-of-frame segment, stored under tags 1 to 8 through
 * RawJpegSegmentDirectory.setValue. Frame-wide values are single entries. Component IDs, sampling
 * factors and quantisation table ids are parallel byte arrays read by a component's position, so
 * element i of each array describes the same component. The int getters wrap MetadataException in
 * JpegProcessingException.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.MetadataException;

import java.util.HashMap;

public class JpegStartOfFrameDirectory extends RawJpegSegmentDirectory
{
    public static final int TAG_FRAME_PRECISION = 1;
    public static final int TAG_FRAME_WIDTH = 2;
    public static final int TAG_FRAME_HEIGHT = 3;
    public static final int TAG_FRAME_COMPONENTS = 4;
    public static final int TAG_COMPONENT_IDS = 5;
    public static final int TAG_VERTICAL_SAMPLING_FACTORS = 6;
    public static final int TAG_HORIZONTAL_SAMPLING_FACTORS = 7;
    public static final int TAG_QUANTISATION_TABLES = 8;

    /**
     * One map shared by all instances and filled once when the class loads; its keys are boxed tag
     * numbers.
     */
    private static final HashMap TAG_NAME_MAP = new HashMap();

    static
    {
        TAG_NAME_MAP.put(new Integer(TAG_FRAME_PRECISION), "Frame Precision");
        TAG_NAME_MAP.put(new Integer(TAG_FRAME_WIDTH), "Frame Width");
        TAG_NAME_MAP.put(new Integer(TAG_FRAME_HEIGHT), "Frame Height");
        TAG_NAME_MAP.put(new Integer(TAG_FRAME_COMPONENTS), "Number of Components");
        TAG_NAME_MAP.put(new Integer(TAG_COMPONENT_IDS), "Component IDs");
        TAG_NAME_MAP.put(new Integer(TAG_VERTICAL_SAMPLING_FACTORS), "Vertical Sampling Factors");
        TAG_NAME_MAP.put(new Integer(TAG_HORIZONTAL_SAMPLING_FACTORS), "Horizontal Sampling Factors");
        TAG_NAME_MAP.put(new Integer(TAG_QUANTISATION_TABLES), "Quantisation table id");
    }

    protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

    public JpegStartOfFrameDirectory(JpegSegment segment)
    {
        super(segment);
    }

    public String getName()
    {
        return "Jpeg Start of Frame";
    }

    /**
     * The count must have been stored with the byte overload of setValue; an Integer stored under
     * this tag fails the Byte cast.
     */
    public byte getNumberOfComponents()
    {
        return ((Byte) getObject(TAG_FRAME_COMPONENTS)).byteValue();
    }

    /**
     * i is the component's position in the frame, from 0 to the component count minus 1; an index
     * past the array end throws ArrayIndexOutOfBoundsException.
     */
    public byte getComponentID(int i)
    {
        return getByteArrayValue(TAG_COMPONENT_IDS, i);
    }

    public byte getHorizontalSamplingFactor(int i)
    {
        return getByteArrayValue(TAG_HORIZONTAL_SAMPLING_FACTORS, i);
    }

    public byte getVerticalSamplingFactor(int i)
    {
        return getByteArrayValue(TAG_VERTICAL_SAMPLING_FACTORS, i);
    }

    public int getFrameWidth() throws JpegProcessingException
    {
        try
        {
            return getInt(TAG_FRAME_WIDTH);
        } catch (MetadataException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    public int getFrameHeight() throws JpegProcessingException
    {
        try
        {
            return getInt(TAG_FRAME_HEIGHT);
        } catch (MetadataException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    /**
     * Only the low 8 bits of the stored int are kept.
     */
    public byte getFramePrecisison() throws JpegProcessingException
    {
        try
        {
            return (byte)getInt(TAG_FRAME_PRECISION);
        } catch (MetadataException e)
        {
            throw new JpegProcessingException(e);
        }
    }

    public byte getQuantisationTable(int i)
    {
        return getByteArrayValue(TAG_QUANTISATION_TABLES, i);
    }
}
