/*
 * Creates the default download and removal operations, returning a new instance on each call, so
 * no state is shared between operations.
 */
package com.ixletor.vstb.hidden.extensions;

public class DefaultLibraryOperationsFactory implements ILibraryOperationsFactory {

	@Override
	public IDownloadOperationExtension createDownloadOperation() {
		return new DefaultDownloadOperation();
	}

	@Override
	public IRemoveOperationExtension createRemoveOperation() {
		return new DefaultRemovalOperation();
	}

}
