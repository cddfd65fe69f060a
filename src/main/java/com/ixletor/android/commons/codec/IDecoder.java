package com.ixletor.android.commons.codec;

/**
 * This is the decoder abstraction that can convert an encoded representation back to an unencoded
 * representation.
 * 
 * @param <T>
 *            The encoded type.
 * @param <U>
 *            The unencoded type.
 */
public interface IDecoder <T, U> {
    /**
     * Decodes the input the encoded value back to the unencoded type.
     *
     * @param value The object to decode.
     * @return The decoded value.
     * @throws CodecException Thrown when the codec cannot decode the provided type.
     */
    public U decode(final T value) throws CodecException;
}
