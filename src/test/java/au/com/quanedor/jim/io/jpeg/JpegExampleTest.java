/*
 * Compiles the example source with the platform compiler and loads it in a fresh class loader
 * whose parent is the test's. It runs main with standard output captured, then checks the printed
 * tags. It also checks that the written JPEG matches a pixel-space clockwise turn of the input.
 */
package au.com.quanedor.jim.io.jpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.apache.commons.logging.LogFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs examples/JpegExample.java as the README does: compiled against the library and
 * commons-logging, on a JPEG, asked to turn it clockwise.
 */
public class JpegExampleTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void printsTheTagsAndWritesATurnedCopy() throws Exception {
        File classes = _folder.newFolder("classes");
        String classPath = location(JpegReader.class) + File.pathSeparator + location(LogFactory.class);
        // The source path is relative, so the test must run from the project root; run returns 0
        // only when compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-classpath", classPath, "-d", classes.getPath(), "examples/JpegExample.java"));
        File in = TestJpegs.exifJpeg(_folder.newFile("in.jpg"), true);
        File out = new File(_folder.getRoot(), "out.jpg");

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{classes.toURI().toURL()}, getClass().getClassLoader());
            loader.loadClass("JpegExample").getMethod("main", new Class[]{String[].class})
                    .invoke(null, new Object[]{new String[]{in.getPath(), out.getPath(), "cw"}});
        } finally {
            // Restoring System.out in finally means a main that throws does not leave later output
            // captured.
            System.setOut(stdout);
        }

        assertTrue(printed.toString().contains("[Minolta Makernote] Image Quality - Fine"));
        // Allows a mean channel error below one level out of 255 between the turned input and the
        // written output.
        assertTrue(TestJpegs.meanDifference(TestJpegs.turned(TestJpegs.decode(in), true), TestJpegs.decode(out)) < 1);
    }

    private static String location(Class type) throws Exception {
        // Gives the directory or jar the class was loaded from, so the compiler sees the same
        // library and commons-logging the tests run with.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
