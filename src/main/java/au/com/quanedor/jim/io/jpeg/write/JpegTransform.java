/*
 * Describes a geometric change applied while rewriting a JPEG. It covers how dimensions and
 * positions map, how a zig-zag coefficient index moves, how each DCT block is rebuilt, and which
 * ExifTransform keeps the Exif data consistent. NoTransform returns every input unchanged.
 * RotateClockwise and RotateAntiClockwise share Rotate90, which swaps width and height and
 * rebuilds each block into an 8 by 8 matrix, leaving the sign rule for each coefficient to the
 * subclass. The three concrete classes have private constructors, so the three constants are their
 * only instances.
 */
package au.com.quanedor.jim.io.jpeg.write;

import au.com.quanedor.jim.io.exif.ExifTransform;
import au.com.quanedor.jim.io.jpeg.DCTBlock;
import au.com.quanedor.jim.io.jpeg.MatrixEncodedDCTBlock;
import au.com.quanedor.jim.io.jpeg.ScanComponent;

public interface JpegTransform
{
    public final static JpegTransform NO_TRANSFORM = new NoTransform();
    public final static JpegTransform ROTATE_CLOCKWISE = new RotateClockwise();
    public final static JpegTransform ROTATE_ANTI_CLOCKWISE = new RotateAntiClockwise();

    public Coordinate transform(int width, int height);
    public Coordinate reverseTransform(int x, int y, int width, int height);
    public int transformZZIndex(int index);
    public DCTBlock transformBlock(ScanComponent component, DCTBlock block);
    public ExifTransform getExifTransform();

    /**
     * Carries a width and height and, where one is given, an x and y position.
     */
    public static final class Coordinate
    {
        private int _x;
        private int _y;
        private int _width;
        private int _height;

        public Coordinate(int x, int y, int width, int height)
        {
            _x = x;
            _y = y;
            _width = width;
            _height = height;
        }

        /**
         * The two-argument form sets x and y to -1 when only dimensions are returned.
         */
        public Coordinate(int width, int height)
        {
            this(-1, -1, width, height);
        }

        public int getWidth()
        {
            return _width;
        }

        public int getHeight()
        {
            return _height;
        }

        public int getX()
        {
            return _x;
        }

        public int getY()
        {
            return _y;
        }
    }

    public static final class NoTransform implements JpegTransform
    {
        private NoTransform() { }

        public Coordinate transform(int width, int height)
        {
            return new Coordinate(width, height);
        }

        public JpegTransform.Coordinate reverseTransform(int x, int y, int width, int height)
        {
            return new JpegTransform.Coordinate(x, y, width, height);
        }

        public DCTBlock transformBlock(ScanComponent component, DCTBlock sampleBlock)
        {
            return sampleBlock;
        }

        public int transformZZIndex(int index)
        {
            return index;
        }

        public ExifTransform getExifTransform()
        {
            return ExifTransform.NO_TRANSFORM;
        }
    }

    public static final class RotateClockwise extends Rotate90
    {
        private RotateClockwise() { }

        /**
         * Maps a position back through a clockwise rotation and swaps the dimensions; with width
         * 16 and height 8, x 0 and y 3 give x 3 and y 15, with width 8 and height 16.
         */
        public JpegTransform.Coordinate reverseTransform(int x, int y, int width, int height)
        {
            return new JpegTransform.Coordinate(y, width - 1 - x, height, width);
        }

        protected void transformCoefficient(int x, int y, int v, int[][] values)
        {
            // Each coefficient goes to values[y][x], with its sign flipped on odd rows y.
            values[y][x] = ((y & 1) == 0) ? v : -v;
        }

        public ExifTransform getExifTransform()
        {
            return ExifTransform.ROTATE_CLOCKWISE;
        }
    }

    public static final class RotateAntiClockwise extends Rotate90
    {
        private RotateAntiClockwise() { }

        public Coordinate reverseTransform(int x, int y, int width, int height)
        {
            // With width 16 and height 8, x 0 and y 3 give x 4 (8 - 1 - 3) and y 0, with width 8
            // and height 16.
            return new Coordinate(height - 1 - y, x, height, width);
        }

        protected void transformCoefficient(int x, int y, int v, int[][] values)
        {
            // Here the sign is flipped on odd columns x rather than odd rows.
            values[y][x] = ((x & 1) == 0) ? v : -v;
        }

        public ExifTransform getExifTransform()
        {
            return ExifTransform.ROTATE_ANTI_CLOCKWISE;
        }
    }

    public abstract static class Rotate90 implements JpegTransform
    {
        public Coordinate transform(int width, int height)
        {
            // Swaps the dimensions, so 640 by 480 becomes 480 by 640, and leaves x and y at -1.
            return new Coordinate(height, width);
        }

        public int transformZZIndex(int index)
        {
            // Turns the index into its column and row through ZIG_ZAG_X and ZIG_ZAG_Y, then looks
            // those up in ZIG_ZAG_ORDER to get a zig-zag index again.
            // QuantisationTableSegmentWriter uses this to reorder table entries.
            return DCTBlock.ZIG_ZAG_ORDER[DCTBlock.ZIG_ZAG_Y[index]][DCTBlock.ZIG_ZAG_X[index]];
        }

        public DCTBlock transformBlock(ScanComponent component, DCTBlock dctSamples)
        {
            // Every block is rebuilt from a zeroed matrix. The DC coefficient goes to m[0][0], and
            // each stored non-zero value is placed through transformCoefficient at the position
            // its zig-zag index gives; positions with no stored value stay zero.
            int[][] m = new int[8][8];
            m[0][0] = dctSamples.getDCCoefficient();

            short[] coefficients = dctSamples.getNonZeroValues();
            byte[] zzIndexes = dctSamples.getIndexes();

            for (int i = 0; i < zzIndexes.length; i++) 
            {
                int v = coefficients[i];

                int x = DCTBlock.ZIG_ZAG_X[zzIndexes[i]];
                int y = DCTBlock.ZIG_ZAG_Y[zzIndexes[i]];

                transformCoefficient(x, y, v, m);
            }

            return new MatrixEncodedDCTBlock(m, 63);
        }

        /**
         * Subclasses write v, possibly negated, into m at the cell for column x and row y.
         */
        protected abstract void transformCoefficient(int x, int y, int v, int[][] m);
    }
}
