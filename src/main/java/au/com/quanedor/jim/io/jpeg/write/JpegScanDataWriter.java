/*
 * Writes a JpegScanDirectory by handing its Scan and the held JpegTransform to
 * Scan.writeTransform, so any rotation of the scan data happens there.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.jpeg.JpegProcessingException;
import au.com.quanedor.jim.io.jpeg.JpegScanDirectory;
import au.com.quanedor.jim.io.jpeg.Scan;
import au.com.quanedor.jim.io.metadata.Directory;

import java.io.OutputStream;

public class JpegScanDataWriter implements JpegDirectoryWriter
{
    private JpegTransform _transform;

    public JpegScanDataWriter()
    {
        this(JpegTransform.NO_TRANSFORM);
    }

    public JpegScanDataWriter(JpegTransform transform)
    {
        _transform = transform;
    }

    public void writeDirectory(Directory directory, OutputStream out)
            throws JpegProcessingException
    {
        // The cast requires a JpegScanDirectory; any other type throws ClassCastException.
        JpegScanDirectory jsd = (JpegScanDirectory)directory;
        Scan scan = jsd.getScan();

        scan.writeTransform(_transform, out);
    }
}
