package au.com.quanedor.jim.io.jpeg;

/**
 * Thrown when a JPEG cannot be read or written.
 */
public class JpegProcessingException extends Exception
{
    public JpegProcessingException(String message)
    {
        super(message);
    }

    public JpegProcessingException(Throwable cause)
    {
        super(cause);
    }

    public JpegProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
