/*
 * Holds an unrecognised maker note as one opaque value. The constructor copies byteCount bytes of
 * data, starting at subdirOffset, into a new array and stores it under tag 37500 (0x927C) as
 * undefined bytes; the name map labels only that tag.
 */
package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.exif.TiffTagFormat;
import au.com.quanedor.jim.io.metadata.DefaultTagDescriptor;
import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * An unknown Makernote directory containing only tag 0x927C MakerNote containing the
 * unknown data
 *
 */
public class UnknownMakernoteDirectory extends Directory
{
  public UnknownMakernoteDirectory(Directory parent, byte[] data, int subdirOffset, int byteCount)
  {
	  super(parent);
      setDescriptor(new DefaultTagDescriptor(this));
      // The caller must keep subdirOffset + byteCount within data; UnknownMakernoteReader checks
      // this before constructing.
      byte[] makerNoteData = new byte[byteCount];
      for (int i = 0; i < byteCount; i++)
      {
    	  makerNoteData[i] = data[subdirOffset + i];
      }
	  // Tag 0x927C MakerNote, undefined bytes
	  setTag(37500, TiffTagFormat.FMT_UNDEFINED, makerNoteData);
  }

  public String getName()
  {
    return "Unknown Makernote";
  }

  protected HashMap getTagNameMap()
  {
    HashMap tagNameMap = new HashMap();

    tagNameMap.put(new Integer(37500), "Maker Note");

    return tagNameMap;
  }
}
