package com.melravel.reefcolor.camera

/** Holds the algorithms a ColorTemperatureMapper can turn a Kelvin value into RGGB gains with. */
class ColorTemperatureConverter {
    enum class Algorithm {
        TANNER_HELLAND,
        POLY_APPROX_WITH_INTERP,
        TABULATED_CIE,
        ASYMMETRIC_CV,
        NONLINEAR_INTERPOLATION
    }
}
