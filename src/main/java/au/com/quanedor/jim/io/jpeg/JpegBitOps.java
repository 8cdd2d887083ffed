package au.com.quanedor.jim.io.jpeg;

/**
 * Bit arithmetic shared by the entropy decoder and encoder.
 */
public final class JpegBitOps
{
    private JpegBitOps()
    {
    }

    /**
     * Gets the number of bits needed for the magnitude of a value: 0 for 0, 1 for -1 and 1, 2 for
     * -3..-2 and 2..3, and so on.
     */
    public static int getCategorySize(int value)
    {
        int magnitude = Math.abs(value);
        int size = 0;
        while (magnitude > 0)
        {
            size++;
            magnitude >>= 1;
        }
        return size;
    }

    /**
     * Turns the bits received for a category back into a signed value: with 2 bits, 0..1 give -3..-2
     * and 2..3 give 2..3.
     */
    public static int extend(int bits, int categorySize)
    {
        if (bits < (1 << (categorySize - 1)))
            return bits - (1 << categorySize) + 1;
        return bits;
    }

    public static int getHigh4Bits(byte value)
    {
        return (value >> 4) & 0x0f;
    }

    public static int getLow4Bits(byte value)
    {
        return value & 0x0f;
    }
}
