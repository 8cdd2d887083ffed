package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.MetadataException;
import au.com.quanedor.jim.util.Rational;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is concerned with the type of data that IFD tags hold.
 * Small groups of IFD tags are grouped into common formats, so that generic
 * methods can be used to process the tag data. This class is responsible for
 * converting IFD tag data between raw bytes and objects with a generic data
 * structure, according to the tag's format code.
 */
public class TiffTagFormat {
    /*
     * Byte order endianness. true is for big endian, false is for little
     * endian.
     */
    private boolean isMotorolaByteOrder;

    /* Enumeration of tag data types */
    public static final int FMT_DOUBLE = 12;
    public static final int FMT_SINGLE = 11;
    public static final int FMT_SRATIONAL = 10;
    public static final int FMT_SLONG = 9;
    public static final int FMT_SSHORT = 8;
    public static final int FMT_UNDEFINED = 7;
    public static final int FMT_SBYTE = 6;
    public static final int FMT_URATIONAL = 5;
    public static final int FMT_ULONG = 4;
    public static final int FMT_USHORT = 3;
    public static final int FMT_STRING = 2;
    public static final int FMT_BYTE = 1;

    private static final String BYTE = "BYTE";
    private static final String STRING = "STRING";
    private static final String USHORT = "USHORT";
    private static final String ULONG = "ULONG";
    private static final String URATIONAL = "URATIONAL";
    private static final String SBYTE = "SBYTE";
    private static final String UNDEFINED = "UNDEFINED";
    private static final String SSHORT = "SSHORT";
    private static final String SLONG = "SLONG";
    private static final String SRATIONAL = "SRATIONAL";
    private static final String SINGLE = "SINGLE";
    private static final String DOUBLE = "DOUBLE";

    private static final Class INT_ARRAY = int[].class;
    private static final Class BYTE_ARRAY = byte[].class;
    private static final Class RATIONAL_ARRAY = Rational[].class;

    // table decribing how many bytes do particular data formats from a
    // component from an IFD directory uses; note that unused types set
    // to 0
    private final static int[] BYTES_PER_FORMAT = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

    /**
     * The highest code that indexes the per-format size table. Valid codes run from 1 to 12.
     */
    public static final int MAX_FORMAT_CODE = 12;

    /**
     * Returns a descriptive name of the Tiff format code. Allows for easy
     * display and other a useful human readable form.
     *
     * @return A String describing the format type
     * @Exception MetadataException unknown format code
     */
    public static String getNameFromFormatCode(int formatCode)
            throws MetadataException {
        String formatName;
        switch (formatCode) {
            case FMT_BYTE:
                formatName = BYTE;
                break;
            case FMT_STRING:
                formatName = STRING;
                break;
            case FMT_USHORT:
                formatName = USHORT;
                break;
            case FMT_ULONG:
                formatName = ULONG;
                break;
            case FMT_URATIONAL:
                formatName = URATIONAL;
                break;
            case FMT_SBYTE:
                formatName = SBYTE;
                break;
            case FMT_UNDEFINED:
                formatName = UNDEFINED;
                break;
            case FMT_SSHORT:
                formatName = SSHORT;
                break;
            case FMT_SLONG:
                formatName = SLONG;
                break;
            case FMT_SRATIONAL:
                formatName = SRATIONAL;
                break;
            case FMT_SINGLE:
                formatName = SINGLE;
                break;
            case FMT_DOUBLE:
                formatName = DOUBLE;
                break;
            default:
                // This covers 0, negative codes and anything above MAX_FORMAT_CODE.
                throw new MetadataException("value '" + formatCode + "' does not represent a known data format.");
        }
        return formatName;
    }

    /**
     * Standard contructor, use to set the byte order to big endianness or
     * little endianness.
     *
     * @param isMotorolaByteCodeOrder true for Motorola (big endian), false for
     *             Intel (little endian) byte order
     */
    public TiffTagFormat(boolean isMotorolaByteCodeOrder) {
        // The byte order is fixed for this instance and applies to every read and write below.
        isMotorolaByteOrder = isMotorolaByteCodeOrder;
    }

