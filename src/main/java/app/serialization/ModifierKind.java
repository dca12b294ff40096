/*
 * Four shared instances, all built with the same argument 13, so they can be told apart only by
 * reference.
 */
package app.serialization;

public final class ModifierKind extends AbstractKind {

    public static final ModifierKind
            FIRST = new ModifierKind(13),
            SECOND = new ModifierKind(13),
            THIRD = new ModifierKind(13),
            FOURTH = new ModifierKind(13);

    public ModifierKind(int i) {
        super(i);
    }
}
