/*
 * Abstract class whose constructor passes its int straight to f3.a_2.
 */
package app.serialization;

public abstract class BaseKind extends f3.a_2 {
    public BaseKind(int i) {
        super(i);
    }
}
