/*
 * tiffBlock lays out the Exif TIFF block with the Tiff builder. Tiff appends each IFD and its
 * overflow values at a moving end mark, and pointer entries are patched once their targets exist.
 * exifSegment prefixes the Exif header, and withSegment splices the result in after SOI of the
 * imageio JPEG, whose DQT and DHT segments mergeTables has already combined. picture, turned,
 * decode and meanDifference let tests compare pixels after a rewrite or turn.
 */
package au.com.quanedor.jim.io.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Builds the JPEGs the tests read: baseline JPEGs from javax.imageio (standard tables, whole MCUs)
 * with an Exif APP1 that has IFD0, Exif, GPS and interoperability IFDs, a Minolta makernote and a
 * JPEG thumbnail. Also turns and compares decoded pictures.
 */
public final class TestJpegs {
    /**
     * With the 2x1 luminance sampling set in jpeg, the MCU is 16x8, so 64x32 is 4 by 4 = 16 whole
     * MCUs. At 3 MCUs per restart, the last interval holds one MCU.
     */
    public static final int WIDTH = 64;
    public static final int HEIGHT = 32;

    private TestJpegs() {
    }

    /**
     * A picture that looks different after any turn or mirror.
     */
    public static BufferedImage picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | (x < width / 4 && y < height / 2 ? 255 : 0));
        return image;
    }

    public static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * The picture as a camera writes it: luminance sampled 2x1, a restart every 3 MCUs, and one
     * DQT and one DHT segment holding all the tables.
     */
    public static byte[] jpeg() throws IOException {
        BufferedImage image = picture(WIDTH, HEIGHT);
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
        // The default image metadata is fetched as a native-format tree, edited, and set back so
        // the writer encodes with it.
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        String format = "javax_imageio_jpeg_image_1.0";
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
        ((IIOMetadataNode) root.getElementsByTagName("componentSpec").item(0)).setAttribute("VsamplingFactor", "1");
        IIOMetadataNode restartInterval = new IIOMetadataNode("dri");
        restartInterval.setAttribute("interval", "3");
        Node markers = root.getElementsByTagName("markerSequence").item(0);
        markers.insertBefore(restartInterval, markers.getFirstChild());
        metadata.setFromTree(format, root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream imageOut = ImageIO.createImageOutputStream(out);
        writer.setOutput(imageOut);
        writer.write(new IIOImage(image, null, metadata));
        imageOut.close();
        return mergeTables(out.toByteArray());
    }

    /**
     * Joins the payloads of all DQT segments into the first one, and likewise for DHT.
     */
    private static byte[] mergeTables(byte[] jpeg) throws IOException {
        ByteArrayOutputStream quantisation = new ByteArrayOutputStream();
        ByteArrayOutputStream huffman = new ByteArrayOutputStream();
        // scan walks segment by segment from just after SOI and stops on SOS (FF DA). Each step
        // skips the two marker bytes plus the length field's value, so every segment before SOS
        // must carry a length field.
        int scan = 2;
        for (; (jpeg[scan + 1] & 0xFF) != 0xDA; scan += 2 + length(jpeg, scan)) {
            ByteArrayOutputStream tables = tables(jpeg[scan + 1], quantisation, huffman);
            if (tables != null)
                tables.write(jpeg, scan + 4, length(jpeg, scan) - 2);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        for (int at = 2; at < scan; at += 2 + length(jpeg, at)) {
            ByteArrayOutputStream tables = tables(jpeg[at + 1], quantisation, huffman);
            if (tables == null) {
                out.write(jpeg, at, 2 + length(jpeg, at));
            } else if (tables.size() > 0) {
                segment(out, jpeg[at + 1], tables.toByteArray());
                tables.reset();
            }
        }
        out.write(jpeg, scan, jpeg.length - scan);
        return out.toByteArray();
    }

    private static ByteArrayOutputStream tables(byte marker, ByteArrayOutputStream quantisation, ByteArrayOutputStream huffman) {
        return marker == (byte) 0xDB ? quantisation : marker == (byte) 0xC4 ? huffman : null;
    }

    private static int length(byte[] jpeg, int segment) {
        return ((jpeg[segment + 2] & 0xFF) << 8) + (jpeg[segment + 3] & 0xFF);
    }

    private static void segment(ByteArrayOutputStream out, int marker, byte[] payload) throws IOException {
        out.write(0xFF);
        out.write(marker);
        // The length counts its own two bytes and must fit in 16 bits; write keeps only the low 8
        // bits of its int, so these two calls give the high byte then the low byte.
        out.write((payload.length + 2) >> 8);
        out.write(payload.length + 2);
        out.write(payload);
    }

    /**
     * Writes the picture as a JPEG with the Exif block as an APP1 straight after SOI.
     */
    public static File exifJpeg(File file, boolean motorola) throws IOException {
        return write(file, withSegment(jpeg(), 0xE1, exifSegment(motorola)));
    }

    public static File write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Inserts a marker segment straight after SOI.
     */
    public static byte[] withSegment(byte[] jpeg, int marker, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        segment(out, marker, payload);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    public static byte[] exifSegment(boolean motorola) throws IOException {
        byte[] tiff = tiffBlock(motorola);
        // The 6-byte Exif header is Exif followed by two zero bytes, and those zeros come from the
        // new array.
        byte[] segment = new byte[tiff.length + 6];
        System.arraycopy("Exif".getBytes(), 0, segment, 0, 4);
        System.arraycopy(tiff, 0, segment, 6, tiff.length);
        return segment;
    }

    /**
     * The TIFF block of the Exif segment.
     */
    public static byte[] tiffBlock(boolean motorola) throws IOException {
        Tiff t = new Tiff(motorola);
        t.ifd(6);
        // Count 18 is the 17 characters plus the NUL that ascii adds. The rational pairs that
        // follow are 8 bytes each, so they land after the IFD.
        t.entry(271, 2, 18, t.ascii("Minolta Co., Ltd."));
        t.entry(282, 5, 1, t.longs(new int[]{72, 1}));
        t.entry(283, 5, 1, t.longs(new int[]{300, 1}));
        t.entry(305, 2, 9, t.ascii("jim test"));
        // Pointer entries get 0 now and are patched with put on the returned value field once the
        // target IFD is laid out.
        int exifPointer = t.entry(0x8769, 4, 1, t.longs(new int[]{0}));
        int gpsPointer = t.entry(0x8825, 4, 1, t.longs(new int[]{0}));
        // After six entries, _entry points at IFD0's next-IFD field, which is later set to the
        // thumbnail IFD.
        int nextIfd = t._entry;

        t.put(exifPointer, 4, t.ifd(5));
        // The makernote entry starts with count 0 and no value. Its count, at value field - 4, and
        // its offset are patched once the makernote IFD is written.
        int makernote = t.entry(37500, 7, 0, new byte[0]);
        t.entry(37510, 7, 13, "ASCII\0\0\0hello".getBytes());
        t.entry(40962, 3, 1, t.shorts(new int[]{WIDTH}));
        t.entry(40963, 3, 1, t.shorts(new int[]{HEIGHT}));
        int interopPointer = t.entry(40965, 4, 1, t.longs(new int[]{0}));

        t.put(interopPointer, 4, t.ifd(3));
        t.entry(1, 2, 4, t.ascii("R98"));
        t.entry(4097, 3, 1, t.shorts(new int[]{WIDTH}));
        t.entry(4098, 3, 1, t.shorts(new int[]{HEIGHT}));

        // Minolta makernote: an IFD whose offsets count from the TIFF header
        int makernoteStart = t.ifd(4);
        t.entry(0, 7, 4, "MLT0".getBytes());
        t.entry(1, 7, 12, new Tiff(true).longs(new int[]{11, 22, 33})); // settings are always Motorola
        t.entry(0x101, 4, 1, t.longs(new int[]{1}));
        t.entry(0x102, 4, 1, t.longs(new int[]{2}));
        // This must run before the next ifd call moves _end, so that the count covers the
        // makernote IFD plus its overflow values.
        t.put(makernote - 4, 4, t._end - makernoteStart);
        t.put(makernote, 4, makernoteStart);

        t.put(gpsPointer, 4, t.ifd(3));
        t.entry(0, 1, 4, new byte[]{2, 2, 0, 0});
        t.entry(1, 2, 2, t.ascii("S"));
        t.entry(2, 5, 3, t.longs(new int[]{33, 1, 52, 1, 1234, 100}));

        byte[] thumbnail = encode(picture(32, 16));
        t.put(nextIfd, 4, t.ifd(3));
        t.entry(259, 3, 1, t.shorts(new int[]{6}));
        // Both values fit in 4 bytes and stay in their entries, so _end still marks where copy
        // will put the thumbnail.
        t.entry(513, 4, 1, t.longs(new int[]{t._end}));
        t.entry(514, 4, 1, t.longs(new int[]{thumbnail.length}));
        t._end = t.copy(thumbnail, t._end);
        return t.bytes();
    }

    /**
     * Lays out IFDs one after another, each followed by the values too long for its entries.
     */
    public static final class Tiff {
        private final boolean _motorola;
        /**
         * Fixed at 4096 bytes, so every block built, the generated thumbnail included, must fit.
         */
        private final byte[] _data = new byte[4096];
        /**
         * Next free byte; the header takes bytes 0 to 7, and its first-IFD offset of 8 holds only
         * if the first ifd call comes before anything else is appended.
         */
        private int _end = 8;
        /**
         * Slot for the next 12-byte entry of the IFD last started.
         */
        private int _entry;

        public Tiff(boolean motorola) {
            _motorola = motorola;
            _data[0] = _data[1] = (byte) (motorola ? 'M' : 'I');
            put(2, 2, 42);
            put(4, 4, 8);
        }

        /**
         * Writes the entry count and reserves 2 + 12 * count + 4 bytes, leaving the next-IFD
         * offset 0 unless patched. For example, ifd(6) at 8 puts the entries at 10 and moves _end
         * to 86. Calls to entry must then not exceed count.
         */
        public int ifd(int count) {
            int start = _end;
            put(start, 2, count);
            _entry = start + 2;
            _end = start + 2 + 12 * count + 4;
            return start;
        }

        /**
         * Adds an entry and returns the position of its value field.
         */
        public int entry(int tag, int type, int count, byte[] value) {
            int at = _entry;
            _entry += 12;
            put(at, 2, tag);
            put(at + 2, 2, type);
            put(at + 4, 4, count);
            // Values of up to 4 bytes sit left-justified in the value field; longer ones are
            // appended at _end, and the field holds their offset.
            if (value.length > 4) {
                put(at + 8, 4, _end);
                _end = copy(value, _end);
            } else {
                copy(value, at + 8);
            }
            return at + 8;
        }

        public void put(int at, int size, int value) {
            put(_data, _motorola, at, size, value);
        }

        static void put(byte[] data, boolean motorola, int at, int size, int value) {
            for (int i = 0; i < size; i++)
                data[at + (motorola ? i : size - 1 - i)] = (byte) (value >> (8 * (size - 1 - i)));
        }

        public byte[] bytes() {
            return Arrays.copyOf(_data, _end);
        }

        int copy(byte[] value, int at) {
            System.arraycopy(value, 0, _data, at, value.length);
            return at + value.length;
        }

        public byte[] ascii(String text) {
            return (text + "\0").getBytes();
        }

        public byte[] shorts(int[] values) {
            return values(values, 2);
        }

        public byte[] longs(int[] values) {
            return values(values, 4);
        }

        private byte[] values(int[] values, int size) {
            byte[] data = new byte[values.length * size];
            for (int i = 0; i < values.length; i++)
                put(data, _motorola, i * size, size, values[i]);
            return data;
        }
    }

    public static BufferedImage decode(File file) throws IOException {
        return ImageIO.read(file);
    }

    /**
     * Turns a picture a quarter turn in pixel space.
     */
    public static BufferedImage turned(BufferedImage image, boolean clockwise) {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage result = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                result.setRGB(clockwise ? height - 1 - y : y, clockwise ? x : width - 1 - x, image.getRGB(x, y));
        return result;
    }

    /**
     * The mean difference of the colour channels of two pictures of the same size.
     */
    public static double meanDifference(BufferedImage expected, BufferedImage actual) {
        if (expected.getWidth() != actual.getWidth() || expected.getHeight() != actual.getHeight())
            return Double.MAX_VALUE;
        long sum = 0;
        for (int y = 0; y < expected.getHeight(); y++)
            for (int x = 0; x < expected.getWidth(); x++)
                for (int shift = 0; shift < 24; shift += 8)
                    sum += Math.abs((expected.getRGB(x, y) >> shift & 0xFF) - (actual.getRGB(x, y) >> shift & 0xFF));
        return (double) sum / (expected.getWidth() * expected.getHeight() * 3);
    }
}
