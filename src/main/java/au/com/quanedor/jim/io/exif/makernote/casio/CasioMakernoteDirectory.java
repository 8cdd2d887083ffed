package au.com.quanedor.jim.io.exif.makernote.casio;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags of a Casio makernote.
 */
public class CasioMakernoteDirectory extends Directory
{
  public CasioMakernoteDirectory(Directory parent)
  {
    super(parent);
  }

  public String getName()
  {
    return "Casio Makernote";
  }

  /**
   * No tag names are mapped; the tags are named by their type.
   */
  protected HashMap getTagNameMap()
  {
    return null;
  }
}
