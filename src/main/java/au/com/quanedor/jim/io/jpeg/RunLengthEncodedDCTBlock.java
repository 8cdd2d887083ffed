/*
 * Holds one block in sparse form: the DC coefficient plus parallel arrays of the zig-zag positions
 * and values of the nonzero AC coefficients. readCoefficients decodes a block from the bit buffer
 * using the component's Huffman tables, DC predictor and shared working arrays. writeCoefficients
 * re-encodes the same data, so a block can be read and written without building the 8x8 matrix.
 * getCoefficients refuses to build that matrix.
 */
package au.com.quanedor.jim.io.jpeg;

public class RunLengthEncodedDCTBlock extends DCTBlock
{
    private short _dcCoefficient;
    private byte[] _indexes;
    private short[] _nonZeroValues;

    /**
     * Read once when the class loads; later changes to the log level do not reach this class.
     */
    private static final boolean DEBUG_ENABLED = LOG.isDebugEnabled();

    public void readCoefficients(ScanComponent component, JpegBitBuffer bitBuffer)
        throws JpegProcessingException
    {
        _dcCoefficient = (short)decodeDCCoefficient(component.getDCHuffmanTable(), component.getDCPredictor(), bitBuffer);

        // The working arrays belong to the component and are reused for every block, so only the
        // filled prefix is copied into arrays this block owns. Each decoded value uses up at least
        // one position from 1 to 63, so at most 63 entries are written.
        byte[] workingIndexes = component.getWorkingIndexes();
        short[] workingValues = component.getWorkingValues();
        int numACValues = decodeACCoefficients(component.getACHuffmanTable(), workingIndexes, workingValues, bitBuffer);

        _indexes = new byte[numACValues];
        _nonZeroValues = new short[numACValues];
        System.arraycopy(workingIndexes, 0, _indexes, 0, numACValues);
        System.arraycopy(workingValues, 0, _nonZeroValues, 0, numACValues);
    }

    /**
     * The Huffman symbol gives the size of the difference in bits; size 0 means no extra bits and
     * a difference of 0. With predictor 10 and a decoded difference of -3, the result is 7.
     */
    private int decodeDCCoefficient(HuffmanTable dcHuffmanTable, int dcPredictor, JpegBitBuffer bitBuffer)
        throws JpegProcessingException
    {
        byte bits = dcHuffmanTable.decode(bitBuffer);
        int diff = 0;
        if (bits > 0)
        {
            diff = bitBuffer.getBits(bits);
            diff = JpegBitOps.extend(diff, bits);
        }
        if (isDebugEnabled()) LOG.debug("DC: pred=" + dcPredictor + " diff=" + diff + " bits=" + bits);

        return dcPredictor + diff;
    }

    private boolean isDebugEnabled()
    {
        return DEBUG_ENABLED;
    }

    private int decodeACCoefficients(HuffmanTable acHuffmanTable, byte[] indexes, short[] values, JpegBitBuffer bitBuffer)
        throws JpegProcessingException
    {
        int numValues = 0;
        int currentIndex = 1;
        // Symbol 0xF0 skips sixteen zero positions, and any other symbol with size 0 is end of
        // block and jumps to 64. Otherwise the run skips that many zeroes and the value lands at
        // the next position: from position 1, symbol 0x32 puts a 2-bit value at position 4 and
        // moves on to 5.
        while (currentIndex < 64)
        {
            byte rrrrssss = acHuffmanTable.decode(bitBuffer);
            int runLength = JpegBitOps.getHigh4Bits(rrrrssss);
            int bits = JpegBitOps.getLow4Bits(rrrrssss);

            if (bits == 0)
            {
                if (runLength == 15)
                {
                    currentIndex += 16;
                    if (isDebugEnabled()) LOG.debug("AC: rrrr=" + runLength + " ssss=" + bits + " value=0");
                    continue;
                }
                currentIndex = 64;
                if (isDebugEnabled()) LOG.debug("AC: no more co-efficients");
                continue;
            }

            currentIndex += runLength;
            indexes[numValues] = (byte)(currentIndex & 0xff);
            values[numValues] = (short)JpegBitOps.extend(bitBuffer.getBits(bits), bits);
            if (isDebugEnabled()) LOG.debug("AC: rrrr=" + runLength + " ssss=" + bits + " value=" + values[numValues]);

            numValues++;
            currentIndex++;
        }
        return numValues;
    }

    public void writeCoefficients(ScanComponent component, JpegBitOutput bitOutput) throws JpegProcessingException
    {
        encodeDCCoefficient(component.getDCHuffmanTable(), component.getDCPredictor(), bitOutput);
        encodeACCoefficients(component.getACHuffmanTable(), bitOutput);
    }

    private void encodeACCoefficients(HuffmanTable acHuffmanTable, JpegBitOutput bitOutput) throws JpegProcessingException
    {
        int currentIndex = 1;
        for (int i = 0; i < _indexes.length; i++)
        {
            byte index = _indexes[i];
            short value = _nonZeroValues[i];

            // The gap between the last written position and this one is the zero run; a run of 20
            // is sent as one ZRL followed by a run of 4.
            int runLength = index - currentIndex;
            currentIndex = index;

            // encode RRRRSSSS
            while (runLength > 15)
            {
                runLength = runLength - 16;
                acHuffmanTable.encode(0xF0, bitOutput); // ZRL
                if (bitOutput.isDebugEnabled()) bitOutput.debug("ACenc: ZRL for 16 consecutive zeroes");
            }

            int ssss = JpegBitOps.getCategorySize(value);
            int rrrrssss = (runLength << 4) + ssss & 0xff;
            if (bitOutput.isDebugEnabled()) bitOutput.debug("ACenc rrrr=" + runLength + " ssss=" + ssss + " value=" + value);
            acHuffmanTable.encode(rrrrssss, bitOutput);

            // encode bits
            if (value < 0) value = (short)(value - 1);
            bitOutput.writeBits(ssss, value);

            currentIndex++;
        }

        // encode EOB if necessary
        if (currentIndex < 64)
        {
            acHuffmanTable.encode(0x00, bitOutput);
        }
    }

    public byte[] getIndexes()
    {
        return _indexes;
    }

    public short[] getNonZeroValues()
    {
        return _nonZeroValues;
    }

    public int getDCCoefficient()
    {
        return _dcCoefficient;
    }

    /**
     * Only the sparse form is kept, so there is no matrix to return.
     */
    public int[][] getCoefficients()
    {
        throw new UnsupportedOperationException("Only a transform should convert from zero run length coding to matrix coding");
    }
}
