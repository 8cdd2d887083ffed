package au.com.quanedor.jim.io.metadata;

/**
 * Thrown when a tag's value is missing or is not of the type asked for.
 */
public class MetadataException extends Exception {

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
