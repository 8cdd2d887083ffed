/*
 * Writes an Exif directory in TIFF tag form on top of the base writer. It picks sub-directory
 * writers for the makernote and interoperability tags, and swaps paired dimension values when the
 * transform reports X and Y transposed. All other tags keep the base behaviour.
 */
package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.exif.makernote.MakernoteRegistry;
import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Implementation of a DirectoryWriter for writing Exif data.
 * 
 * 
 */
public class ExifDirectoryWriter extends AbstractTiffTagWriter {

    protected ExifDirectoryWriter(ExifDirectory directory, ExifTransform transform) {
        super(directory, transform);
    }

    /**
     * The base writer calls this with the real data offset when writing entries, and with zero
     * when only sizing, so the returned writer's length must not depend on startOffset.
     */
    protected DirectoryWriter getDirectoryWriter(int tagType, Directory directory, int startOffset) {
        DirectoryWriter directoryWriter = null;

        switch (tagType) {
            case 37500:
                // makernote
                directoryWriter = MakernoteRegistry.getWriter(this, directory, startOffset);
                break;
            case 40965:
                // interoperability sub directory
                ExifInteropDirectoryWriter exifInteropDirectoryWriter = new ExifInteropDirectoryWriter((ExifInteropDirectory)directory, getExifTransform());
                // Passes on this writer's byte order; the child's data format is otherwise unset
                // when its tags are written.
                exifInteropDirectoryWriter.setDataFormat(getDataFormat());
                exifInteropDirectoryWriter.setStartOffset(startOffset);
                directoryWriter = exifInteropDirectoryWriter;
                break;
            default:
                // The base returns a skip writer, which makes writeTagInfo emit a placeholder
                // entry instead of the directory.
                directoryWriter = super.getDirectoryWriter(tagType, directory, startOffset);
        }

        return directoryWriter;
    }

    public int getComponentCount() {
        return 1;
    }

    /**
     * Only the value is swapped; the entry keeps its own tag type and format code, e.g. entry
     * 40963 is written carrying the value stored under 40962.
     */
    protected Object getTransformedTagValue(int tagType) {
        // When X and Y are transposed, swap the pixel dimension and focal plane resolution tags
        if (getExifTransform().isXYTransposed()) {
            if (tagType == 40963) {
                return getDirectory().getObject(40962);
            } else if (tagType == 40962) {
                return getDirectory().getObject(40963);
            } else if (tagType == 41486) {
                return getDirectory().getObject(41487);
            } else if (tagType == 41487) {
                return getDirectory().getObject(41486);
            }
        }

        return super.getTransformedTagValue(tagType);
    }
}
