/*
 * Writes a GPSDirectory through the inherited tag writer, reporting one component.
 */
package au.com.quanedor.jim.io.exif;

public class GPSDirectoryWriter extends AbstractTiffTagWriter
{
    public GPSDirectoryWriter(GPSDirectory directory, ExifTransform transform)
    {
        super(directory, transform);
    }

    public int getComponentCount()
    {
        return 1;
    }
}
