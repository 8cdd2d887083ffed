package au.com.quanedor.jim.io.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the metadata directories extracted from a file.
 *
 * @see au.com.quanedor.jim.io.metadata.Directory
 */
@SuppressWarnings("unchecked")
public final class Metadata implements Serializable{

    /**
     * The map keeps the last directory added per class. The list keeps every directory in
     * insertion order, including repeats of a class.
     */
    private final HashMap _directoryMap = new HashMap();
    private final ArrayList _directoryList = new ArrayList();

    public Iterator getDirectoryIterator() {
        return _directoryList.iterator();
    }

    public int getDirectoryCount() {
        return _directoryList.size();
    }

    /**
     * Throws for a class that is not a Directory. Returns null when no directory of that class was
     * added.
     */
    public Directory getDirectory(Class type) {
        if (!Directory.class.isAssignableFrom(type))
            throw new RuntimeException("Class type passed to getDirectory must be an implementation of" + Directory.class.getName());
        if (_directoryMap.containsKey(type))
            return (Directory) _directoryMap.get(type);
        else
            return null;
    }


    /**
     * Adds a directory together with its sub directories and linked directory.
     * A later directory of the same type replaces an earlier one in the lookup by type.
     *
     * @param directory directory to add
     */
    public void addDirectory(Directory directory) {
        // A null linked directory ends the recursion.
        if (directory==null) return;
        Class type = directory.getClass();
        _directoryList.add(directory);
        _directoryMap.put(type, directory);
        // hierarchical: if directory has children, add them recursively
        addDirectories(directory.getSubDirectories());
        addDirectory(directory.getLinkedDirectory());
    }

    public boolean containsDirectory(Class type) {
        return _directoryMap.containsKey(type);
    }

    private void addDirectories(List directories) {
        Iterator iter = directories.iterator();
        while (iter.hasNext()) {
            Directory dir = (Directory) iter.next();
            addDirectory(dir);
        }
    }
}