    /**
     * Construct the tag data from raw bytes into the most suitable generic
     * format based on the format code.
     *
     * @param data The array of bytes to create the generic object with. This could
     *             be the entire input stream.
     * @param formatCode The tag format code, on of &quot;int-type&quot; FMT_BYTE,
     *             FMT_SLONG, FMT_STRING &c enumerated above.
     * @param componentCount The numbjer of data components this tag actually
     *             represents.
     * @return An object of a suitable generic type spanning the given number of
     *             bytes of datain the specified format (specified by formatCode).
     */
    public Object parse(byte[] data, int formatCode, int componentCount, int offset)
                       throws TiffTagProcessingException {
        int[] intData;
        byte[] byteData;
        int i;
        switch (formatCode) {
            // UNDEFINED is treated like BYTE and SBYTE: raw bytes with no interpretation.
            case FMT_UNDEFINED:
            case FMT_BYTE:
            case FMT_SBYTE:
                checkComponentRange(data, formatCode, componentCount, offset);
                // A single component comes back as a boxed Byte rather than a one-element array.
                // getComponentCount and writeValue accept both shapes.
                if (1 == componentCount) {
                    return new Byte(data[offset]);
                } else {
                    // Copies the slice, so the result does not share storage with data.
                    byteData = new byte[componentCount];
                    for (int c = 0; c < componentCount; c++)
                        byteData[c] = data[offset + c];
                    return byteData;
                }
            case FMT_STRING:
                // Strings are not range-checked here. readString stops at the end of data by
                // itself.
                return readString(data, offset, componentCount);
            case FMT_SSHORT:
            case FMT_USHORT:
                checkComponentRange(data, formatCode, componentCount, offset);
                // get16Bits returns 0..65535 for both formats; SSHORT values are then
                // sign-extended.
                if (1 == componentCount)
                    return new Integer(formatCode == FMT_SSHORT ? (short) get16Bits(data, offset) : get16Bits(data, offset));
                else {
                    intData = new int[componentCount];
                    for (i = 0; i < componentCount; i++) {
                        // Each short takes 2 bytes, so component 3 starts at offset + 6.
                        intData[i] = get16Bits(data, offset + i * 2);
                        if (formatCode == FMT_SSHORT) intData[i] = (short) intData[i];
                    }
                }
                return intData;
            case FMT_SLONG:
            case FMT_ULONG:
                checkComponentRange(data, formatCode, componentCount, offset);
                // Both long formats are returned as a Java int, so a ULONG of 2^31 or more comes
                // out negative.
                if (1 == componentCount)
                    return new Integer(get32Bits(data, offset));
                else {
                    intData = new int[componentCount];
                    for (i = 0; i < componentCount; i++) {
                        intData[i] = get32Bits(data, offset + i * 4);
                    }
                }
                return intData;
            case FMT_URATIONAL:
            case FMT_SRATIONAL:
                checkComponentRange(data, formatCode, componentCount, offset);
                if (1 == componentCount)
                    return getRational(data, offset);
                // Each rational takes 8 bytes. getRationals steps through them.
                return getRationals(data, componentCount, offset);
            default:
                // FMT_SINGLE and FMT_DOUBLE also land here, although getNameFromFormatCode names
                // them.
                throw new TiffTagProcessingException("unknown format code " + formatCode);
        }
    }

    private void checkComponentRange(byte[] data, int formatCode, int componentCount, int offset)
                                     throws TiffTagProcessingException {
        // Uses long so a huge count cannot wrap. For example, 0x40000000 rationals times 8 would
        // overflow an int. Three USHORTs at offset 10 need 6 bytes, so data.length must be at
        // least 16.
        long byteCount = (long) componentCount * getBytesPerFormat(formatCode);
        if (componentCount < 0 || offset < 0 || offset + byteCount > data.length)
            throw new TiffTagProcessingException("tag data of " + componentCount + " components at offset " +
                    offset + " exceeds data length " + data.length);
    }

