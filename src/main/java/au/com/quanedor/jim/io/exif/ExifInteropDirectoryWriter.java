/*
 * Writes an ExifInteropDirectory through the inherited tag writer, reporting one component, and
 * swaps the related image width and height values when the ExifTransform transposes x and y.
 */
package au.com.quanedor.jim.io.exif;

public class ExifInteropDirectoryWriter extends AbstractTiffTagWriter
{
    public ExifInteropDirectoryWriter(ExifInteropDirectory directory, ExifTransform exifTransform)
    {
        super(directory, exifTransform);
    }

    public int getComponentCount()
    {
        return 1;
    }

    protected Object getTransformedTagValue(int tagType)
    {
        if (getExifTransform().isXYTransposed())
        {
            // related image width (0x1001) and height (0x1002) swap when x and y are transposed
            switch (tagType)
            {
                case 4097:
                    return getDirectory().getObject(4098);
                case 4098:
                    return getDirectory().getObject(4097);
            }
        }

        // Other tags, and both size tags when no transposition applies, take the inherited
        // transformed value.
        return super.getTransformedTagValue(tagType);
    }
}
