/*
 * Holds a restart-interval segment's value under tag 1 and returns it as an int, converting a
 * MetadataException into JpegProcessingException.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.MetadataException;

public class JpegRestartIntervalDirectory extends RawJpegSegmentDirectory
{
	public static final int TAG_RESTART_INTERVAL = 0x0001;

	public JpegRestartIntervalDirectory(JpegSegment segment)
	{
		super(segment);
	}

	public int getRestartInterval() throws JpegProcessingException
	{
		try
		{
			return getInt(TAG_RESTART_INTERVAL);
		}
		catch (MetadataException e)
		{
			throw new JpegProcessingException(e);
		}
	}
}
