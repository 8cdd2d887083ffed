package au.com.quanedor.jim.io.jpeg;

import java.io.Serializable;

/**
 * One marker segment of a JPEG: its identifier (the byte after 0xFF) and its payload, without the
 * two length bytes. Offsets are into the payload.
 */
public class JpegSegment implements Serializable
{
    private final byte _identifier;
    private final int _length;
    private final byte[] _data;

    public JpegSegment(byte identifier, int length, byte[] data)
    {
        _identifier = identifier;
        _length = length;
        _data = data;
    }

    public byte getIdentifier()
    {
        return _identifier;
    }

    public byte[] getData()
    {
        return _data;
    }

    /**
     * Gets the length of the payload.
     */
    public int getSize()
    {
        return _length;
    }

    public byte get8Bits(int offset)
    {
        return _data[offset];
    }

    /**
     * Gets the unsigned big-endian 16 bit value at the offset.
     */
    public int get16Bits(int offset)
    {
        return ((_data[offset] & 0xff) << 8) | (_data[offset + 1] & 0xff);
    }

    public byte getHigh4Bits(int offset)
    {
        return (byte)JpegBitOps.getHigh4Bits(_data[offset]);
    }

    public byte getLow4Bits(int offset)
    {
        return (byte)JpegBitOps.getLow4Bits(_data[offset]);
    }
}
