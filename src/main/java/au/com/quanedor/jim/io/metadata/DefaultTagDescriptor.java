package au.com.quanedor.jim.io.metadata;

public class DefaultTagDescriptor extends TagDescriptor {

    public DefaultTagDescriptor(Directory directory) {
        super(directory);
    }

    /**
     * Returns a descriptive name for the tag
     * based on it's tag type.
     *
     * @return String representing tag name
     */
    public String getTagName(int tagType) {
        // Upper-case hex, zero-padded to at least four digits: 0x10f gives "Unknown tag 0x010F".
        String hex = Integer.toHexString(tagType).toUpperCase();
        while (hex.length() < 4)
            hex = "0" + hex;
        return "Unknown tag 0x" + hex;
    }

    /**
     * Provides a description of a tag's value using the
     * integer value of the specified tag's type.
     *
     * @return description of tag value
     */
    public String getDescription(int tagType) {
        // With no specific formatting, the description is the directory's raw string value.
        return getDirectory().getString(tagType);
    }
}
