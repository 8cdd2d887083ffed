package au.com.quanedor.jim.io.exif;

import java.util.HashMap;

/**
 * Holds metadata values in a Exif structured TIFF format.
 */
public class TiffDirectory extends ExifDirectory
{
    /**
     * Pointer to the Exif Sub IFD
     */
    public static final int TAG_EXIF_OFFSET = 0x8769;
    /**
     * Pointer to the GPS Info sub IFD. The reader and writer switch on this tag to handle the
     * nested GPS directory.
     */
    public static final int TAG_GPS_INFO_OFFSET = 0x8825;

    /**
     * A convenience field to ensure that the <code>TiffDirectoryWriter</code> can preserve the existing
     * byte order in this directory.
     */
    private boolean _isMotorolaByteOrder;

    /**
     * Registers display names in TAG_NAME_MAP, which getTagNameMap returns. Both tags are added to
     * that shared map.
     */
    static
    {
        TAG_NAME_MAP.put(new Integer(TAG_EXIF_OFFSET),  "Exif Sub Directory");
        TAG_NAME_MAP.put(new Integer(TAG_GPS_INFO_OFFSET),  "GPS Info Sub Directory");
    }

    public TiffDirectory()
    {
        super( null );
        this.setDescriptor( new TiffDescriptor( this ) );
    }

    public String getName()
    {
        return "Tiff";
    }

	protected HashMap getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

    /**
     * Keep this as a value that the raw data reader can set so that the Tiff Writer can preserve a distinction
     * between Intel and Motorola byte orders.
     *
     * @param isMotorolaByteOrder should be <code>true</code> for Motorola ordering, otherwise <code>false</code>
     */
    public void setMotorolaByteOrder(boolean isMotorolaByteOrder)
    {
        _isMotorolaByteOrder = isMotorolaByteOrder;
    }

    public boolean isMotorolaByteOrder()
    {
        return _isMotorolaByteOrder;
    }

}
