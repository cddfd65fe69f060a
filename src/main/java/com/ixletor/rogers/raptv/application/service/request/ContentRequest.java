package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.model.BaseContent;

/**
 *  A base class for all requests that access a piece of content
 */
public abstract class ContentRequest<T extends OpenVideoResponse> 
  extends OpenVideoRequest<T>
{
  private final BaseContent content;

  /**
   *  Creates a new content request with default priority 
   */
  public ContentRequest(String requestUrl, BaseContent content, 
    Class<T> responseClass)
  {
    // The parent constructor runs first, so a bad URL or response class is reported before a
    // missing content.
    super(requestUrl, responseClass);
    
    if (content == null) 
      throw new IllegalArgumentException(
        "content parameter is mandatory and can't be null");
    this.content = content;
  } //ContentRequest()

  /**
   *  Creates a new content request with the given priority 
   */
  public ContentRequest(String requestUrl, BaseContent content, 
    Class<T> responseClass, NetworkTaskPriority priority)
  {
    super(requestUrl, responseClass, priority);
    
    // Both constructors enforce the same non-null content rule, so getContent never returns null.
    if (content == null) 
      throw new IllegalArgumentException(
        "content parameter is mandatory and can't be null");
    this.content = content;
  } //ContentRequest()

  /**
   *  Returns associated content object
   */
  public final BaseContent getContent()
  {
    return content;
  } //getContent()

}
