/*
 * Adds nothing to DirectoryWriter; it types the writers the registry returns.
 */
package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.exif.DirectoryWriter;

public interface MakernoteWriter extends DirectoryWriter
{
}
