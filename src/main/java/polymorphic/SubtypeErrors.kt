package polymorphic

import kotlin.reflect.KClass
import kotlinx.serialization.SerializationException

object SubtypeErrors {
    fun throwSubtypeNotRegistered(subClassName: String?, baseClass: KClass<*>): Nothing =
        throw SerializationException("Serializer for subclass '$subClassName' is not found in the polymorphic scope of '${baseClass.simpleName}'.")
}
