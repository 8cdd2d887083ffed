package au.com.quanedor.jim.io.exif;

/**
 * An exception class thrown by error conditions from the
 * {@link TiffTagFormat}
 */
public class TiffTagProcessingException extends Exception {
    /**
     * Checked, so callers of parse must handle or declare it. The cause-taking constructors keep
     * the original error.
     */
    public TiffTagProcessingException () { }

    public TiffTagProcessingException (String message) {
        super(message);
    }

    public TiffTagProcessingException (Throwable cause) {
        super(cause);
    }

    public TiffTagProcessingException (String message, Throwable cause) {
        super(message, cause);
    }
}