    /**
     * <p>
     * Returns the number of bytes uses to reperesent some
     * <em>componentCount</em> of format code <em>formatCode</em>. Use
     * this to determine the number of bytes required to write in the desired
     * <em>formatCode</em> for the <em>componentCount</em> components of
     * the tag data.
     * </p>
     *
     * @param formatCode The format code that describes the format used to describe
     *             the data components.
     * @param componentCount The number of components described by formatCode
     *             that the tag data represents.
     * @return The number of bytes used to repressent
     *             <em>componentCount</em> of type <em>formatCode</em>.
     */
    public int getByteCount(int formatCode, int componentCount) {
        // For example, 3 URATIONAL components take 3 * 8 = 24 bytes.
        return componentCount * getBytesPerFormat(formatCode);
    }

    /**
     * <p>
     * Returns the actual <code>component</code> count reprepresented by the
     * formatted object <code>tagValue</code>. This value is not the number of
     * bytes of the tag data.
     * </p>
     *
     * @param tagValue The object contianing the data of the tag. The object should
     *             be constructed something like parse.
     * @return The number of components represented by the data within the
     *             <code>tagValue</code> object. Not the actual number of data bytes.
     */
    public int getComponentCount(Object tagValue) {
        int componentCount;

        // The value is matched by its exact runtime class. It must be one of the shapes parse
        // returns, or a String. Anything else throws RuntimeException, and a null tagValue fails
        // on getClass().
        if (tagValue.getClass().equals(Integer.class))
            componentCount = 1;
        else if (tagValue.getClass().equals(INT_ARRAY)) {
            int[] tagValues = (int[]) tagValue;
            componentCount = tagValues.length;
        } else if (tagValue.getClass().equals(Byte.class))
            /* Byte objects are treated as arrays of length 1 */
            componentCount = 1;
        else if (tagValue.getClass().equals(BYTE_ARRAY)) {
            byte[] tagValues = (byte[]) tagValue;
            componentCount = tagValues.length;
        } else if (tagValue.getClass().equals(Rational.class))
            componentCount = 1;
        else if (tagValue.getClass().equals(RATIONAL_ARRAY)) {
            Rational[] tagValues = (Rational[]) tagValue;
            componentCount = tagValues.length;
        } else if (tagValue.getClass().equals(String.class)) {
            /* Add one for the null termination character */
            String tagString = (String) tagValue;
            // For example, "abc" counts as 4 components, matching the 4 bytes writeString emits.
            componentCount = tagString.getBytes().length + 1;
        } else {
            throw new RuntimeException("Unknown tag object type" + tagValue.getClass());
        }
        return componentCount;
    }

    /**
     * The component count times the size of one component. For example, an int[2] written as
     * USHORT gives 2 * 2 = 4 bytes.
     */
    public int getFormattedSize(Object tagValue, int formatCode) {
        return getBytesPerFormat(formatCode) * getComponentCount(tagValue);
    }

    /**
     * Writes the tag value to the output stream in the format given by
     * formatCode.
     *
     * @param tagValue the object held to represent the tag in memory. This is the
     *             object that will be written into output-in the desired format.
     */
    public void writeValue(Object tagValue, int formatCode, OutputStream output)
                           throws IOException {

        // formatCode must suit the value's shape. An Integer or int[] needs a SHORT or LONG code,
        // and a Byte or byte[] needs BYTE, SBYTE or UNDEFINED. Otherwise writeInt or writeByte
        // throws RuntimeException part way through the output.
        if (tagValue.getClass().equals(Integer.class))
            writeInt(((Integer) tagValue).intValue(), formatCode, output);
        else if (tagValue.getClass().equals(INT_ARRAY)) {
            int[] tagValues = (int[]) tagValue;
            for (int i = 0; i < tagValues.length; i++)
                writeInt(tagValues[i], formatCode, output);
        } else if (tagValue.getClass().equals(Byte.class))
            /*
             * Byte objects are treated as arrays of length 1
             */
            writeByte(((Byte) tagValue).byteValue(), formatCode, output);
        else if (tagValue.getClass().equals(BYTE_ARRAY)) {
            byte[] tagValues = (byte[]) tagValue;
            for (int i = 0; i < tagValues.length; i++)
                writeByte(tagValues[i], formatCode, output);
        } else if (tagValue.getClass().equals(Rational.class))
            writeRational((Rational) tagValue, formatCode, output);
        else if (tagValue.getClass().equals(RATIONAL_ARRAY)) {
            Rational[] tagValues = (Rational[]) tagValue;
            for (int i = 0; i < tagValues.length; i++)
                writeRational(tagValues[i], formatCode, output);
        } else if (tagValue.getClass().equals(String.class)) {
            writeString((String) tagValue, formatCode, output);
        } else {
            throw new RuntimeException("Unknown tag object type" + tagValue.getClass());
        }
    }

