/*
 * Base for paginated content responses. It carries paging metadata, the list shape and the content
 * items, which may arrive under either contentList or items. The deserializer fills these through
 * the public setters, and callers read back the list and the page state. isLastPage combines the
 * list with the flag to decide whether more pages exist.
 */
package com.ixletor.rogers.raptv.modelactions;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.util.ObjectHelper;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Exposed
public abstract class RTContentList extends OpenVideoResponse {

    private String responseType;
    private Integer pageNumber;
    private Integer pageSize;
    private Integer totalElements;
    private Boolean lastPage;
    private ListType listType;
    private List<BaseContent> contentList;
    private List<BaseContent> items;

    public RTContentList() {

    }

    /**
     * Prefers contentList and falls back to items through ObjectHelper.firstNonNull, so lists
     * built by the deserializer, which never passes null, come back as given.
     */
    public List<BaseContent> getContentList() {
        return ObjectHelper.firstNonNull(contentList, items);
    }

    public void setContentList(final List<BaseContent> contentList) {
        this.contentList = contentList;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(final ListType listType) {
        this.listType = listType;
    }

    protected String getResponseType() {
        return responseType;
    }

    public void setResponseType(final String responseType) {
        this.responseType = responseType;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(final Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(final Integer pageSize) {
        this.pageSize = pageSize;
    }

    protected Integer getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(final Integer totalElements) {
        this.totalElements = totalElements;
    }

    /**
     * Reports the last page unless there is a non-empty list and lastPage is explicitly false. For
     * example, 5 items with lastPage false give false, but 5 items with no lastPage, or an empty
     * list with lastPage false, give true.
     */
    public boolean isLastPage() {
        return getContentList() == null || getContentList().isEmpty() || lastPage == null || lastPage;
    }

    public void setLastPage(final Boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Prints the parent's fields and the paging values in the configured ToStringStyle; listType
     * and the content lists are not included.
     */
    @Override
    public String toString() {
        AppConfiguration.getInstance();
        final ToStringStyle toStringStyle = AppConfiguration.getToStringStyle();
        return new ToStringBuilder(this, toStringStyle).appendSuper(super.toString())
                .append("responseType", responseType).append("pageNumber", pageNumber)
                .append("pageSize", pageSize).append("totalElements", totalElements).append("lastPage", lastPage)
                .toString();
    }

}
