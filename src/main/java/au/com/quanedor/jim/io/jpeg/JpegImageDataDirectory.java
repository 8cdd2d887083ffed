package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Carries the compressed image data, from after the start of scan segment up to the end of image
 * marker, as raw bytes.
 */
public class JpegImageDataDirectory extends Directory
{
    private byte[] _data;

    public JpegImageDataDirectory(byte[] data)
    {
        super(null);
        _data = data;
    }

    public String getName()
    {
        return "Jpeg Image Data";
    }

    protected HashMap getTagNameMap()
    {
        return null;
    }

    public byte[] getData()
    {
        return _data;
    }
}
