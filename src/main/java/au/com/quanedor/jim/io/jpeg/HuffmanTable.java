package au.com.quanedor.jim.io.jpeg;

/**
 * A Huffman table as a DHT segment defines it: the symbols for each code length from 1 to 16 bits,
 * given their canonical codes in that order.
 */
public class HuffmanTable
{
    private static final int MAX_CODE_LENGTH = 16;

    /** The symbols in code order. */
    private final byte[] _symbols;
    /** The first code of each length, indexed by length. */
    private final int[] _firstCode = new int[MAX_CODE_LENGTH + 1];
    /** The number of codes of each length, indexed by length. */
    private final int[] _codeCount = new int[MAX_CODE_LENGTH + 1];
    /** The position in _symbols of the first code of each length. */
    private final int[] _firstSymbol = new int[MAX_CODE_LENGTH + 1];
    /** Code and length by symbol; a length of 0 means the table lacks the symbol. */
    private final int[] _codeBySymbol = new int[256];
    private final int[] _lengthBySymbol = new int[256];

    /**
     * @param valuesByCodeLength the symbols with codes of 1 bit, then 2 bits, up to 16 bits
     */
    public HuffmanTable(byte[][] valuesByCodeLength)
    {
        int symbolCount = 0;
        for (int i = 0; i < valuesByCodeLength.length; i++)
        {
            symbolCount += valuesByCodeLength[i].length;
        }
        _symbols = new byte[symbolCount];

        int code = 0;
        int symbolIndex = 0;
        for (int length = 1; length <= MAX_CODE_LENGTH; length++)
        {
            byte[] values = valuesByCodeLength[length - 1];
            _firstCode[length] = code;
            _codeCount[length] = values.length;
            _firstSymbol[length] = symbolIndex;
            for (int i = 0; i < values.length; i++)
            {
                int symbol = values[i] & 0xff;
                _symbols[symbolIndex++] = values[i];
                _codeBySymbol[symbol] = code++;
                _lengthBySymbol[symbol] = length;
            }
            code <<= 1;
        }
    }

    /**
     * Reads one code from the bit buffer and returns its symbol.
     */
    public byte decode(JpegBitBuffer bitBuffer) throws JpegProcessingException
    {
        int code = 0;
        for (int length = 1; length <= MAX_CODE_LENGTH; length++)
        {
            code = (code << 1) | bitBuffer.getBits(1);
            int offset = code - _firstCode[length];
            if (offset < _codeCount[length])
            {
                return _symbols[_firstSymbol[length] + offset];
            }
        }
        throw new JpegProcessingException("Invalid Huffman code " + Integer.toBinaryString(code));
    }

    /**
     * Writes the code of a symbol to the bit output.
     */
    public void encode(int symbol, JpegBitOutput bitOutput) throws JpegProcessingException
    {
        int length = _lengthBySymbol[symbol & 0xff];
        if (length == 0)
        {
            throw new JpegProcessingException("Huffman table has no code for symbol 0x" + Integer.toHexString(symbol));
        }
        bitOutput.writeBits(length, _codeBySymbol[symbol & 0xff]);
    }
}
