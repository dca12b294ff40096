package app.registry

/** Registered pair of a base type and the subtype it maps to. */
class TypeMapping(val baseType: Class<*>?, val subType: Class<*>?)
