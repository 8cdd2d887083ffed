package au.com.quanedor.jim.io.metadata;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the tags of one metadata directory, in the order they were first set, together with the
 * directories below it (sub directories) and the one that follows it (linked directory).
 */
@SuppressWarnings("unchecked")
public abstract class Directory implements Serializable {

    /**
     * The directory this one was read under, or null for a root directory.
     */
    private final Directory _parentDirectory;

    /**
     * Tag values by Integer tag type.
     */
    private final HashMap _tagMap = new HashMap();

    /**
     * One Tag per tag type, in insertion order.
     */
    private final ArrayList _definedTagList = new ArrayList();

    private final ArrayList _subDirectories = new ArrayList();

    private Directory _linkedDirectory;

    private TagDescriptor _descriptor;

    /**
     * Creates a directory under the given parent, described by a DefaultTagDescriptor until
     * setDescriptor is called.
     *
     * @param parent the parent directory, or null for a root directory
     */
    public Directory(Directory parent) {
        _parentDirectory = parent;
        _descriptor = new DefaultTagDescriptor(this);
    }

    /**
     * Gets the name of this directory, as shown in each of its tags.
     */
    public abstract String getName();

    /**
     * Gets the names of the tags by Integer tag type; may return null.
     */
    protected abstract HashMap getTagNameMap();

    public Directory getParentDirectory() {
        return _parentDirectory;
    }

    public boolean isRootDirectory() {
        return _parentDirectory == null;
    }

    /**
     * Stores a value under a tag type. A new type is added after the existing tags; an existing
     * type keeps its place and takes the new format code and value.
     */
    public void setTag(int tagType, int formatCode, Object value) {
        Integer key = new Integer(tagType);
        Tag tag = new Tag(tagType, formatCode, this);
        if (_tagMap.containsKey(key)) {
            _definedTagList.set(indexOfTag(tagType), tag);
        } else {
            _definedTagList.add(tag);
        }
        _tagMap.put(key, value);
    }

    private int indexOfTag(int tagType) {
        for (int i = 0; i < _definedTagList.size(); i++) {
            if (((Tag) _definedTagList.get(i)).getTagType() == tagType)
                return i;
        }
        return -1;
    }

    /**
     * Gets the value of a tag, or null when the tag is absent.
     */
    public Object getObject(int tagType) {
        return _tagMap.get(new Integer(tagType));
    }

    public boolean containsTag(int tagType) {
        return _tagMap.containsKey(new Integer(tagType));
    }

    public int getTagCount() {
        return _definedTagList.size();
    }

    /**
     * Iterates over the {@link Tag}s in insertion order.
     */
    public Iterator getTagIterator() {
        return _definedTagList.iterator();
    }

    /**
     * Gets a tag's value as text: arrays as their elements separated by spaces (bytes as 0 to 255), rationals as
     * <code>n/d</code>, a directory as its name. Returns null when the tag is absent.
     */
    public String getString(int tagType) {
        Object value = getObject(tagType);
        if (value == null)
            return null;
        if (value instanceof Directory)
            return ((Directory) value).getName();
        if (value.getClass().isArray()) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0)
                    text.append(' ');
                text.append(value instanceof byte[] ? ((byte[]) value)[i] & 0xff : Array.get(value, i));
            }
            return text.toString();
        }
        return value.toString();
    }

    /**
     * Gets a numeric tag's value as an int.
     *
     * @throws MetadataException when the tag is absent or does not hold a number
     */
    public int getInt(int tagType) throws MetadataException {
        Object value = getObject(tagType);
        if (value instanceof Number)
            return ((Number) value).intValue();
        throw new MetadataException("Tag " + getTagName(tagType) + " does not hold an int: " + value);
    }

    /**
     * Gets a byte tag's value as an array; a single Byte gives an array of one.
     *
     * @throws MetadataException when the tag is absent or does not hold bytes
     */
    public byte[] getByteArray(int tagType) throws MetadataException {
        Object value = getObject(tagType);
        if (value instanceof byte[])
            return (byte[]) value;
        if (value instanceof Byte)
            return new byte[]{((Byte) value).byteValue()};
        throw new MetadataException("Tag " + getTagName(tagType) + " does not hold bytes: " + value);
    }

    /**
     * Stores a directory as the value of a tag and adds it to the sub directories.
     */
    public void addSubDirectory(int tagType, int formatCode, Directory directory) {
        setTag(tagType, formatCode, directory);
        _subDirectories.add(directory);
    }

    public List getSubDirectories() {
        return _subDirectories;
    }

    /**
     * Sets the directory that follows this one, such as the thumbnail IFD after IFD0.
     *
     * @throws MetadataException when a linked directory is already set
     */
    public void addLinkedDirectory(Directory directory) throws MetadataException {
        if (_linkedDirectory != null)
            throw new MetadataException(getName() + " already has a linked directory");
        _linkedDirectory = directory;
    }

    public Directory getLinkedDirectory() {
        return _linkedDirectory;
    }

    /**
     * Gets the tag's name from the tag name map, else the DefaultTagDescriptor's name.
     */
    public String getTagName(int tagType) {
        HashMap tagNameMap = getTagNameMap();
        Integer key = new Integer(tagType);
        if (tagNameMap != null && tagNameMap.containsKey(key))
            return (String) tagNameMap.get(key);
        return new DefaultTagDescriptor(this).getTagName(tagType);
    }

    public void setDescriptor(TagDescriptor descriptor) {
        _descriptor = descriptor;
    }

    public TagDescriptor getDescriptor() {
        return _descriptor;
    }

    /**
     * Gets a description of the tag's value from this directory's descriptor.
     */
    public String getDescription(int tagType) throws MetadataException {
        return _descriptor.getDescription(tagType);
    }

    public boolean isTagUpdateable(int tagType) {
        return _descriptor.isTagUpdateable(tagType);
    }
}
