/*
 * Abstract class whose constructor passes its int straight to f3.a_2.
 */
package app.serialization;

public abstract class AbstractKind extends f3.a_2 {
    public AbstractKind(int i) {
        super(i);
    }
}
