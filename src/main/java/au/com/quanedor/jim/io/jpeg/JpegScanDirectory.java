/*
 * A parentless directory with no tag names that carries one Scan object, which stays null until
 * setScan is called.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

public class JpegScanDirectory extends Directory 
{
	private Scan _scan;

	public JpegScanDirectory()
	{
		super(null);
	}
	
	public String getName()
	{
		return "JPEG Scan";
	}

	protected HashMap getTagNameMap()
	{
		return null;
	}

	public Scan getScan()
	{
		return _scan;
	}

	public void setScan(Scan scan)
	{
		_scan = scan;
	}
}
