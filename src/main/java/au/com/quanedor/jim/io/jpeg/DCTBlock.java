package au.com.quanedor.jim.io.jpeg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The quantised DCT coefficients of one 8x8 block. Coefficient matrices are indexed [x][y], x the
 * horizontal and y the vertical frequency.
 */
public abstract class DCTBlock
{
    protected static final Log LOG = LogFactory.getLog(DCTBlock.class);

    /** The column (horizontal frequency) of each zig-zag position. */
    public static final int[] ZIG_ZAG_X = new int[64];
    /** The row (vertical frequency) of each zig-zag position. */
    public static final int[] ZIG_ZAG_Y = new int[64];
    /** The zig-zag position of each coefficient, indexed [x][y]. */
    public static final int[][] ZIG_ZAG_ORDER = new int[8][8];

    static
    {
        // Walk the diagonals: up and right when x + y is even, down and left when it is odd.
        int x = 0;
        int y = 0;
        for (int i = 0; i < 64; i++)
        {
            ZIG_ZAG_X[i] = x;
            ZIG_ZAG_Y[i] = y;
            ZIG_ZAG_ORDER[x][y] = i;
            if (((x + y) & 1) == 0)
            {
                if (x == 7) y++;
                else if (y == 0) x++;
                else { x++; y--; }
            }
            else
            {
                if (y == 7) x++;
                else if (x == 0) y++;
                else { x--; y++; }
            }
        }
    }

    public abstract void readCoefficients(ScanComponent component, JpegBitBuffer bitBuffer) throws JpegProcessingException;

    public abstract void writeCoefficients(ScanComponent component, JpegBitOutput bitOutput) throws JpegProcessingException;

    public abstract int getDCCoefficient();

    /**
     * Gets the zig-zag positions of the nonzero AC coefficients, in order.
     */
    public abstract byte[] getIndexes();

    /**
     * Gets the nonzero AC coefficients, matching getIndexes.
     */
    public abstract short[] getNonZeroValues();

    /**
     * Writes the difference between this block's DC coefficient and the predictor: its category's
     * code, then the category's bits.
     */
    protected void encodeDCCoefficient(HuffmanTable table, int predictor, JpegBitOutput output) throws JpegProcessingException
    {
        int diff = getDCCoefficient() - predictor;
        int ssss = JpegBitOps.getCategorySize(diff);
        if (output.isDebugEnabled()) output.debug("DCenc: pred=" + predictor + " diff=" + diff + " ssss=" + ssss);
        table.encode(ssss, output);
        if (diff < 0) diff--;
        output.writeBits(ssss, diff);
    }
}
