package au.com.quanedor.jim.util;

import java.io.Serializable;

/**
 * A numerator and denominator pair, kept exactly as a TIFF rational stores them.
 */
public class Rational implements Serializable {
    private final int _numerator;
    private final int _denominator;

    public Rational(int numerator, int denominator) {
        _numerator = numerator;
        _denominator = denominator;
    }

    public int getNumerator() {
        return _numerator;
    }

    public int getDenominator() {
        return _denominator;
    }

    /**
     * Returns the rational as text in the form <code>n/d</code>.
     */
    public String toString() {
        return _numerator + "/" + _denominator;
    }
}
