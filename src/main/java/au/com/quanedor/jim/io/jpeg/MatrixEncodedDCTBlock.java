/*
 * Encodes an 8x8 block of coefficients, held as a matrix, into the JPEG bit stream. The DC value
 * goes through the inherited DC encoder with the component's predictor. AC values are visited in
 * zig-zag order and written as Huffman-coded run/size symbols, each followed by its value bits.
 * The class only writes: the reading and sparse-form methods throw UnsupportedOperationException.
 */
package au.com.quanedor.jim.io.jpeg;

public class MatrixEncodedDCTBlock extends DCTBlock
{
    private int[][] _dctValues;
    /**
     * Symbol for a run of sixteen zeroes.
     */
    private static final int ZRL = 0xF0;
    /**
     * Zig-zag position of the last coefficient to encode; later positions are never visited, and
     * EOB covers them.
     */
    private int _lastNonZeroIndex;
    private static final int EOB = 0x00;

    public MatrixEncodedDCTBlock(int[][] transformedCoefficients, int lastNonZeroIndex)
    {
        _dctValues = transformedCoefficients;
        _lastNonZeroIndex = lastNonZeroIndex;
    }

    public void writeCoefficients(ScanComponent component, JpegBitOutput bitOutput) throws JpegProcessingException
    {
        encodeDCCoefficient(component.getDCHuffmanTable(), component.getDCPredictor(), bitOutput);
        encodeACCoefficients(component.getACHuffmanTable(), bitOutput);
    }

    private void encodeACCoefficients(HuffmanTable huffmanTable, JpegBitOutput bitOutput) throws JpegProcessingException
    {
        int rrrr = 0;
        int zrlCount = 0;
        // Every 16 zeroes in a row become a pending ZRL, written only when a nonzero value
        // follows, so trailing zero runs are left to EOB.
        for (int i = 1; i <= _lastNonZeroIndex; i++)
        {
            int value = _dctValues[ZIG_ZAG_X[i]][ZIG_ZAG_Y[i]];

            if (value == 0)
            {
                rrrr++;
                if (rrrr == 16)
                {
                    rrrr = 0;
                    zrlCount++;
                }
                continue;
            }

            //output any ZRLs that were found
            for (int z = 0; z < zrlCount; z++)
            {
                huffmanTable.encode(ZRL, bitOutput);
                if (bitOutput.isDebugEnabled()) bitOutput.debug("ACenc: ZRL for 16 consecutive zeroes");
            }
            zrlCount = 0;

            int ssss = JpegBitOps.getCategorySize(value);
            // Addition binds before the mask; a run of 3 with size 3 gives 0x33.
            int rrrrssss = (rrrr << 4) + ssss & 0xff;
            if (bitOutput.isDebugEnabled()) bitOutput.debug("ACenc rrrr=" + rrrr + " ssss=" + ssss + " value=" + value);
            huffmanTable.encode(rrrrssss, bitOutput);
            // JPEG stores a negative value as value-1 in its low ssss bits, so -5 is sent as -6.
            if (value < 0) value--;
            bitOutput.writeBits(ssss, value);
            rrrr = 0;
        }

        //output EOB unless the coded values reach the end of the block
        if (_lastNonZeroIndex < 63 || rrrr != 0 || zrlCount != 0)
        {
            huffmanTable.encode(EOB, bitOutput);
        }
    }

    public void readCoefficients(ScanComponent component, JpegBitBuffer bitBuffer)
        throws JpegProcessingException
    {
        throw new UnsupportedOperationException("Not implemented, not required");
    }

    public int getDCCoefficient()
    {
        return _dctValues[0][0];
    }

    public byte[] getIndexes()
    {
        throw new UnsupportedOperationException("Not implemented, not required");
    }

    public short[] getNonZeroValues()
    {
        throw new UnsupportedOperationException("Not implemented, not required");
    }
}
