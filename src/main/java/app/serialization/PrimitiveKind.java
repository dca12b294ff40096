/*
 * Three shared instances built with 13, extending f3.a_2 directly, not through an abstract class.
 */
package app.serialization;

public final class PrimitiveKind extends f3.a_2 {

    public static final PrimitiveKind
            FIRST = new PrimitiveKind(13),
            SECOND = new PrimitiveKind(13),
            THIRD = new PrimitiveKind(13);

    public PrimitiveKind(int i) {
        super(i);
    }
}
