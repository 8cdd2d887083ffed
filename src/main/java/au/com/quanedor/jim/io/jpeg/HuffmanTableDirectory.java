package au.com.quanedor.jim.io.jpeg;

/**
 * One Huffman table of a DHT segment. The first table of a segment has no parent; each later one
 * has the table before it as parent, so that only the first writes the segment.
 */
public class HuffmanTableDirectory extends RawJpegSegmentDirectory
{
    private final boolean _isACTable;
    private final byte _tableID;
    private final byte[][] _huffmanValues;

    /**
     * @param previous the table before this one in the segment, or null for the first
     * @param huffmanValues the symbols for each code length from 1 to 16
     */
    public HuffmanTableDirectory(HuffmanTableDirectory previous, boolean isACTable, byte tableID, byte[][] huffmanValues, JpegSegment segment)
    {
        super(previous, segment);
        _isACTable = isACTable;
        _tableID = tableID;
        _huffmanValues = huffmanValues;
    }

    public String getName()
    {
        return "Jpeg Huffman Table";
    }

    public boolean isACTable()
    {
        return _isACTable;
    }

    public byte getTableID()
    {
        return _tableID;
    }

    public byte[][] getHuffmanValues()
    {
        return _huffmanValues;
    }
}
