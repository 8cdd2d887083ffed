/*
 * Exercises the entropy-coding pieces on hand-worked bytes: JpegBitBuffer dropping stuffed zero
 * bytes, JpegBitOutput stuffing and padding, and a canonical HuffmanTable encoding and decoding.
 */
package au.com.quanedor.jim.io.jpeg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class EntropyCodingTest {

    @Test
    public void bitBufferUnstuffsAndLeavesTheMarkerUnread() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[]{(byte) 0xFF, 0, (byte) 0xA5, (byte) 0xFF, (byte) 0xD9});
        JpegBitBuffer bits = new JpegBitBuffer(in);

        // FF 00 counts as one FF byte, so the bits are 11111111 10100101, read as 1111111, then
        // 11010, then 0101. The buffer must not consume the FF of the FF D9 marker.
        assertEquals(0x7F, bits.getBits(7));
        assertEquals(0x1A, bits.getBits(5));
        assertEquals(0x5, bits.getBits(4));
        assertEquals(0xFF, in.read());
    }

    @Test
    public void bitOutputStuffsAndPadsWithOnes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JpegBitOutput bits = new JpegBitOutput(out);

        // Only the low 7 bits of 0xFA are written. 1111 + 1111010 gives FF, which gets a stuffed
        // 00, then 010 is padded with ones to 01011111, which is 5F.
        bits.writeBits(4, 0xF);
        bits.writeBits(7, 0xFA);
        bits.alignBytes();

        assertArrayEquals(new byte[]{(byte) 0xFF, 0, (byte) 0x5F}, out.toByteArray());
    }

    @Test
    public void huffmanTableGivesCanonicalCodesAndRefusesOthers() throws Exception {
        byte[][] values = new byte[16][0];
        values[0] = new byte[]{5};
        values[2] = new byte[]{6, 7};
        HuffmanTable table = new HuffmanTable(values);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JpegBitOutput bits = new JpegBitOutput(out);

        // Symbol 5 gets the single 1-bit code 0, and 6 and 7 get the 3-bit codes 100 and 101. So
        // 101 then 0, padded with ones, gives 10101111, which is AF.
        table.encode(7, bits);
        table.encode(5, bits);
        bits.alignBytes();
        assertArrayEquals(new byte[]{(byte) 0xAF}, out.toByteArray());
        JpegBitBuffer in = new JpegBitBuffer(new ByteArrayInputStream(new byte[]{(byte) 0xAF}));
        assertEquals(7, table.decode(in));
        assertEquals(5, table.decode(in));
        try {
            table.encode(8, bits);
            fail("encoded a symbol the table lacks");
        } catch (JpegProcessingException expected) {
        }
        try {
            // After unstuffing, this input is all ones, and no code in the table starts with 11.
            table.decode(new JpegBitBuffer(new ByteArrayInputStream(new byte[]{(byte) 0xFF, 0, (byte) 0xFF, 0})));
            fail("decoded a code the table lacks");
        } catch (JpegProcessingException expected) {
        }
    }
}
