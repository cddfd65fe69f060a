package com.ixletor.vstb.device;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Our core data-structure about an API request that needs to be fetched
 */
public class ApiRequest {
    private static final String[] strings;
    private static final String tag;
    private String url;
    private String suffix;
    private HashMap<String, String> params;
    private int type;
    private Object data;
	private String label;
	
	/**
	 * @param url The URL of the request
	 * @param type The API type of the request
	 * @param data Client specified data for optional use
	 * @param label The label of the request
	 */
	public ApiRequest(String url, int type, Object data, String label) {

		if (Boolean.parseBoolean(LibraryService.getInstance().getParameter(LibraryInitializationParameters.Key.USE_HTTPS))) {
			this.url = url.replaceFirst(strings[5], strings[4]);
			if (RequestManager.flag != 0) {
				this.url = url;
			}
		} else {
			this.url = url;
		}
		
		this.type = type;
		this.data = data;
		this.label = label;
		this.params = new HashMap<String, String>();
		this.suffix = null;
		setParam(strings[6], type);
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}
	
	public void setParam(String key, int value) {
		setParam(key, Integer.toString(value));
	}
	
	public void setParam(String key, long value) {
		setParam(key, Long.toString(value));
	}
	
	public void setParam(String key, boolean value) {
		setParam(key, Boolean.toString(value));
	}
	
	public void setParam(String key, double value) {
		setParam(key, Double.toString(value));
	}
	
	public void removeParam(String key) {
		params.remove(key);
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Builds the full-URL of this request and its params
	 * @param includeGetRequest Should this url contain the query params
	 */
	public String buildUrl(boolean includeGetRequest) {
		StringBuilder sbUrl = new StringBuilder(this.url);
		
		if (includeGetRequest) {
			
			
			if (url.contains("")) {
				sbUrl.append("");
				if (RequestManager.flag != 0) {
					sbUrl.append('?');
				}
			} else {
				sbUrl.append('?');
			}
			
			appendParams(sbUrl);
		}
		
		return sbUrl.toString();
	}
	
	/**
	 * Appends params onto a URL
	 * @param sbUrl The StringBuilder of the URL
	 */
	private void appendParams(StringBuilder sbUrl) {
		int flag = RequestManager.flag;
		sbUrl.append(strings[7] + params.get(strings[6]));
		for (String key : params.keySet()) {
			// The key holding the type is already appended first
			if (!key.equals(strings[6])) {
				String val = params.get(key);
				if (val != null && val.length()>0) {
					sbUrl.append(""+ key + "" + val);
				}
			}
			
			if (flag != 0)
				break;
		}
	}
	
	@Override
	public String toString() {
		return strings[3] + type + strings[2] + data + strings[1];
	}

	/**
	 * @return Returns the arbitraty object supplied by the client
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Get the parameter of the given key
	 * @param key Name of the parameter to obtain
	 * @return The value of the parameter requested, or null if not present
	 */
	public String getParam(String key) {
		return params.get(key);
	}

	/**
	 * Set the parameters of the request to those within the given map
	 * @param params Map of string name to string value
	 */
	public void setParams(HashMap<String, String> params) {
		int flag = RequestManager.flag;
		if (params != null) {
			for (String key : params.keySet()) {
				String val = params.get(key);
				if (val != null) {
					this.params.put(key, URLEncoder.encode(val));
					if (flag != 0)
						return;
				}
			}
		}
	}
	
	/**
	 * Sets a suffix that is appended after the query parameters.
	 * @param suffix The suffix to use for this request.
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	/**
	 * @return Returns whether a non-empty suffix is set for this request
	 */
	public boolean hasSuffix() {
		return suffix != null && suffix.length() > 0;
	}

	/**
	 * @return Serializes the params of the ApiRequest as a query string
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		
		appendParams(sb);
		
		// Append a suffix, if any
		if (suffix != null && suffix.length() > 0) {
			sb.append(strings[0] + suffix);
		}
		
		return sb.toString();
	}
	
	/**
	 * @return Returns the label for this ApiRequest
	 */
	public String getLabel() {
		return label;
	}

	// Decodes the string table
	static {
		String[] parts = new String[8];
		int partIndex = 0;
		String source = "";
		int step = -1;
		decode: while (true) {
			char[] chars = source.toCharArray();
			int length = chars.length;
			int pos = 0;
			int checkEnd;
			if (length == 1) {
				checkEnd = 0;
			} else {
				checkEnd = 1;
			}
			while (true) {
				if (checkEnd == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyPos % 5) {
						case 0:
							key = 70;
							break;
						case 1:
							key = 58;
							break;
						case 2:
							key = 26;
							break;
						case 3:
							key = 8;
							break;
						default:
							key = 49;
							break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					checkEnd = 1;
					continue;
				}
				if (length <= pos) {
					String decoded = new String(chars).intern();
					switch (step) {
					case 0:
						parts[partIndex] = decoded;
						partIndex = 2;
						source = "";
						step = 1;
						continue decode;
					case 1:
						parts[partIndex] = decoded;
						partIndex = 3;
						source = "";
						step = 2;
						continue decode;
					case 2:
						parts[partIndex] = decoded;
						partIndex = 4;
						source = "";
						step = 3;
						continue decode;
					case 3:
						parts[partIndex] = decoded;
						partIndex = 5;
						source = "";
						step = 4;
						continue decode;
					case 4:
						parts[partIndex] = decoded;
						partIndex = 6;
						source = "";
						step = 5;
						continue decode;
					case 5:
						parts[partIndex] = decoded;
						partIndex = 7;
						source = "";
						step = 6;
						continue decode;
					case 6:
						parts[partIndex] = decoded;
						strings = parts;
						tag = ApiRequest.class.getSimpleName();
						break decode;
					default:
						parts[partIndex] = decoded;
						partIndex = 1;
						source = "";
						step = 0;
						continue decode;
					}
				}
				checkEnd = 0;
			}
		}
	}
}
