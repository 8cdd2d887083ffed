package au.com.quanedor.jim.io.metadata;

import java.io.Serializable;

/**
 * Represents a single metadata entry
 */
public class Tag implements Serializable {
    /**
     * The tag's int type identifier.
     */
    private final int _tagType;
    /**
     * The format code is part of a tag's identity together with the type; see equals.
     */
    private final int _formatCode;
    /**
     * The directory within which the tag resides.  Used to obtain the tag's value and name.
     */
    private final Directory _directory;

    public Tag(int tagType, int formatCode, Directory directory) {
        _tagType = tagType;
        _directory = directory;
        _formatCode = formatCode;
    }

    /**
     * Gets the tag type as an integer.
     */
    public int getTagType() {
        return _tagType;
    }

    /**
     * Gets the tag type as a hexadecimal integer string.
     */
    public String getTagTypeHex() {
        // Lower-case and not upper-cased, unlike DefaultTagDescriptor. 0x10f gives "0x010f".
        String hex = Integer.toHexString(_tagType);
        while (hex.length() < 4)
            hex = "0" + hex;
        return "0x" + hex;
    }

    /**
     * Gets a string displaying the tag's value as described by its {@link TagDescriptor}.
     */
    public String getDescription() throws MetadataException {
        return _directory.getDescription(_tagType);
    }

    /**
     * Gets the name of the tag
     */
    public String getTagName() {
        return _directory.getTagName(_tagType);
    }

    /**
     * Gets the name of the directory containing this tag.
     */
    public String getDirectoryName() {
        return _directory.getName();
    }

    /**
     * Gets a String representation of this Tag, of the form '[directory] tag name - description'.
     */
    public String toString() {
        String description;

        try {
            description = getDescription();
        } catch (MetadataException e) {
            // Falls back to the raw string value, so toString never throws MetadataException.
            description = _directory.getString(getTagType()) + " (unable to formulate description)";
        }

        return "[" + _directory.getName() + "] " + getTagName() + " - " + description;
    }

    public int getFormatCode() {
        return _formatCode;
    }

    /**
     * Equality ignores the directory. Tags with the same type and format code are equal even when
     * they belong to different directories.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Tag) {
            Tag otherTag = (Tag) obj;
            return (this._tagType == otherTag._tagType && this._formatCode == otherTag._formatCode);
        }
        return false;
    }


    public int hashCode() {
        // Uses only the fields compared in equals, so equal tags always share a hash.
        return this._tagType & this._formatCode;
    }

    public boolean isUpdateable() {
        return _directory.isTagUpdateable(_tagType);
    }

    /**
     * @see au.com.quanedor.jim.io.metadata.Directory#setTag
     */
    public void update(Object value) {
        // The value is passed to the owning directory along with this tag's type and format code.
        _directory.setTag(_tagType, _formatCode, value);
    }


}
