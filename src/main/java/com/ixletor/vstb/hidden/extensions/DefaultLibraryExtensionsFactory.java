/*
 * Supplies the default extensions: each call returns a new stale file remover or a new operations
 * factory, never a shared instance.
 */
package com.ixletor.vstb.hidden.extensions;

public class DefaultLibraryExtensionsFactory implements ILibraryExtensionsFactory {

    @Override
    public IStaleFileRemover getStaleFileRemover() {
        return new DefaultStaleFileRemover();
    }

    @Override
    public ILibraryOperationsFactory getLibraryOperationsFactory() {
        return new DefaultLibraryOperationsFactory();
    }

}
