/*
 * Supplies the query parameters for an OpenVideoRequest each time the HTTP call asks for them,
 * through the Supplier that createCall installs. The list is rebuilt on every get. It holds the
 * request's own getCustomParams first, then the device name, client locale and device id taken
 * from the app configuration and context. Any parameter whose value is empty is dropped.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.util.Supplier;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

final class RequestParamsProvider implements Supplier<List<? extends NameValuePair>>
{
  private final OpenVideoRequest request;
  
  RequestParamsProvider(OpenVideoRequest request)
  {
    this.request = request;
  }//RequestParamsProvider()
  
  /**
   *  Adds request dependant parameters and other device parameters
   */
  @Override
  public final List<RequestParam> get()
  {
    OpenVideoRequest openVideoRequest = request;
    
    List<RequestParam> params = new ArrayList<RequestParam>();
    
    // A null result, which the base OpenVideoRequest returns, means there are no custom
    // parameters, and only the device parameters are sent.
    List<RequestParam> customParams = openVideoRequest.getCustomParams();
    if (customParams != null)
    {
      for (RequestParam param : customParams)
      {
        // An empty value is skipped instead of being sent as a blank field; for example, a
        // PlayVideoRequest whose content has an empty SOA id sends no contentId at all.
        if (StringUtils.isEmpty(param.getValue()))
          continue;
          
        params.add(param);
      } //for
    } //if
    
    for (RequestParam param : 
      Arrays.asList(new RequestParam("deviceName", 
          AppConfiguration.getInstance().getDeviceType()),
        new RequestParam("clientLocale", 
          AppConfiguration.getInstance().getLocale().toString()),
        new RequestParam("deviceId", 
          ExposedPhoneUtil.getDeviceID(AppContext.getContext()))
    )
    )
    {
      if (StringUtils.isEmpty(param.getValue()))
        continue;
        
      params.add(param);
    } //for
            
    return params;
  } //get
}
