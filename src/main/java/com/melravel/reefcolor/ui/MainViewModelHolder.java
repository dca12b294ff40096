/*
 * Immutable holder that keeps one MainViewModel reference, set once at construction.
 */
package com.melravel.reefcolor.ui;

public final class MainViewModelHolder {
    public final MainViewModel viewModel;

    public MainViewModelHolder(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
    }
}
