/*
 * Copies, moves, finds and deletes files and directory trees. A single file is copied through NIO
 * channels. A directory source is copied by sending its children through processFiles, which
 * recurses back into copy or move for each entry. A move tries File.renameTo first and falls back
 * to copy then delete. moveToTrash moves a file into the JVM temp directory under a name not yet
 * taken.
 */
package au.com.quanedor.jim.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FileOps {
    private static final int MOVE = 1;
    private static final int COPY = 2;
    public static final FileOps INSTANCE = new FileOps();
    private static final Log LOG = LogFactory.getLog(FileOps.class);

    private File _trashDir = new File(System.getProperty("java.io.tmpdir"));

    public void copy(File from, File to) throws IOException {
        // When the target is an existing directory, the source lands inside it under its own name;
        // otherwise the target path is used as given.
        if (to.isDirectory())
            doCopy(from, new File(to, from.getName()));
        else
            doCopy(from, to);
    }

    private void doCopy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // Creates the target directory if it is absent and copies each child into it by name,
            // recursing into subdirectories.
            copy(from.listFiles(), to);

        } else {
            FileChannel srcChannel = new FileInputStream(from).getChannel();
            // The nested try blocks close the destination and then the source, even if opening the
            // destination or the transfer throws.
            try {
                FileChannel dstChannel = new FileOutputStream(to).getChannel();
                try {
                    // Copy file contents from source to destination
                    srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                } finally {
                    dstChannel.close();
                }
            } finally {
                srcChannel.close();
            }
        }
    }

    public void move(File from, File to) throws IOException {
        if (to.isDirectory())
            doMove(from, new File(to, from.getName()));
        else
            doMove(from, to);
    }

    private void doMove(File from, File to) throws IOException {
        // An existing target file is deleted first because renameTo can refuse to overwrite it; a
        // target directory is left alone.
        if (from.exists() && to.exists() && !to.isDirectory()) {
            if (LOG.isDebugEnabled())
                LOG.debug("Deleting " + to + " to allow renameTo");
            to.delete();
        }
        if (!from.renameTo(to)) { /* Rename failed, fall back to copy and delete */
            if (LOG.isDebugEnabled())
                LOG.debug("Unable to use rename to move " + from.getAbsolutePath() + " to " + to.getAbsolutePath());
            // This fallback runs when rename fails, for example across file systems: copy first,
            // then remove the source, recursively if it is a directory.
            doCopy(from, to);
            if (from.isDirectory())
                deleteDirectory(from);
            else if (!from.delete())
                throw new IOException("Unable to delete " + from);
        }
    }

    public void move(File[] fileList, File toDir) throws IOException {
        processFiles(fileList, toDir, MOVE);
    }

    public void copy(File[] fileList, File toDir) throws IOException {
        processFiles(fileList, toDir, COPY);
    }

    public void move(List fileList, File toDir) throws IOException {
        File[] files = collectionToFileArray(fileList);
        move(files, toDir);
    }

    public void copy(List fileList, File toDir) throws IOException {
        File[] files = collectionToFileArray(fileList);
        copy(files, toDir);
    }

    private void processFiles(File[] fileList, File toDir, int action) throws IOException {
        if (!toDir.exists()) {
            // mkdir makes only the last level; if it cannot, the isDirectory check below throws.
            toDir.mkdir();
        }
        if (!toDir.isDirectory())
            throw new IOException(toDir + " is not a directory");
        for (int i = 0; i < fileList.length; i++) {
            File fileFrom = fileList[i];
            File fileTo = new File(toDir, fileFrom.getName());
            // Moves go through the public move, which nests into fileTo if it is an existing
            // directory; copies call doCopy directly.
            if (action == MOVE)
                move(fileFrom, fileTo);
            else
                doCopy(fileFrom, fileTo);
        }
    }

    public void deleteDirectory(File dir) throws IOException {
        if (!dir.isDirectory())
            throw new IOException(dir + "is not a directory");

        File[] files = dir.listFiles();
        // Delete results are ignored, so a failure leaves entries behind without raising an
        // exception.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) deleteDirectory(files[i]);
            else files[i].delete();
        }
        dir.delete();
    }

    private File[] collectionToFileArray(Collection fileCollection) {
        File[] files = new File[fileCollection.size()];
        int i = 0;
        Iterator iter = fileCollection.iterator();
        while (iter.hasNext()) {
            files[i++] = (File) iter.next();
        }
        return files;
    }

    /**
     * Find files in a directory,
     * using the filter to return files of interest
     *
     * @param huntDirectory The directory to look in
     * @param filter        The filter to select files
     * @return the matching files
     */
    public File[] find(File huntDirectory, FileFilter filter) {
        // The set drops duplicates, so the order of the returned array is not defined.
        Collection c = new HashSet();
        doFind(c, huntDirectory, filter);
        return collectionToFileArray(c);
    }

    private void doFind(Collection c, File huntDirectory, FileFilter filter) {
        // The filter also applies to directories, so a subdirectory is searched only if the filter
        // accepts it, and directories themselves are never added.
        File[] files = huntDirectory.listFiles(filter);
        for (int i = 0; i < files.length; i++) {
            File theFile = files[i];
            if (theFile.isDirectory()) {
                doFind(c, theFile, filter);
            } else {
                c.add(theFile);
            }
        }
    }

    public void moveToTrash(File file) throws IOException {
        File trashFile = new File(_trashDir, file.getName());
        while (trashFile.exists()) {
            // Appends a random number in [0, 1000) to the name and retries until no file has that
            // name.
            trashFile = new File(_trashDir, file.getName() + "." + (Math.random() * 1000));
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Deleting to trash by Moving " + file + " to " + trashFile);
        move(file, trashFile);
    }
}
