/*
 * A no-argument action over ten snapshot states: the first is a Boolean flag, and the other nine
 * are handed in constructor order to copyStateValues. Kind 0 acts only while the flag is false,
 * and any other kind acts only while it is true. Two instances of opposite kinds therefore
 * alternate, and calling the same one twice in a row does the work only once.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

/**
 * Calls copyStateValues with the held states and then sets (kind 0) or clears (other kinds)
 * the flag state, unless the flag is already in that state.
 */
public final class IconUrlSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;

    public IconUrlSupplier(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, int kind) {
        this.kind = kind;
        this.flagState = mutableState;
        this.state1 = mutableState2;
        this.state2 = mutableState3;
        this.state3 = mutableState4;
        this.state4 = mutableState5;
        this.state5 = mutableState6;
        this.state6 = mutableState7;
        this.state7 = mutableState8;
        this.state8 = mutableState9;
        this.state9 = mutableState10;
    }
    /**
     * Must hold a Boolean; a null value throws NullPointerException on unboxing before anything is
     * copied.
     */
    public final MutableState flagState;
    public final MutableState state1;
    public final MutableState state2;
    public final MutableState state3;
    public final MutableState state4;
    public final MutableState state5;
    public final MutableState state6;
    public final MutableState state7;
    public final MutableState state8;
    public final MutableState state9;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MutableState mutableState = this.flagState;
                MutableState mutableState2 = this.state1;
                MutableState mutableState3 = this.state2;
                MutableState mutableState4 = this.state3;
                MutableState mutableState5 = this.state4;
                MutableState mutableState6 = this.state5;
                MutableState mutableState7 = this.state6;
                MutableState mutableState8 = this.state7;
                MutableState mutableState9 = this.state8;
                MutableState mutableState10 = this.state9;
                // The trailing argument to copyStateValues always equals the flag's old value:
                // false in this branch, true in the other.
                if (!((Boolean) mutableState.getValue()).booleanValue()) {
                    ReefComposablesKt.copyStateValues(mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10, false);
                    // The flag flips only after copyStateValues returns, so if the copy throws,
                    // the flag keeps its old value and the next call tries again.
                    mutableState.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                MutableState mutableState11 = this.flagState;
                MutableState mutableState12 = this.state1;
                MutableState mutableState13 = this.state2;
                MutableState mutableState14 = this.state3;
                MutableState mutableState15 = this.state4;
                MutableState mutableState16 = this.state5;
                MutableState mutableState17 = this.state6;
                MutableState mutableState18 = this.state7;
                MutableState mutableState19 = this.state8;
                MutableState mutableState20 = this.state9;
                // For example, with the flag true this branch copies with true and sets the flag
                // to false; after that, only a kind 0 instance will act.
                if (((Boolean) mutableState11.getValue()).booleanValue()) {
                    ReefComposablesKt.copyStateValues(mutableState12, mutableState13, mutableState14, mutableState15, mutableState16, mutableState17, mutableState18, mutableState19, mutableState20, true);
                    mutableState11.setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
        }
    }
}
