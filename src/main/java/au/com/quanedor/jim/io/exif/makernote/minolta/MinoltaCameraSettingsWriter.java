/*
 * Writes a camera settings directory back out as a flat run of 4-byte ULONG values, one for each
 * tag, in the directory's iteration order. This is the inverse of the settings reader. The length
 * and the component count are both the tag count times 4, so they agree with what writeDirectory
 * emits.
 */
package au.com.quanedor.jim.io.exif.makernote.minolta;

import au.com.quanedor.jim.io.exif.DirectoryWriter;
import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.metadata.Tag;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MinoltaCameraSettingsWriter implements DirectoryWriter
{
    private static final Log LOG = LogFactory.getLog(MinoltaCameraSettingsWriter.class);

    private MinoltaCameraSettingsDirectory _directory;

    public MinoltaCameraSettingsWriter(MinoltaCameraSettingsDirectory directory)
    {
        _directory = directory;
    }

    public int getDirectoryLength()
    {
        // Example: 56 tags give 224 bytes, which the reader divides back into 56 values.
        return _directory.getTagCount() * 4;
    }

    public void writeDirectory(OutputStream output) throws IOException
    {
        TiffTagFormat format = new TiffTagFormat(true);
        Iterator i = _directory.getTagIterator();
        while (i.hasNext()) {
            Tag tag = (Tag) i.next();
            int tagType = tag.getTagType();
            Object tagValue = _directory.getObject(tagType);
            // The guard skips building the message string when debug logging is off.
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Setting: " + _directory.getTagName(tagType) + "(" + tagType + ") as " + tagValue);
            }
            // Every value is written as ULONG. This matches the 4 bytes per tag in
            // getDirectoryLength and the format the reader parses.
            format.writeValue(tagValue, TiffTagFormat.FMT_ULONG, output);
        }
    }

    public int getComponentCount()
    {
        // Counted in bytes rather than values, matching the byte count the settings reader takes
        // as componentCount.
        return _directory.getTagCount() * 4;
    }
}
