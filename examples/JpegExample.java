/*
 * Reads a JPEG named on the command line, prints each tag of each top-level directory, then writes
 * the image to a second file. An optional third argument picks clockwise or anticlockwise turning.
 * That choice decides both how the file is read and which writer registry JpegWriter gets. The
 * same Metadata object feeds the printing loop and the writer, so the read must come before both.
 */
import au.com.quanedor.jim.io.jpeg.JpegReader;
import au.com.quanedor.jim.io.jpeg.JpegWriter;
import au.com.quanedor.jim.io.jpeg.write.DefaultDirectoryWriterRegistry;
import au.com.quanedor.jim.io.jpeg.write.JpegDirectoryWriterRegistry;
import au.com.quanedor.jim.io.jpeg.write.RotateAntiClockwiseDirectoryWriterRegistry;
import au.com.quanedor.jim.io.jpeg.write.RotateClockwiseDirectoryWriterRegistry;
import au.com.quanedor.jim.io.metadata.Directory;
import au.com.quanedor.jim.io.metadata.Metadata;

import java.io.File;
import java.util.Iterator;

/**
 * Prints every tag of every directory of IN.jpg, then writes OUT.jpg: turned clockwise (cw) or
 * anticlockwise (acw) without loss when asked, else rewritten as it is.
 */
public class JpegExample {

    public static void main(String[] args) throws Exception {
        // A missing third argument becomes the empty string, so the checks below can compare
        // strings without a null test.
        String turn = args.length > 2 ? args[2] : "";
        // Accepts two or three arguments, and a third one only when it is cw or acw; anything else
        // ends with exit status 2.
        if (args.length < 2 || args.length > 3 || !(turn.equals("") || turn.equals("cw") || turn.equals("acw"))) {
            System.err.println("usage: JpegExample IN.jpg OUT.jpg [cw|acw]");
            System.exit(2);
        }
        JpegReader reader = new JpegReader();
        File in = new File(args[0]);
        Metadata metadata;
        JpegDirectoryWriterRegistry registry;
        if (turn.equals("")) {
            metadata = reader.readImage(in);
            registry = new DefaultDirectoryWriterRegistry();
        } else {
            // Each turning case reads with readTransformableImage instead of readImage and pairs
            // it with the matching rotating registry.
            metadata = reader.readTransformableImage(in);
            // The cast gives the conditional expression the registry interface type that both
            // branches share.
            registry = turn.equals("cw") ? (JpegDirectoryWriterRegistry) new RotateClockwiseDirectoryWriterRegistry()
                    : new RotateAntiClockwiseDirectoryWriterRegistry();
        }

        Iterator directories = metadata.getDirectoryIterator();
        while (directories.hasNext()) {
            // The iterators are raw, so each element is cast to Directory, and each tag prints
            // through its toString.
            Iterator tags = ((Directory) directories.next()).getTagIterator();
            while (tags.hasNext()) {
                System.out.println(tags.next());
            }
        }

        new JpegWriter(registry).writeImage(metadata, new File(args[1]));
    }
}
