package au.com.quanedor.jim.io.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads entropy-coded data a bit at a time, most significant bit first, dropping the 0x00 stuffed
 * after each 0xFF. A byte is read only when its first bit is needed, so the stream is left just
 * after the last byte used and the marker that follows can be read from it.
 */
public class JpegBitBuffer
{
    private final InputStream _inStream;
    private int _currentByte;
    private int _bitsLeft = 0;

    public JpegBitBuffer(InputStream inStream)
    {
        _inStream = inStream;
    }

    /**
     * Reads count bits as an unsigned value.
     */
    public int getBits(int count) throws JpegProcessingException
    {
        int value = 0;
        for (int i = 0; i < count; i++)
        {
            if (_bitsLeft == 0)
            {
                _currentByte = readDataByte();
                _bitsLeft = 8;
            }
            _bitsLeft--;
            value = (value << 1) | ((_currentByte >> _bitsLeft) & 1);
        }
        return value;
    }

    private int readDataByte() throws JpegProcessingException
    {
        try
        {
            int value = _inStream.read();
            if (value == 0xff)
            {
                int stuffing = _inStream.read();
                if (stuffing != 0)
                {
                    throw new JpegProcessingException("Unexpected marker 0xFF 0x" + Integer.toHexString(stuffing) + " in scan data");
                }
            }
            if (value < 0)
            {
                throw new JpegProcessingException("Unexpected end of file in scan data");
            }
            return value;
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
    }
}
