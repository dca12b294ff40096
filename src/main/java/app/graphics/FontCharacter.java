/*
 * Glyph data for one character in a given font family and style, together with its shapes and
 * size; the hash covers the character, the style and the family.
 */
package app.graphics;

import java.util.ArrayList;

public final class FontCharacter {
    public final char character;
    public final String fontFamily;
    public final ArrayList shapes;
    public final double size;
    public final String style;

    public FontCharacter(final ArrayList shapes, final char character, final double size, final String fontFamily, final String style) {
        this.shapes = shapes;
        this.character = character;
        this.size = size;
        this.fontFamily = fontFamily;
        this.style = style;
    }

    public static int computeHash(final char c, final String str, final String fontFamily) {
        // For example, 'A' (65) with style hash s and family hash f gives (2015 + s)*31 + f; a
        // null style or family throws NullPointerException.
        final int hash = (c * 31 + str.hashCode()) * 31;
        return fontFamily.hashCode() + hash;
    }

    @Override
    public final int hashCode() {
        return computeHash(this.character, this.style, this.fontFamily);
    }
}
