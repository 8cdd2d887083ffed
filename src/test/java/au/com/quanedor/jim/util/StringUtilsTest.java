/*
 * Checks that StringUtils.isBlank counts null, empty and whitespace-only strings as blank, but not
 * text padded with whitespace.
 */
package au.com.quanedor.jim.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

    @Test
    public void treatsNullEmptyAndWhiteSpaceAsBlank() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(""));
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertFalse(StringUtils.isBlank(" a "));
    }
}
