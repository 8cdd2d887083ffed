/*
 * Drives FileOps.INSTANCE on real files under a TemporaryFolder. It covers copying and moving
 * files, directories and lists, finding files through a filter, deleting a full directory and
 * moving a file to the trash. The write and read helpers create and check file contents as text.
 */
package au.com.quanedor.jim.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileOpsTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void copiesAndMovesFilesDirectoriesAndLists() throws Exception {
        File source = _folder.newFolder("source");
        File a = write(new File(source, "a.txt"), "a");
        write(new File(new File(source, "sub"), "b.jpg"), "b");
        File target = _folder.newFolder("target");

        // Copying a directory into a directory nests it by name, so b.jpg ends up at
        // target/source/sub/b.jpg. Copying a file to a path that does not exist gives the copy
        // that name.
        FileOps.INSTANCE.copy(source, target);
        assertEquals("b", read(new File(target, "source/sub/b.jpg")));
        FileOps.INSTANCE.copy(a, new File(target, "renamed.txt"));
        assertEquals("a", read(new File(target, "renamed.txt")));
        // The copies directory does not exist yet, so copying the array into it must create it.
        FileOps.INSTANCE.copy(new File[]{a}, new File(_folder.getRoot(), "copies"));
        assertEquals("a", read(new File(_folder.getRoot(), "copies/a.txt")));

        // Moving the list empties source of both a.txt and sub. Moving the moved directory then
        // nests it inside target and removes it from the root.
        FileOps.INSTANCE.move(Arrays.asList(new File[]{a, new File(source, "sub")}), new File(_folder.getRoot(), "moved"));
        assertEquals("b", read(new File(_folder.getRoot(), "moved/sub/b.jpg")));
        assertEquals(0, source.list().length);
        FileOps.INSTANCE.move(new File(_folder.getRoot(), "moved"), target);
        assertEquals("a", read(new File(target, "moved/a.txt")));
        assertFalse(new File(_folder.getRoot(), "moved").exists());
    }

    @Test
    public void findsFilesThroughTheDirectoriesTheFilterAccepts() throws Exception {
        File root = _folder.getRoot();
        File jpeg = write(new File(root, "in/deep/b.jpg"), "b");
        write(new File(root, "in/deep/a.txt"), "a");
        write(new File(root, "out/c.jpg"), "c");

        // The filter must accept a directory for the search to enter it. So out/c.jpg is never
        // found despite its name, and a.txt is rejected.
        File[] found = FileOps.INSTANCE.find(root, new FileFilter() {
            public boolean accept(File file) {
                return file.getName().equals("in") || file.getName().equals("deep") || file.getName().endsWith(".jpg");
            }
        });

        assertArrayEquals(new File[]{jpeg}, found);
    }

    @Test
    public void deletesDirectoriesAndMovesToTrash() throws Exception {
        File directory = _folder.newFolder("full");
        write(new File(directory, "sub/a.txt"), "a");
        FileOps.INSTANCE.deleteDirectory(directory);
        assertFalse(directory.exists());

        File file = write(_folder.newFile(), "trash");
        // moveToTrash is expected to place the file under its own name in the system temp
        // directory. The final delete both proves it is there and cleans it up.
        File trashed = new File(System.getProperty("java.io.tmpdir"), file.getName());
        FileOps.INSTANCE.moveToTrash(file);
        assertFalse(file.exists());
        assertEquals("trash", read(trashed));
        assertTrue(trashed.delete());
    }

    /**
     * Creates missing parent directories first. Text is encoded with the platform default charset,
     * the same one read decodes with.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
