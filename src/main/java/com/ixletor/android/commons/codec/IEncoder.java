package com.ixletor.android.commons.codec;

/**
 * This is the encoder abstraction that can convert an unencoded representation into an encoded
 * representation.
 * 
 * @param <T>
 *            The unencoded type.
 * @param <U>
 *            The encoded type.
 */
public interface IEncoder <T, U> {
    /**
     * Encodes the input value to the encoded type.
     *
     * @param value The object to encode.
     * @return The encoded value.
     * @throws CodecException
     *             Thrown when the codec cannot encode the provided type.
     */
    public U encode(final T value) throws CodecException;
}
