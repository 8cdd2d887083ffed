/*
 * Gives segment writers a shared way to emit a JPEG marker header: 0xFF, the identifier byte, then
 * a two-byte length.
 */
package au.com.quanedor.jim.io.jpeg.write;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractSegmentDirectoryWriter implements JpegDirectoryWriter
{
    protected final void writeHeader(byte identifier, int length, OutputStream out)
            throws IOException
    {
        // 0xFF marker prefix
        out.write(0xFF);
        out.write(identifier);
        writeShort(length, out);
    }

    /**
     * Only the low 16 bits of v are written, high byte first, so 0x1234 produces 0x12 then 0x34.
     */
    protected final void writeShort(int v, OutputStream out)
            throws IOException
    {
        int b1 = (v >> 8) & 0xff;
        int b2 = v & 0xff;

        out.write(b1);
        out.write(b2);
    }
}
