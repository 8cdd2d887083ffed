/*
 * Holds one image component's sampling factors, Huffman tables, DC predictor and grid of
 * coefficient blocks for a Scan. Scan sizes the grid with initialiseScan and fills it one MCU at a
 * time through readMCU. After initialiseTransform, writeMCU walks the transformed grid, maps each
 * output block back to its source block, transforms it and writes it. The DCTBlock read and write
 * calls receive this object so they can reach the tables, the running DC predictor and the scratch
 * arrays through its getters.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.jpeg.write.JpegTransform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScanComponent {
    private static final Log LOG = LogFactory.getLog(ScanComponent.class);
    private Scan _scan;
    private byte _componentID;
    private int _horizontalSamplingFactor;
    private int _verticalSamplingFactor;
    private HuffmanTable _acHuffmanTable;
    private HuffmanTable _dcHuffmanTable;
    /**
     * Holds the last DC coefficient read or written. It is reset to 0 at the start of a scan, at
     * the start of a transform and at each restart.
     */
    private int _dcPredictor = 0;
    private DCTBlock[][] _coefficients;
    private JpegTransform _transform;
    /**
     * Scratch arrays of 63 entries, one per AC coefficient of an 8x8 block. The getters hand out
     * the same instances on every call, so blocks reuse them rather than allocate their own.
     */
    private short[] _workingValues = new short[63];
    private byte[] _workingIndexes = new byte[63];
    private int[][] _workingDCTMatrix  = new int[8][8];
    private JpegTransform.Coordinate _transformedSamplingFactors;
    private JpegTransform.Coordinate _transformedSampleDimensions;

    public ScanComponent(Scan scan, byte componentID, int horizontalSamplingFactor, int verticalSamplingFactor) {
        _scan = scan;
        _componentID = componentID;
        _horizontalSamplingFactor = horizontalSamplingFactor;
        _verticalSamplingFactor = verticalSamplingFactor;
    }

    public byte getComponentID() {
        return _componentID;
    }

    public void setDCDecoder(HuffmanTable decoder) {
        _dcHuffmanTable = decoder;
    }

    public void setACDecoder(HuffmanTable decoder) {
        _acHuffmanTable = decoder;
    }

    public int getHorizontalSamplingFactor() {
        return _horizontalSamplingFactor;
    }

    public int getVerticalSamplingFactor() {
        return _verticalSamplingFactor;
    }

    // Reads a Minimum Coded Unit.
    public void readMCU(int mcuX, int mcuY, JpegBitBuffer bitBuffer) throws JpegProcessingException {
        for (int v = 0; v < _verticalSamplingFactor; ++v) {
            // Blocks lie in a grid indexed [x][y]. For example, mcuX 3 with a horizontal factor of
            // 2 covers x = 6 and x = 7.
            int y = mcuY * _verticalSamplingFactor + v;
            for (int h = 0; h < _horizontalSamplingFactor; ++h) {
                int x = mcuX * _horizontalSamplingFactor + h;
                readBlockCoefficients(x, y, bitBuffer);
            }
        }
    }

    private void readBlockCoefficients(int x, int y, JpegBitBuffer bitBuffer) throws JpegProcessingException {
        DCTBlock coefficients = new RunLengthEncodedDCTBlock();
        coefficients.readCoefficients(this, bitBuffer);
        _coefficients[x][y] = coefficients;
        // The predictor moves to this block's DC value, so the next block read through
        // getDCPredictor starts from it.
        _dcPredictor = coefficients.getDCCoefficient();
    }

    public void initialiseScan(int mcuColumns, int mcuRows) {
        int horizontalSampleBlocks = mcuColumns * _horizontalSamplingFactor;
        int verticalSampleBlocks = mcuRows * _verticalSamplingFactor;
        // The grid is sized as MCU count times sampling factor, so 7 MCU columns at factor 2 give
        // 14 block columns.
        _coefficients = new DCTBlock[horizontalSampleBlocks][verticalSampleBlocks];
        _dcPredictor = 0;
    }

    public void restartDecoder() {
        _dcPredictor = 0;
    }

    public void writeMCU(int mcuX, int mcuY, JpegBitOutput bitOutput) throws JpegProcessingException {
        for (int v = 0; v < _transformedSamplingFactors.getHeight(); ++v) {
            int y = mcuY * _transformedSamplingFactors.getHeight() + v;
            for (int h = 0; h < _transformedSamplingFactors.getWidth(); ++h) {
                int x = mcuX * _transformedSamplingFactors.getWidth() + h;
                writeBlockCoefficients(x, y, bitOutput);
            }
        }
    }

    private void writeBlockCoefficients(int x, int y, JpegBitOutput bitOutput) throws JpegProcessingException {
        // Maps the output block position back to its place in the source grid, using the
        // transformed grid size.
        JpegTransform.Coordinate blockLocation = _transform.reverseTransform(x, y, _transformedSampleDimensions.getWidth(), _transformedSampleDimensions.getHeight());
        DCTBlock sampleBlock = getBlockCoefficients(blockLocation.getX(), blockLocation.getY());
        DCTBlock newBlock = _transform.transformBlock(this, sampleBlock);
        newBlock.writeCoefficients(this, bitOutput);
        // The predictor follows the block just written, because blocks go out in output order
        // rather than read order.
        _dcPredictor = newBlock.getDCCoefficient();
    }

    public void initialiseTransform(JpegTransform transform) {
        _dcPredictor = 0;
        _transform = transform;
        _transformedSamplingFactors = _transform.transform(_horizontalSamplingFactor, _verticalSamplingFactor);
        // Reads _coefficients[0], so initialiseScan must already have built a grid with at least
        // one column.
        _transformedSampleDimensions = _transform.transform(_coefficients.length, _coefficients[0].length);
    }

    public void restartEncoder() {
        _dcPredictor = 0;
    }

    public HuffmanTable getDCHuffmanTable() {
        return _dcHuffmanTable;
    }

    public int getDCPredictor() {
        return _dcPredictor;
    }

    public byte[] getWorkingIndexes() {
        return _workingIndexes;
    }

    public short[] getWorkingValues() {
        return _workingValues;
    }

    public HuffmanTable getACHuffmanTable() {
        return _acHuffmanTable;
    }

    public DCTBlock getBlockCoefficients(int x, int y) {
        return _coefficients[x][y];
    }

    public int[][] getWorkingDCTMatrix() {
        return _workingDCTMatrix;
    }
}
