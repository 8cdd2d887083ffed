package au.com.quanedor.jim.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Checks whether a string is null, empty, or only whitespace
     */
    public static boolean isBlank(String string) {
        // trim removes all characters up to a space, so tabs and newlines also count as blank.
        return (string == null) || ("".equals(string.trim()));
    }
}
