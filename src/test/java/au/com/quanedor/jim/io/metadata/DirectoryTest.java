/*
 * Exercises Directory through an anonymous subclass named "Test" that knows one tag name, 1 as
 * "First". One test checks tag order, naming and in-place update. The other checks which stored
 * values the getters convert and which they refuse with MetadataException.
 */
package au.com.quanedor.jim.io.metadata;

import au.com.quanedor.jim.util.Rational;

import java.util.HashMap;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DirectoryTest {

    private static Directory newDirectory() {
        return new Directory(null) {
            public String getName() {
                return "Test";
            }

            protected HashMap getTagNameMap() {
                HashMap names = new HashMap();
                names.put(new Integer(1), "First");
                return names;
            }
        };
    }

    @Test
    public void replacingATagKeepsItsPlace() {
        Directory directory = newDirectory();
        directory.setTag(1, 2, "one");
        directory.setTag(0x10f, 3, new Integer(2));
        ((Tag) directory.getTagIterator().next()).update("uno");

        // Updating the first tag through the iterator changes its value in place. It keeps first
        // position and the count stays 2, while tag 0x10F, absent from the name map, prints as an
        // unknown tag in hex.
        Iterator tags = directory.getTagIterator();
        assertEquals("[Test] First - uno", tags.next().toString());
        assertEquals("[Test] Unknown tag 0x010F - 2", tags.next().toString());
        assertEquals(2, directory.getTagCount());
    }

    @Test
    public void convertsValuesOrRefusesThem() throws Exception {
        Directory directory = newDirectory();
        directory.setTag(1, 1, new Byte((byte) 7));
        directory.setTag(2, 3, new int[]{1, 2});
        directory.setTag(3, 5, new Rational[]{new Rational(1, 2), new Rational(3, 4)});
        directory.setTag(5, 7, new byte[]{0, (byte) 200, (byte) 255});

        assertEquals(7, directory.getInt(1));
        assertArrayEquals(new byte[]{7}, directory.getByteArray(1));
        assertEquals("1 2", directory.getString(2));
        assertEquals("1/2 3/4", directory.getString(3));
        // Bytes print unsigned: (byte) 200 is stored as -56 but reads back as 200.
        assertEquals("0 200 255", directory.getString(5));
        assertNull(directory.getString(4));
        // Each row holds a tag and a getter, 0 for getInt and 1 for getByteArray. The int array in
        // tag 2 and the absent tag 4 must both be refused.
        int[][] refused = {{2, 0}, {4, 0}, {2, 1}, {4, 1}};
        for (int i = 0; i < refused.length; i++) {
            try {
                if (refused[i][1] == 0)
                    directory.getInt(refused[i][0]);
                else
                    directory.getByteArray(refused[i][0]);
                // fail throws AssertionError, which the MetadataException catch does not swallow.
                fail("tag " + refused[i][0]);
            } catch (MetadataException expected) {
            }
        }
    }
}
