/*
 * Tests whether text contains any code point outside a fixed set of inclusive numeric ranges.
 * hasNonSymbolChars walks the text one code point at a time and asks isSymbolCodePoint about each
 * one.
 */
package app.util;

public final class SymbolCharUtils {
    /**
     * Null and empty text return false; the first code point outside the ranges returns true, e.g.
     * in "a" the value 97 is below 128, so the result is true.
     */
    public static boolean hasNonSymbolChars(CharSequence str) {
        if (str == null) {
            return false;
        }
        String text = str.toString();
        int length = text.length();
        for (int i = 0; i < length; i += Character.charCount(Character.codePointAt(text, i))) {
            // The index advances one code point at a time, so a surrogate pair counts once.
            if (!isSymbolCodePoint(Character.codePointAt(text.toCharArray(), i))) {
                return true;
            }
        }
        return false;
    }

    // Symbol, punctuation, private-use and emoji blocks.
    public static boolean isSymbolCodePoint(int codepoint) {
        // Every range is inclusive at both ends, and nothing below 128 matches, so ASCII letters,
        // digits and punctuation all count as non-symbol, while 233 falls in 128 to 687 and
        // matches.
        return (128 <= codepoint && 687 >= codepoint) || (768 <= codepoint && 1023 >= codepoint) || ((1536 <= codepoint && 1791 >= codepoint) || ((3072 <= codepoint && 3199 >= codepoint) || ((7616 <= codepoint && 7679 >= codepoint) || ((7680 <= codepoint && 7935 >= codepoint) || ((8192 <= codepoint && 8351 >= codepoint) || ((8400 <= codepoint && 8527 >= codepoint) || ((8592 <= codepoint && 9215 >= codepoint) || ((9312 <= codepoint && 9727 >= codepoint) || ((9728 <= codepoint && 10223 >= codepoint) || ((10496 <= codepoint && 10751 >= codepoint) || ((11008 <= codepoint && 11263 >= codepoint) || ((11360 <= codepoint && 11391 >= codepoint) || ((11776 <= codepoint && 11903 >= codepoint) || ((42128 <= codepoint && 42191 >= codepoint) || ((57344 <= codepoint && 63743 >= codepoint) || ((65024 <= codepoint && 65039 >= codepoint) || ((65072 <= codepoint && 65103 >= codepoint) || ((126976 <= codepoint && 127023 >= codepoint) || ((127136 <= codepoint && 127231 >= codepoint) || ((127232 <= codepoint && 128591 >= codepoint) || ((128640 <= codepoint && 128767 >= codepoint) || ((129296 <= codepoint && 129387 >= codepoint) || (129408 <= codepoint && 129504 >= codepoint)))))))))))))))))))))));
    }
}
