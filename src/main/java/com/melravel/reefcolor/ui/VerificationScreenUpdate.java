/*
 * Holds a MainViewModel and a fixed index. Each call casts the argument to String and returns
 * whatever the chosen static MainViewModel method returns.
 */
package com.melravel.reefcolor.ui;

/**
 * Passes an entered text with its index to the view model; kind selects the handler.
 */
public final class VerificationScreenUpdate implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public VerificationScreenUpdate(MainViewModel mainViewModel, int index, int kind) {
        this.kind = kind;
        this.viewModel = mainViewModel;
        this.index = index;
    }
    public final MainViewModel viewModel;
    public final int index;

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        String str = (String) obj;
        // 0 uses applyText, 1 storeText, and every other kind updateText.
        switch (kind) {
            case 0:
                return MainViewModel.applyText(this.viewModel, this.index, str);
            case 1:
                return MainViewModel.storeText(this.viewModel, this.index, str);
            default:
                return MainViewModel.updateText(this.viewModel, this.index, str);
        }
    }
}
