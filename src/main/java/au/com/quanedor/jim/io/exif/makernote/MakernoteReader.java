package au.com.quanedor.jim.io.exif.makernote;

import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Instances come from MakernoteRegistry.getReader, picked by camera make and block signature.
 */
public interface MakernoteReader
{
  /**
   * Returns a Directory, child of the given parent directory, containing the
   * tags read from the raw MakerNote block.
   */
  public Directory extractMakernote(Directory parentDirectory) throws MakernoteException;
}
