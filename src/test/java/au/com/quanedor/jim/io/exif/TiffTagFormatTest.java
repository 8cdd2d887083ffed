/*
 * Checks that getComponentCount for a string equals the number of bytes writeValue emits for it as
 * FMT_STRING. The value ends in a non-ASCII character, so its character count and byte count can
 * differ.
 */
package au.com.quanedor.jim.io.exif;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TiffTagFormatTest {
    @Test
    public void countsAStringAsTheBytesItIsWrittenIn() throws Exception {
        TiffTagFormat format = new TiffTagFormat(true);
        String value = "caf\u00e9";
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        format.writeValue(value, TiffTagFormat.FMT_STRING, out);

        assertEquals(out.size(), format.getComponentCount(value));
    }
}