    private void writeString(String tagString, int formatCode, OutputStream output)
                             throws IOException {

        // getBytes uses the platform default charset, as getComponentCount does when it counts the
        // bytes.
        output.write(tagString.getBytes());
        output.write(0); // write then null termination character
    }

    /**
     * Writes the numerator then the denominator as two 32-bit values, the same 8-byte layout
     * getRational reads.
     */
    private void writeRational(Rational rational, int formatCode, OutputStream output)
                               throws IOException {

        /* TODO check format code is correct for Rationals */
        write32bits(rational.getNumerator(), output);
        write32bits(rational.getDenominator(), output);
    }

    private void writeInt(int i, int formatCode, OutputStream output)
                          throws IOException {

        switch (formatCode) {
            case TiffTagFormat.FMT_SLONG:
            case TiffTagFormat.FMT_ULONG:
                write32bits(i, output);
                break;
            case TiffTagFormat.FMT_SSHORT:
            case TiffTagFormat.FMT_USHORT:
                // Only the low 16 bits are written, so 70000 (0x11170) is written as 0x1170.
                write16bits(i, output);
                break;
            default:
                throw new RuntimeException("Bad format code: " + formatCode + "for int " + i);
        }
    }

    private void writeByte(byte byteValue, int formatCode, OutputStream output)
                           throws IOException {

        switch (formatCode) {
            case FMT_SBYTE:
            case FMT_UNDEFINED:
            case FMT_BYTE:
                output.write(byteValue);
                break;
            default:
                throw new RuntimeException("Bad format code:" + formatCode + "for Byte" + byteValue);
        }
    }

    private Object getRationals(byte[] data, int componentCount, int offset) {
        Rational[] rationals = new Rational[componentCount];
        for (int c = 0; c < componentCount; c++) {
            // Each rational is two 4-byte ints, so component 2 starts at offset + 16.
            int relativeOffset = 8 * c;
            rationals[c] = getRational(data, offset + relativeOffset);
        }
        return rationals;
    }

    private Rational getRational(byte[] data, int offset) {
        // The numerator comes first and the denominator sits 4 bytes after it.
        return new Rational(get32Bits(data, offset), get32Bits(data, offset + 4));
    }

    /**
     * Internal method for extracing a string from the data. What is really
     * happening is that the data is interpreted as bytes and extract characters
     * from those bytes, up to a null byte, the end of the data or maxLength.
     *
     * @param maxLength the maximum length of the string
     */
    private String readString(byte[] data, int offset, int maxLength) {
        // Scans from offset until a zero byte, the end of data, or maxLength bytes, whichever
        // comes first. The zero byte is not included. For example, 'a','b',0 with maxLength 5
        // gives "ab".
        int start = offset;
        while (offset + (start - offset) < data.length && data[start] != 0 &&
               (start - offset) < maxLength) start++;
        // Decodes with the platform default charset.
        return new String(data, offset, start - offset);
    }

    public int getBytesPerFormat(int formatCode) {
        // The code indexes the table directly. Code 0 yields 0, and codes outside 0..12 throw
        // ArrayIndexOutOfBoundsException.
        return BYTES_PER_FORMAT[formatCode];
    }

