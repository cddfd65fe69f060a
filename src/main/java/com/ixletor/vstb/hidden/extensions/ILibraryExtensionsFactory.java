package com.ixletor.vstb.hidden.extensions;

/**
 * Interface used to provide implemented extensions to the vstb library.
 */
public interface ILibraryExtensionsFactory
{
    public IStaleFileRemover getStaleFileRemover();
    public ILibraryOperationsFactory getLibraryOperationsFactory();
}
