/*
 * Holds a fixed, ordered list of eleven asset paths for fitting frames, built once when the class
 * loads and shared through a static field.
 */
package app.ui.callbacks;

import java.util.List;

import app.util.CollectionUtils;

/**
 * Declared abstract with only static data, so it acts as a constant holder; callers read
 * filterPaths directly.
 */
public abstract class FittingAssets {

    /**
     * Asset paths of the fitting frames.
     */
    public static final List<String> filterPaths = CollectionUtils.listOf(new String[]{
            "fitting/fitting_white",
            "fitting/fitting_classic_photo_paper",
            "fitting/fitting_classic_black",
            "fitting/fitting_classic_black_melravel",
            "fitting/fitting_classic_black_melravel2",
            "fitting/fitting_new_year_red_paper",
            "fitting/fitting_frosted_sprinkles",
            "fitting/fitting_pink_lemonade",
            "fitting/fitting_caihong2",
            "fitting/fitting_new_year_red_en",
            "fitting/fitting_new_year_red"
    });
}
