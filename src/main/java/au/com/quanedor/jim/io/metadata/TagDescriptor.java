package au.com.quanedor.jim.io.metadata;

import java.io.Serializable;

/**
 * Provides human-readable string representations of tag values
 * stored in a {@link Directory}.
 */
public abstract class TagDescriptor implements Serializable {
    /**
     * The {@link Directory} from which tag values will be accessed.
     */
    private final Directory _directory;

    /**
     * Creates a new TagDescriptor for the specified directory.
     *
     * @param directory The directory on which this tag descriptor operates.
     */
    public TagDescriptor(Directory directory) {
        _directory = directory;
    }

    /**
     * Returns a description of the specified tag, using the value of the specified tag's type.
     * <p/>
     *
     * @return The description, or null if the tag hasn't been defined.
     */
    public abstract String getDescription(int tagType) throws MetadataException;

    /**
     * returns the directory associated with the descriptor
     *
     * @return the directory
     */
    protected Directory getDirectory() {
        return _directory;
    }

    /**
     * Tags are not updateable by default.
     */
    public boolean isTagUpdateable(int tagType) {
        return false;
    }
}
