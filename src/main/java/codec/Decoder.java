package codec;

import app.serialization.KindInfo;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.encoding.CompositeDecoder;

/**
 * A decoder interface. The encoding format is defined by the implementation of this interface.
 */
public interface Decoder {
    /**
     * Decode a null value from the input stream.
     */
    public abstract Void decodeNull();

    /**
     * Decode a boolean value from the input stream.
     */
    public abstract boolean decodeBoolean();

    /**
     * Decode a signed byte value from the input stream.
     */
    public abstract byte decodeByte();

    /**
     * Decode a signed 16 bit short value from the input stream.
     */
    public abstract short decodeShort();

    /**
     * Decode a signed 32 bit integer value from the input stream.
     */
    public abstract int decodeInt();

    /**
     * Decode a signed 64 bit long value from the input stream.
     */
    public abstract long decodeLong();

    /**
     * Decode a 32 bit floating point value from the input stream.
     */
    public abstract float decodeFloat();

    /**
     * Decode a 64 bit floating point value from the input stream.
     */
    public abstract double decodeDouble();

    /**
     * Decode a single 16 bit character value from the input stream.
     */
    public abstract char decodeChar();

    /**
     * Decode a string value from the input stream.
     */
    public abstract String decodeString();

    /**
     * Decode the index of an enum value described by [enumDescriptor].
     */
    public abstract int decodeEnum(KindInfo enumDescriptor);

    /**
     * Returns inline [Decoder] for decoding underlying value of
     * inline class with [inlineDescriptor].
     */
    public abstract Decoder decodeInline(KindInfo inlineDescriptor);

    /**
     * Returns true if the upcoming value in this decoder is not null.
     */
    public abstract boolean decodeNotNullMark();

    /**
     * Decodes and returns a value using the given deserializer.
     */
    public abstract Object decodeSerializableValue(DeserializationStrategy deserializer);

    /**
     * Begins structured decoding of a composite structure like class or collection using given descriptor.
     * Returns an instance of [CompositeDecoder] to decode elements with.
     */
    public abstract CompositeDecoder beginStructure(KindInfo descriptor);

}
