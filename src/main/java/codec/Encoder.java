package codec;

import app.serialization.KindInfo;

import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.modules.SerializersModule;

/**
 * A format-agnostic encoder interface. The encoding format is defined by the implementation of this interface.
 */
public interface Encoder {
    public abstract SerializersModule getSerializersModule();

    /**
     * Encode `null` in current position.
     */
    public abstract void encodeNull();

    public abstract void encodeBoolean(boolean value);

    public abstract void encodeByte(byte value);

    public abstract void encodeShort(short value);

    public abstract void encodeInt(int value);

    public abstract void encodeLong(long value);

    public abstract void encodeFloat(float value);

    public abstract void encodeDouble(double value);

    public abstract void encodeChar(char value);

    /**
     * Encodes a string value.
     */
    public abstract void encodeString(String value);

    /**
     * Returns an [Encoder] for the underlying value of an inline class described by [inlineDescriptor].
     */
    public abstract Encoder encodeInline(KindInfo inlineDescriptor);

    /**
     * Enum value to encode.
     *
     * Encoded value is a constant item [index] in [enumDescriptor].
     */
    public abstract void encodeEnum(KindInfo enumDescriptor, int index);

    /**
     * Encodes not-null element mark.
     */
    public abstract void encodeNotNullMark();

    void encodeSerializableValue(SerializationStrategy serializer, Object value);

    /**
     * Begins structured encoding into a composite structure like class or collection using given descriptor and collection size.
     * Returns an instance of [CompositeEncoder] to encode elements into.
     */
    public abstract CompositeEncoder beginCollection(
        KindInfo descriptor,
        int collectionSize
    );

    /**
     * Begins structured encoding into a composite structure like class or an array using given descriptor.
     * Returns an instance of [CompositeEncoder] to encode elements into.
     */
    public abstract CompositeEncoder beginStructure(KindInfo descriptor);
}
