package com.ixletor.android.commons.codec;

/**
 * This is the codec abstraction interface can be a hybrid encoder/decoder that is used to convert
 * input data to encoded data and back again.
 * 
 * @param <T>
 *            The unencoded type.
 * @param <U>
 *            The encoded type.
 */
public interface ICodec <T, U> extends IEncoder<T, U>, IDecoder<U, T> {
}
