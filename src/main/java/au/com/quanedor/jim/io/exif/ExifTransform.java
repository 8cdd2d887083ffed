/*
 * Describes how an orientation change affects Exif data: whether x and y swap and how the embedded
 * thumbnail image is redrawn. NO_TRANSFORM leaves everything as is and returns the same image
 * object. The two rotations share RotateTransform, which builds a destination with width and
 * height exchanged and lets each subclass supply only the affine mapping. Writers such as the
 * interop writer query isXYTransposed to decide whether dimension tags swap.
 */
package au.com.quanedor.jim.io.exif;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public interface ExifTransform
{
    public static final ExifTransform NO_TRANSFORM = new NoTransform();
    public static final ExifTransform ROTATE_CLOCKWISE = new RotateClockwise();
    public static final ExifTransform ROTATE_ANTI_CLOCKWISE = new RotateAntiClockwise();

    boolean isXYTransposed();
    boolean isThumbnailTransformRequired();
    BufferedImage transformThumbnail(BufferedImage originalImage);


    static final class NoTransform implements ExifTransform
    {
        private NoTransform()
        {
            
        }

        public boolean isXYTransposed()
        {
            return false;
        }

        public boolean isThumbnailTransformRequired()
        {
            return false;
        }

        public BufferedImage transformThumbnail(BufferedImage originalImage)
        {
            return originalImage;
        }
    }

    static abstract class RotateTransform implements ExifTransform
    {
        public boolean isXYTransposed()
        {
            return true;
        }

        public boolean isThumbnailTransformRequired()
        {
            return true;
        }

        public BufferedImage transformThumbnail(BufferedImage originalImage)
        {
            AffineTransform at = new AffineTransform();
            makeTransform(at, originalImage);
            // A quarter turn sends each source pixel onto exactly one destination pixel, so
            // nearest-neighbour sampling copies pixels without blending.
            AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            // The destination swaps the source dimensions and keeps its image type.
            BufferedImage destImage = new BufferedImage(originalImage.getHeight(), originalImage.getWidth(), originalImage.getType());
            return op.filter(originalImage, destImage);
        }

        protected abstract void makeTransform(AffineTransform at, BufferedImage originalImage);
    }

    static final class RotateClockwise extends RotateTransform
    {
        private RotateClockwise()
        {

        }

        protected void makeTransform(AffineTransform at, BufferedImage originalImage)
        {
            // Translate applies first, then rotate, mapping (x, y) to (h - y, x); with a 160x120
            // source, the top-left (0, 0) lands at (120, 0), the top-right of the 120x160 result.
            at.rotate(Math.toRadians(90));
            at.translate(0, -originalImage.getHeight());
        }
    }

    static final class RotateAntiClockwise extends RotateTransform
    {
        private RotateAntiClockwise()
        {

        }

        protected void makeTransform(AffineTransform at, BufferedImage originalImage)
        {
            // The combined mapping sends (x, y) to (y, w - x); with a 160x120 source, the top-left
            // (0, 0) lands at (0, 160), the bottom-left of the 120x160 result.
            at.rotate(Math.toRadians(-90));
            at.translate(-originalImage.getWidth(), 0);
        }

    }

}
