package au.com.quanedor.jim.io.exif.makernote;

/**
 * This Exception is thrown if the maker tag was not successfully processed
 * 
 */
public class MakernoteException extends Exception
{
  public MakernoteException()
  {
    super();
  }

  public MakernoteException(String message)
  {
    super(message);
  }

  /**
   * Wraps a TiffTagProcessingException from a reader, so callers catch one checked type.
   */
  public MakernoteException(Throwable cause)
  {
    super(cause);
  }

  public MakernoteException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
