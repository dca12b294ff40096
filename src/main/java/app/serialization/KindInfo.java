/*
 * Describes a type by its kotlinx serial kind, its flags and its indexed nested elements.
 */
package app.serialization;

public interface KindInfo {
    kotlinx.serialization.descriptors.SerialKind getKind();

    String getName();

    boolean isNullable();

    boolean isInline();

    boolean hasFlag(int i);

    int getIndex();

    String getNameAt(int i);

    KindInfo getElement(int i);
}
