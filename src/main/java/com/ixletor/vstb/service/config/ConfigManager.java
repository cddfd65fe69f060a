/*
 * Singleton that routes three catalog requests. Contents and details requests go to
 * RequestManager.fetch with this object as ActionHandler and the request passed along; the
 * callbacks cast the user data back to its request type to decide how to complete it. Image
 * requests do not go to the server: after the icon URL is checked and a temp file created, an
 * IconDownloadTask is submitted to the priority executor and returned as the Cancellable. Every
 * failure completes the request through fail(..., true).
 */
package com.ixletor.vstb.service.config;

import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.icons.IconDownloadTask;
import com.ixletor.vstb.task.callback.CatalogItemDetailsRequest;
import com.ixletor.vstb.task.callback.CatalogItemImageRequest;
import com.ixletor.vstb.task.callback.CategoryItemContentsRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Runs the catalog browser's requests: a category's contents and an item's details are asked of
 * the VSTB server, an item's image is downloaded from its icon URL.
 */
public final class ConfigManager implements ActionHandler {

    private static final String TAG = ConfigManager.class.getSimpleName();

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one; fetches already sent keep the
     * old instance as their handler.
     */
    public static synchronized void shutdown() {
        instance = null;
    }

    public Cancellable submit(CategoryItemContentsRequest request) {
        return RequestManager.getInstance().fetch(request.getCategoryItem(), request, this, TAG);
    }

    public Cancellable submit(CatalogItemDetailsRequest request) {
        return RequestManager.getInstance().fetch(request.getCatalogItem(), request, this, TAG);
    }

    public Cancellable submit(CatalogItemImageRequest request) {
        CatalogItem item = request.getCatalogItem();
        // A null or empty icon URL fails at once, and the request itself is returned as the
        // Cancellable.
        if (item.getIconUrl() == null || item.getIconUrl().length() == 0) {
            request.fail(QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_NOT_AVAILABLE), true);
            return request;
        }
        File file;
        try {
            // Created in the default temp directory with the prefix icon and, because the suffix
            // is null, the default .tmp suffix; its path is handed to the download task.
            file = File.createTempFile("icon", null);
        } catch (IOException e) {
            request.fail(QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_STORAGE_ERROR), true);
            return request;
        }
        IconDownloadTask task = new IconDownloadTask(item, file.getPath(), request);
        PriorityTaskExecutor.getInstance().submit(task);
        return task;
    }

    @Override
    public void onActionSucceeded(int actionId, ContentResponse response, Object userData) {
        // Any exception from parsing or from succeed is caught and becomes GENERAL_UNKNOWN_ERROR
        // with the exception text, which assumes the user data is a BaseRequest.
        try {
            // User data of any other type is not completed here, but the response is still
            // released.
            if (userData instanceof CategoryItemContentsRequest) {
                ((CategoryItemContentsRequest) userData).succeed(response.getCatalogItems(false));
            } else if (userData instanceof CatalogItemDetailsRequest) {
                CatalogItemDetailsRequest request = (CatalogItemDetailsRequest) userData;
                JSONArray items = response.getItems();
                // An empty item list fails the details request as an invalid item; the return
                // still passes through finally, so the response is released.
                if (items.length() == 0) {
                    request.fail(QPErrorFactory.getQPErrorFromCode(QPError.CB_INVALID_CATALOG_ITEM), true);
                    return;
                }
                JSONObject json = items.getJSONObject(0);
                // The parser is chosen by the request's own item: a CategoryItem is parsed as a
                // category, anything else as a content item.
                request.succeed(request.getCatalogItem() instanceof CategoryItem
                        ? CategoryItemParser.parseCategoryItem(json) : CategoryItemParser.parseContentItem(json));
            }
        } catch (Exception e) {
            ((BaseRequest) userData).fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR, e.toString()), true);
        } finally {
            // Released on every path, after the request has been completed or failed.
            response.release();
        }
    }

    @Override
    public void onActionFailed(int actionId, ContentResponse response, Object userData) {
        // Released before the request fails; every failure response is reported as
        // CB_INVALID_CATALOG_ITEM, whatever it contains.
        response.release();
        ((BaseRequest) userData).fail(QPErrorFactory.getQPErrorFromCode(QPError.CB_INVALID_CATALOG_ITEM), true);
    }

    /**
     * Errors pass through unchanged, unlike failure responses, which are mapped to one code.
     */
    @Override
    public void onActionError(int actionId, QPError error, Object userData) {
        ((BaseRequest) userData).fail(error, true);
    }
}
