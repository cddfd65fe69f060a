/*
 * Decodes an HTTP response body to text and uses Gson to map its JSON onto the bean class given at
 * construction. Classes whose simple name is RTContentList, and FaqResponse, get a Gson instance
 * with their custom deserializer registered; every other class uses a plain Gson. Any runtime
 * failure while mapping becomes a ChainedException carrying a shortened copy of the body.
 */
package com.ixletor.rogers.raptv.application.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.exception.ChainedException;
import com.ixletor.rogers.raptv.http.HttpMessage;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.http.StringResponseParser;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.FaqResponseDeserializer;
import com.ixletor.rogers.raptv.model.RTContentListDeserializer;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.util.StringHelper;

import org.apache.commons.lang3.Validate;

public final class GsonResponseParser<T> implements ResponseParser<T>{
	
	private Class<T> beanClass;
	
	/**
	 * Compared by simple name only, so a class of that name from any package takes the
	 * custom-deserializer path.
	 */
	private String contentListSimpleName = "RTContentList";
	private String searchResponseSimpleName = "SearchResponse";
	
	public GsonResponseParser(Class<T> clazz){
		Validate.notNull(clazz, "clazz must not be null");
		this.beanClass = clazz;
	}

	@Override
	public final T parse(HttpMessage response, byte[] responseBody) {
		String rawBody;
		T tempObject = null;
		
		StringResponseParser bodyParser = new StringResponseParser();
		rawBody = bodyParser.decodeBody(response, responseBody);
		Object[] logArgs = {"34", beanClass};
		AppLogger.debug();
		
		try {
			if (beanClass.getSimpleName().equals(contentListSimpleName)) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(RTContentList.class, new RTContentListDeserializer());
				tempObject = gsonBuilder.create().fromJson(rawBody, beanClass);
			} else if (beanClass.equals(FaqResponse.class)){
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(FaqResponse.class, new FaqResponseDeserializer());
				tempObject = gsonBuilder.create().fromJson(rawBody, beanClass);
			} else {
				Gson gson = new Gson();
				tempObject = gson.fromJson(rawBody, beanClass);
			}
		} catch (RuntimeException exception) {
			// The body is passed through truncateMiddle with a limit of 200, so the message stays
			// small even for large responses.
			throw new ChainedException("Could not populate bean clazz from json " + StringHelper.truncateMiddle(rawBody, 200), exception);
		} 
		
		return tempObject;
	}
}
