package delegate

/**
 * Holds one value in [target], null until set. BaseFragment keeps its view binding here between
 * onCreateView and onDestroyView; kind and flag are kept as given.
 */
class JNonNullDelegate(val kind: Int, val flag: Boolean) {
    var target: Any? = null
}
