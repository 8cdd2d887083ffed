package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Adds no behaviour of its own; value interpretation comes from ExifDescriptor.
 */
public class TiffDescriptor extends ExifDescriptor {

	/**
	 * The TIFF descriptor, used to interpret raw values of specific tags in a <code>TiffDirectory</code>.
	 */
	public TiffDescriptor( Directory directory )
	{
		super( directory );
	}
}
