/*
 * Wraps another SerialDescriptor, forwarding kind and all element queries to it. It gets a
 * distinct serialName tied to a Kotlin class and is always non-nullable and non-inline.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialKind
import kotlin.reflect.KClass
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(ExperimentalSerializationApi::class, kotlinx.serialization.SealedSerializationApi::class)
class ContextDescriptor(
    val original: SerialDescriptor,
    val kClass: KClass<*>
) : SerialDescriptor {

    /**
     * Example: original serialName "Foo" with kClass Bar gives "Foo<Bar>"; a class with no simple
     * name yields "Foo<null>".
     */
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"
    override val isNullable: Boolean get() = false
    override val isInline: Boolean get() = false
    override val elementsCount: Int get() = original.elementsCount
    override val kind: SerialKind get() = original.kind
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    /**
     * Two wrappers are equal only when both the wrapped descriptor and the class match; hashCode
     * mixes kClass with the derived serialName.
     */
    override fun equals(other: Any?): Boolean = other is ContextDescriptor && original == other.original && other.kClass == kClass
    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()

    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
