package random

import java.util.Random

abstract class RandomSource {
    abstract fun getRandom(): Random
}
