// Small replacement for xUtils 2's RequestParams: the form parameters of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * It holds only body parameters as name and value pairs, without the headers, query parameters and
 * files that xUtils's class takes.
 */
public class RequestParams {

	private final List<String[]> params = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		params.add(new String[] { name, value });
	}

	/** The parameters as application/x-www-form-urlencoded text; a null value is sent empty. */
	public String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}
}
