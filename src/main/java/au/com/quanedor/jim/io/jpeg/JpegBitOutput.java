package au.com.quanedor.jim.io.jpeg;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes entropy-coded data a bit at a time, most significant bit first, stuffing a 0x00 after
 * each 0xFF. Each byte goes to the stream as soon as it is full, so markers can be written to the
 * stream directly after alignBytes.
 */
public class JpegBitOutput
{
    private static final Log LOG = LogFactory.getLog(JpegBitOutput.class);

    private final OutputStream _outStream;
    private int _currentByte = 0;
    private int _bitCount = 0;
    private long _bytesWritten = 0;

    public JpegBitOutput(OutputStream outStream)
    {
        _outStream = outStream;
    }

    /**
     * Writes the low count bits of value.
     */
    public void writeBits(int count, int value) throws JpegProcessingException
    {
        for (int i = count - 1; i >= 0; i--)
        {
            _currentByte = (_currentByte << 1) | ((value >> i) & 1);
            _bitCount++;
            if (_bitCount == 8)
            {
                writeByte();
            }
        }
    }

    /**
     * Pads a part-filled byte with 1 bits and writes it.
     */
    public void alignBytes() throws JpegProcessingException
    {
        if (_bitCount > 0)
        {
            writeBits(8 - _bitCount, 0xff);
        }
    }

    private void writeByte() throws JpegProcessingException
    {
        try
        {
            _outStream.write(_currentByte);
            _bytesWritten++;
            if (_currentByte == 0xff)
            {
                _outStream.write(0);
                _bytesWritten++;
            }
        }
        catch (IOException e)
        {
            throw new JpegProcessingException(e);
        }
        _currentByte = 0;
        _bitCount = 0;
    }

    public boolean isDebugEnabled()
    {
        return LOG.isDebugEnabled();
    }

    /**
     * Logs a message with the count of bytes and bits written so far.
     */
    public void debug(String message)
    {
        LOG.debug(message + " at " + _bytesWritten + ":" + _bitCount);
    }
}
