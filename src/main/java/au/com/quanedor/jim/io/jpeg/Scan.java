/*
 * Decodes one JPEG scan into per-component blocks of DCT coefficients, then writes the blocks back
 * out rearranged by a JpegTransform. The caller registers Huffman tables and components, binds
 * tables to components by ID, sets the frame size and restart interval, and then calls read.
 * writeTransform relies on the MCU grid and the coefficient grids that read builds. Both
 * directions walk the MCU grid row by row, and each component, in slot order, reads or writes its
 * blocks for that MCU. Both count MCUs down to restart points, where every component's DC
 * predictor is reset.
 */
package au.com.quanedor.jim.io.jpeg;

import au.com.quanedor.jim.io.jpeg.write.JpegTransform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Scan {
    private static final Log LOG = LogFactory.getLog(Scan.class);

    /**
     * Slot counts for components and for each kind of Huffman table. Table indexes must fall in
     * 0..3, and createComponent fills the first empty slot, so a fifth call runs off the array.
     */
    private static final int MAX_COMPONENTS = 4;
    private static final int MAX_DECODERS = 4;

    private HuffmanTable[] _huffmanACDecoders = new HuffmanTable[MAX_DECODERS];
    private HuffmanTable[] _huffmanDCDecoders = new HuffmanTable[MAX_DECODERS];
    private ScanComponent[] _scanComponents = new ScanComponent[MAX_COMPONENTS];
    private int _width;
    private int _height;
    private int _maxHorizontalSamplingFactor;
    private int _maxVerticalSamplingFactor;
    private int _mcuRows;
    private int _mcuColumns;
    /**
     * -1 means no restart markers: the countdowns in read and writeTransform start below zero and
     * only fall further, so they never hit the 0 that triggers a restart.
     */
    private int _restartInterval = -1;

    public Scan() {
    }

    /**
     * Stores the table by reference in slot tableIndex of the AC or DC array, and a negative byte
     * index throws. Tables must be set before setComponentDecoders, which copies whatever each
     * slot holds at that moment.
     */
    public void setHuffmanDecoder(boolean isACTable, byte tableIndex, HuffmanTable decoder) {
        int index = tableIndex;
        if (isACTable) {
            _huffmanACDecoders[index] = decoder;
        } else {
            _huffmanDCDecoders[index] = decoder;
        }
    }

    public void createComponent(byte componentID, byte horizontalSamplingFactor, byte verticalSamplingFactor) {
        ScanComponent comp = new ScanComponent(this, componentID, horizontalSamplingFactor, verticalSamplingFactor);
        // Components take slots in frame order; an identifier is any byte value, not an index.
        int index = 0;
        while (_scanComponents[index] != null) index++;
        _scanComponents[index] = comp;
    }

    /**
     * Finds the component by scanning slots from 0 for a matching ID, so the ID must already have
     * been added with createComponent. Otherwise the scan reaches an empty slot or the array end
     * and throws.
     */
    public void setComponentDecoders(byte componentID, byte dcDecoderIndex, byte acDecoderIndex) {
        int componentIndex = 0;
        while (_scanComponents[componentIndex].getComponentID() != componentID) componentIndex++;
        ScanComponent scanComponent = _scanComponents[componentIndex];
        scanComponent.setDCDecoder(_huffmanDCDecoders[dcDecoderIndex]);
        scanComponent.setACDecoder(_huffmanACDecoders[acDecoderIndex]);
    }

    /**
     * Components, width and height must be set first. initialiseScan divides by the largest
     * sampling factor, so with no components that divisor is 0 and an ArithmeticException follows.
     */
    public void read(InputStream inStream) throws JpegProcessingException {
        initialiseScan();

        JpegBitBuffer bitBuffer = new JpegBitBuffer(inStream);
        // The countdown reaches 0 after each _restartInterval MCUs. With an interval of 4,
        // restarts happen before the fifth, ninth and later groups of four MCUs, never before the
        // first.
        int mcusToRestart = _restartInterval;
        for (int mcuY = 0; mcuY < _mcuRows; ++mcuY) {
            for (int mcuX = 0; mcuX < _mcuColumns; ++mcuX) {
                if (mcusToRestart == 0) {
                    restartDecoder(inStream);
                    // A fresh bit buffer over the same stream starts the next interval with no
                    // bits carried over from the previous one.
                    bitBuffer = new JpegBitBuffer(inStream);
                    mcusToRestart = _restartInterval;
                }

                decodeMCU(mcuX, mcuY, bitBuffer);

                mcusToRestart--;
            }
        }
    }

    /**
     * Resets the DC predictor of every component, so the first block after the marker is decoded
     * from a predictor of 0. An IOException is wrapped in JpegProcessingException.
     */
    private void restartDecoder(InputStream inStream) throws JpegProcessingException {
        LOG.debug("Processing Restart marker");
        try {
            // Skip the two bytes of the restart marker.
            inStream.read();
            inStream.read();
            for (int c = 0; c < MAX_COMPONENTS; ++c) {
                ScanComponent scanComponent = _scanComponents[c];
                if (scanComponent != null) {
                    scanComponent.restartDecoder();
                }
            }
        } catch (IOException e) {
            throw new JpegProcessingException(e);
        }
    }

    private void decodeMCU(int mcuX, int mcuY, JpegBitBuffer bitBuffer) throws JpegProcessingException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Reading MCU x=" + mcuX + " y=" + mcuY);
        }

        // Components decode in slot order, which is the order of the createComponent calls. Each
        // one reads horizontal factor times vertical factor blocks from the shared bit buffer.
        for (int c = 0; c < MAX_COMPONENTS; ++c) {
            ScanComponent scanComponent = _scanComponents[c];
            if (scanComponent != null) {
                scanComponent.readMCU(mcuX, mcuY, bitBuffer);
            }
        }
    }

    private void initialiseScan() {
        _maxHorizontalSamplingFactor = 0;
        _maxVerticalSamplingFactor = 0;

        for (int i = 0; i < MAX_COMPONENTS; ++i) {
            ScanComponent scanComponent = _scanComponents[i];
            if (scanComponent != null) {
                _maxHorizontalSamplingFactor = Math.max(_maxHorizontalSamplingFactor, scanComponent.getHorizontalSamplingFactor());
                _maxVerticalSamplingFactor = Math.max(_maxVerticalSamplingFactor, scanComponent.getVerticalSamplingFactor());
            }
        }

        // MCU counts round up twice: first to samples at the largest factor, then to 8-pixel
        // blocks. For example, height 100 with a largest vertical factor of 2 gives divCeil(100,
        // 2) = 50, then divCeil(50, 8) = 7 MCU rows.
        _mcuRows = divCeil(divCeil(_height, _maxVerticalSamplingFactor), 8);
        _mcuColumns = divCeil(divCeil(_width, _maxHorizontalSamplingFactor), 8);

        LOG.debug("mcuRows=" + _mcuRows + " mcuColumns=" + _mcuColumns);

        // Components size their coefficient grids from the MCU counts, so this step must follow
        // the counts above.
        for (int c = 0; c < MAX_COMPONENTS; ++c) {
            ScanComponent scanComponent = _scanComponents[c];
            if (scanComponent != null) {
                scanComponent.initialiseScan(_mcuColumns, _mcuRows);
            }
        }
    }

    /**
     * Integer division rounded up for non-negative inputs. 50 / 8 is 6 with remainder 2, so the
     * result becomes 7, while 48 / 8 stays 6.
     */
    private int divCeil(int dividend, int divisor) {
        int result = dividend / divisor;
        if (dividend % divisor != 0) {
            result++;
        }
        return result;
    }

    public void setHeight(int frameHeight) {
        _height = frameHeight;
    }

    public void setWidth(int frameWidth) {
        _width = frameWidth;
    }

    /**
     * Must run after read, which fills the MCU counts and the components' coefficient grids used
     * here.
     */
    public void writeTransform(JpegTransform transform, OutputStream outStream) throws JpegProcessingException {
        JpegBitOutput bitOutput = new JpegBitOutput(outStream);
        initialiseTransform(transform);

        // The output grid is the source MCU grid passed through the transform, so its width and
        // height can differ from getMCUColumns and getMCURows.
        JpegTransform.Coordinate transformedDimensions = transform.transform(getMCUColumns(), getMCURows());
        int mcuRows = transformedDimensions.getHeight();
        int mcuColumns = transformedDimensions.getWidth();
        int mcusToRestart = _restartInterval;
        int restarts = 0;

        for (int mcuY = 0; mcuY < mcuRows; ++mcuY) {
            for (int mcuX = 0; mcuX < mcuColumns; ++mcuX) {
                if (mcusToRestart == 0) {
                    // The marker bytes go straight to outStream and bypass bitOutput, so the
                    // pending bits are aligned to a byte first.
                    bitOutput.alignBytes();
                    restartEncoder(outStream, restarts++);
                    mcusToRestart = _restartInterval;
                }

                if (bitOutput.isDebugEnabled()) {
                    bitOutput.debug("Writing MCU x=" + mcuX + " y=" + mcuY);
                }

                for (int c = 0; c < MAX_COMPONENTS; ++c) {
                    ScanComponent scanComponent = _scanComponents[c];
                    if (scanComponent != null) {
                        scanComponent.writeMCU(mcuX, mcuY, bitOutput);
                    }
                }

                mcusToRestart--;
            }
        }

        // Aligns the last partial byte once the final MCU is written.
        bitOutput.alignBytes();
    }

    private void restartEncoder(OutputStream outStream, int restarts) throws JpegProcessingException {
        try {
            // RSTn marker, n cycling through 0..7
            outStream.write(0xff);
            // For example, the tenth restart (restarts = 9) writes 0xd1.
            outStream.write(0xd0 + restarts % 8);
            for (int c = 0; c < MAX_COMPONENTS; ++c) {
                ScanComponent scanComponent = _scanComponents[c];
                if (scanComponent != null) {
                    scanComponent.restartEncoder();
                }
            }
        } catch (IOException e) {
            throw new JpegProcessingException(e);
        }
    }

    private void writeRestartMarker(OutputStream outStream) {
    }

    /**
     * Each component takes the transform and derives its output sampling factors and grid size
     * from it, which needs the grids built by read.
     */
    private void initialiseTransform(JpegTransform transform) {
        for (int c = 0; c < MAX_COMPONENTS; ++c) {
            ScanComponent scanComponent = _scanComponents[c];
            if (scanComponent != null) {
                scanComponent.initialiseTransform(transform);
            }
        }
    }

    public int getMCURows() {
        return _mcuRows;
    }

    public int getMCUColumns() {
        return _mcuColumns;
    }

    public void setRestartInterval(int restartInterval) {
        _restartInterval = restartInterval;
    }
}
