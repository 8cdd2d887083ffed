package au.com.quanedor.jim.io.exif;

import au.com.quanedor.jim.io.metadata.DefaultTagDescriptor;
import au.com.quanedor.jim.io.metadata.Directory;

/**
 * Describes the tags of an Exif directory by their plain values.
 */
public class ExifDescriptor extends DefaultTagDescriptor {

    public ExifDescriptor(Directory directory) {
        super(directory);
    }
}
