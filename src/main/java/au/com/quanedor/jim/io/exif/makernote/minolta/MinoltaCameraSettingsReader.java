/*
 * Turns a Minolta camera settings block into a directory of integer tags. The constructor fixes
 * how the block is read, and extract creates the directory and then fills it from the parsed
 * array, one tag for each 4-byte value.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.exif.TiffTagProcessingException;
import au.com.quanedor.jim.io.exif.makernote.MakernoteException;
import au.com.quanedor.jim.io.metadata.Directory;

public class MinoltaCameraSettingsReader
{
    private Directory _directory;
    private TiffTagFormat _format;
    private int _formatCode;
    private int _componentCount;
    private int _tagValueOffset;
    private byte[] _data;

    public MinoltaCameraSettingsReader(byte[] data, int formatCode, int componentCount, int tagValueOffset)
    {
        _data = data;
        // Settings are always parsed as ULONG, whatever formatCode the caller passes.
        _formatCode = TiffTagFormat.FMT_ULONG;
        _format = new TiffTagFormat(true);
        // componentCount arrives as a byte count and is split into 4-byte values, so 224 bytes
        // give 56 values; a leftover of 1 to 3 bytes is dropped.
        _componentCount = componentCount / 4;
        _tagValueOffset = tagValueOffset;
    }

    public Directory extract(Directory parentMetadata) throws MakernoteException
    {
        // The directory must exist before processIntArray runs, because that method writes
        // straight into it; each call starts a fresh directory.
        _directory = new MinoltaCameraSettingsDirectory(parentMetadata);
        processIntArray();
        return _directory;
    }

    private void processIntArray() throws MakernoteException
    {
        int[] ints;
        try
        {
            ints = (int[]) _format.parse(_data, _formatCode, _componentCount, _tagValueOffset);
        }
        catch (TiffTagProcessingException e)
        {
            // Parse failures are rewrapped, so callers of extract only see MakernoteException.
            throw new MakernoteException(e);
        }
        for (int i = 0; i < ints.length; i++)
        {
            // Each setting becomes its own tag, numbered consecutively from 0x0C01
            int tagCode = 3073 + i;
            if (i == 51 && ints.length == 51)
            {
                tagCode = 52;
            }
            // For example, the value at index 5 is stored under tag 3078, boxed as an Integer with
            // the ULONG format code.
            _directory.setTag(tagCode, _formatCode, new Integer(ints[i]));
        }
    }

}
