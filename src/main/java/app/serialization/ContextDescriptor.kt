package app.serialization

import descriptor.DeviceCapability
import kotlin.reflect.KClass as d_2
import kotlinx.serialization.descriptors.a_2

class ContextDescriptor(
    val original: a_2,
    val kClass: d_2<*>
) : Descriptor {

    /**
     * The name combines the wrapped descriptor's name with the class, so the same descriptor bound
     * to two classes gets two distinct names.
     */
    override val serialName: String = "${original.a}<${kClass.simpleName}>"
    override val isNullable: Boolean get() = false
    override val isInline: Boolean get() = false
    override val elementsCount: Int get() = original.c_3
    override val kind: DeviceCapability get() = original.b
    override fun getElementDescriptor(index: Int): Descriptor = original.f[index]
    override fun getElementName(index: Int): String = original.e[index]
    override fun isElementOptional(index: Int): Boolean = original.h[index]
    override fun equals(other: Any?): Boolean = other is ContextDescriptor && original == other.original && other.kClass == kClass
    /**
     * The hash uses only kClass and serialName, both derived from the fields equals compares, so
     * equal instances always hash equally.
     */
    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()

    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
