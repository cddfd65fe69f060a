package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.GsonResponseParser;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RedirectHandler2;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.PhoneNumberParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.SubscriberCosParam;
import com.ixletor.rogers.raptv.concurrent.Prioritized;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.http.ConnectionException2;
import com.ixletor.rogers.raptv.http.DefaultHttpClientFactory;
import com.ixletor.rogers.raptv.http.HttpClientFactory;
import com.ixletor.rogers.raptv.http.HttpRequest2;
import com.ixletor.rogers.raptv.http.RequestException;
import com.ixletor.rogers.raptv.http.ResponseListener;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.http.SecureHttpClientFactory;
import com.ixletor.rogers.raptv.f.network.NetworkChecker;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 *	A base class for all OpenVideo requests
 *
 *
 * @param <T>	Response type parsed from the http response
 */
public abstract class OpenVideoRequest<T extends OpenVideoResponse>
{
  private final Class<T> responseClass;
  private final String   requestUrl;
  private final Prioritized priority;

  /**
   *  Creates new open video request
   */
  public OpenVideoRequest(String requestUrl, Class<T> responseClass)
  {
    this(requestUrl, responseClass, NetworkTaskPriority.OPEN_VIDEO_REQUEST);
  }


  /**
   *  Creates new open video request
   */
  public OpenVideoRequest(String requestUrl, Class<T> responseClass,
      NetworkTaskPriority priority)
  {
    // The URL is checked first and responseClass second, so when both are bad the URL message is
    // the one thrown.
    if (StringUtils.isEmpty(requestUrl)) 
      throw new IllegalArgumentException(
        "requestUrl parameter is mandatory and can't be empty");
    this.requestUrl = requestUrl;

    if (responseClass == null)
      throw new IllegalArgumentException(
        "responseClass parameter is mandatory and can't be null");
    this.responseClass = responseClass;
    
    // A null priority falls back to the same value as the two-argument constructor.
    if (priority == null)
      priority = NetworkTaskPriority.OPEN_VIDEO_REQUEST;
    this.priority = priority;
  }

  
  /**
   *  Enqueues the request
   */
  public void enqueue(ResponseListener<T> listener)
  {
    HttpRequest2 call = createCall();
    call.enqueue(listener, createResponseParser());
  } //enqueue()

  
  /**
   *  Executes the request in the same thread
   */
  public final T execute()
  {
    // One call object serves both attempts, but each attempt gets its own freshly built parser.
    HttpRequest2 call = createCall();
    
    T result = null;
    try
    {
      result = call.execute(createResponseParser());
    } //try
    catch (Exception originalException)
    {
      //Only try again if the original error was caused by no connection
      if (ExceptionUtils.indexOfType(originalException, ConnectionException2.class) != -1)
      {
        // Only one retry is made, and only when the device reports it is online. Anything the
        // retry throws is not wrapped in RequestException.
        if (NetworkChecker.isOnline())
        {
          result = call.execute(createResponseParser());
        } //if
        else
        {
          AppLogger.warn();
          throw new RequestException(originalException);
        } //else
      }
      else
      {
        AppLogger.warn();
        // All other failures reach the caller as RequestException, with the original kept as the
        // cause.
        throw new RequestException(originalException);
      } //else
    } //catch
    
    return result;
  } //execute()
  
  /**
   *  Creates a new HTTP request for this class
   */
  protected HttpRequest2 createCall()
  {
    String url = getRequestUrl();

    HttpClientFactory clientFactory;
    // The match is case-sensitive and needs the exact "https:" prefix; every other URL gets the
    // default client factory.
    if (url.startsWith("https:"))
      clientFactory = new SecureHttpClientFactory();
    else
      clientFactory = new DefaultHttpClientFactory();
    
    clientFactory.setRedirectHandler(new RedirectHandler2());
    
    HttpRequest2 call = new HttpRequest2(url);
    call.setClientFactory(clientFactory);
    call.setPriority(priority);
    // Default headers are set once here. The params provider is called back for the per-request
    // custom and device parameters.
    call.setParams(getDefaultHeaders());
    
    call.setParamsProvider(new RequestParamsProvider(this));
    
    return call;
  } //createCall()
  
  
  /**
   *  Creates a list of custom parameters to pass with the request
   */
  public List<RequestParam> getCustomParams()
  {
    // Null means no custom parameters; RequestParamsProvider checks for it and skips it.
    return null;
  } //getCustomParams()
  
  
  /**
   *  Creates a response parser that will automatically try to create a response
   *  object
   */
  protected ResponseParser<T> createResponseParser()
  {
    return new GsonResponseParser<>(responseClass);
  } //createResponseParser()
  
  
  /**
   *  Creates a list of default HTTP headers
   */
  protected List<RequestParam> getDefaultHeaders()
  {
    List<RequestParam> headers;
    
    // The name reads backwards: true leaves out the Cache-Control no-cache header, and false, the
    // default, adds it.
    if (useDefaultHeaders())
    {
      // Arrays.asList gives a fixed-size list, so subclasses must copy it before adding headers.
      headers = Arrays.asList(
        new PhoneNumberParam(),
        new SubscriberCosParam());
    }
    else
    {
      headers = Arrays.asList(
        new PhoneNumberParam(),
        new SubscriberCosParam(),
        new RequestParam("Cache-Control", "no-cache"));
    }
    
    return headers;
  }//getDefaultHeaders()

  
  public String getRequestUrl()
  {
    // requestUrl is appended to the configured base URL as-is, so the base URL must end with any
    // separator the relative path needs.
    return AppConfiguration.getInstance().getDefaultConfiguration().getBaseUrl() + requestUrl;
  }//getRequestUrl()
  
  /**
   *  Subclasses return true to leave out the no-cache header
   */
  protected boolean useDefaultHeaders()
  {
    return false;
  }//useDefaultHeaders()

  @Override
  public String toString()
  {
    ToStringStyle style = AppConfiguration.getInstance().getToStringStyle();
    return new ToStringBuilder(this, style)
      .append("url", requestUrl)
      .append("customParams", getCustomParams())
      .append("responseClass", responseClass)
      .toString();
  } //toString()
}
