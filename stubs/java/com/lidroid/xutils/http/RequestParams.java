/*
 * Stand-in for xUtils 2's RequestParams: headers, and a body that is either a given entity or the
 * added parameters as a url-encoded form.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> mHeaders = new ArrayList<String[]>();
	private final StringBuilder mForm = new StringBuilder();
	private HttpEntity mBodyEntity;

	public void addHeader(String name, String value) {
		mHeaders.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		try {
			mForm.append(mForm.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		mBodyEntity = bodyEntity;
	}

	/**
	 * Gives each header as a name-value String array, whereas xUtils 2 gives HeaderItem objects.
	 */
	public List<String[]> getHeaders() {
		return mHeaders;
	}

	public HttpEntity getEntity() {
		if (mBodyEntity == null && mForm.length() > 0) {
			try {
				StringEntity form = new StringEntity(mForm.toString(), "UTF-8");
				form.setContentType("application/x-www-form-urlencoded");
				return form;
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return mBodyEntity;
	}
}