    /**
     * <p>
     * Gets two bytes from the data at the specified <code>offset</code> and
     * returns them as an unsigned 16 bit value. The byte order is respected by
     * testing the value of <code>isMotorolaByteOrder</code>.
     * </p>
     *
     * @param offset offet into the data field
     * @param data the data to pull the bytes from
     * @return the 16 bit value rebuilt from a 2 byte sequence.
     * @throws ArrayIndexOutOfBoundsException when the offset lies outside the
     *             data array
     */
    public int get16Bits(byte[] data, int offset) {
        if (offset < 0 || offset >= data.length)
            throw new ArrayIndexOutOfBoundsException("attempt to read data outside of exif segment " + "(index " + offset + " where max index is " + (data.length - 1) + ")");

        // The masks strip the sign extension Java applies to byte values. Bytes 0x12 0x34 give
        // 0x1234 in Motorola order and 0x3412 in Intel order.
        if (isMotorolaByteOrder)
            // Motorola - MSB first
            return ((data[offset] << 8) & 0xFF00) | (data[offset + 1] & 0xFF);
        else
            // Intel ordering - LSB first
            return ((data[offset + 1] << 8) & 0xFF00) | (data[offset] & 0xFF);
    }

    /**
     * <p>
     * Gets four bytes from the data at the specified <code>offset</code> and
     * returns them as a 32 bit integer. The byte order is respected by testing
     * the value of <code>isMotorolaByteOrder</code>.
     * </p>
     *
     * @param offset offet into the data field
     * @param data the data to pull the bytes from
     * @return the 32 bit value to be rebuilt from a 4 byte sequence.
     * @throws ArrayIndexOutOfBoundsException when the offset lies outside the
     *             data array
     */
    public int get32Bits(byte[] data, int offset) {
        int getBits = 0;

        if (offset < 0 || offset >= data.length)
            throw new ArrayIndexOutOfBoundsException("attempt to read data outside of exif segment " +
                    "(index " + offset + " where max index is " + (data.length - 1) + ")");

        // Bytes 01 02 03 04 give 0x01020304 in Motorola order and 0x04030201 in Intel order. If
        // the top byte is 0x80 or more, the int is negative.
        if (isMotorolaByteOrder)
            // Motorola - MSB first
            getBits = ((data[offset] << 24) & 0xFF000000) | ((data[offset + 1] << 16) & 0x00FF0000) |
                      ((data[offset + 2] << 8) & 0x0000FF00) | (data[offset + 3] & 0x000000FF);
        else
            // Intel ordering - LSB first
            getBits = ((data[offset + 3] << 24) & 0xFF000000) | ((data[offset + 2] << 16) & 0x00FF0000) |
                      ((data[offset + 1] << 8) & 0x0000FF00) | (data[offset] & 0x000000FF);
        return getBits;
    }

    public void write16bits(int value, OutputStream output) throws IOException {
        // Only the low 16 bits of value are used. Higher bits are dropped.
        byte mostSigByte = (byte)((value & 0xFF00) >> 8);
        byte leastSigByte = (byte)(value & 0x00FF);
        if (isMotorolaByteOrder) {
            // write msb first
            output.write(mostSigByte);
            output.write(leastSigByte);
        } else {
            /* Intel ordering ordering - LSB first */
            output.write(leastSigByte);
            output.write(mostSigByte);
        }
    }

    public void write32bits(int value, OutputStream output) throws IOException {
        // The casts keep the low 8 bits of each shifted value, so the arithmetic shift for byte4
        // does no harm. 0x12345678 is written as 12 34 56 78 in Motorola order and 78 56 34 12 in
        // Intel order.
        byte byte1 = (byte)(value & 0xFF);
        byte byte2 = (byte)((value & 0xFF00) >> 8);
        byte byte3 = (byte)((value & 0xFF0000) >> 16);
        byte byte4 = (byte)((value & 0xFF000000) >> 24);
        if (isMotorolaByteOrder) {
            // write msb first
            output.write(byte4);
            output.write(byte3);
            output.write(byte2);
            output.write(byte1);
        } else {
            /* Intel ordering ordering - LSB first */
            output.write(byte1);
            output.write(byte2);
            output.write(byte3);
            output.write(byte4);
        }
    }

}
