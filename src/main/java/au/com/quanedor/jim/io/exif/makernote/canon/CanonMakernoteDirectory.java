package au.com.quanedor.jim.io.exif.makernote.canon;

import au.com.quanedor.jim.io.metadata.Directory;

import java.util.HashMap;

/**
 * Holds the tags of a Canon makernote, with tags 0x0001 and 0x0004 expanded into 0xC1nn and 0xC2nn.
 */
public class CanonMakernoteDirectory extends Directory
{
  public CanonMakernoteDirectory(Directory parent)
  {
    super(parent);
  }

  public String getName()
  {
    return "Canon Makernote";
  }

  /**
   * No tag names are mapped; the tags are named by their type.
   */
  protected HashMap getTagNameMap()
  {
    return null;
  }
}
