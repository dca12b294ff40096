/*
 * Nine shared instances, all built with the same argument 13, so they differ only by object
 * identity, not by any constructor value.
 */
package app.serialization;

public final class ElementKind extends BaseKind {

    public static final ElementKind
            FIRST = new ElementKind(13),
            SECOND = new ElementKind(13),
            THIRD = new ElementKind(13),
            FOURTH = new ElementKind(13),
            FIFTH = new ElementKind(13),
            SIXTH = new ElementKind(13),
            SEVENTH = new ElementKind(13),
            EIGHTH = new ElementKind(13),
            NINTH = new ElementKind(13);

    public ElementKind(int i) {
        super(i);
    }
}
