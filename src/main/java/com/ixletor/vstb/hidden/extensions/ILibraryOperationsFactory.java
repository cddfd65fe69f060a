package com.ixletor.vstb.hidden.extensions;

/**
 * Interface used to provide DRM specific operations.
 */
public interface ILibraryOperationsFactory
{
    /**
     * Creates an instance of downloads operation.
     * @return an {@link IDownloadOperationExtension}.
     */
    public IDownloadOperationExtension createDownloadOperation();

    /**
     * Creates an instance of removals operation.
     * @return an {@link IRemoveOperationExtension}.
     */
    public IRemoveOperationExtension createRemoveOperation();

}
