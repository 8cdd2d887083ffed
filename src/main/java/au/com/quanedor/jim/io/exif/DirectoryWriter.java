package au.com.quanedor.jim.io.exif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A class that can write a directory
 *
 */
public interface DirectoryWriter {

    /**
     * @return the number of bytes the written directory tag and data will consist of
     */
    public int getDirectoryLength();
    
    /**
     * Write out the tag information and data.
     * 
     * @param output the output to write to.
     * @throws IOException if there is a problem with the output stream.
     */
    public void writeDirectory(OutputStream output) throws IOException;
    
    /**
     *
     * @return the component count that can be used for the entry in the parent directory
     *
     */
    public int getComponentCount();
}
