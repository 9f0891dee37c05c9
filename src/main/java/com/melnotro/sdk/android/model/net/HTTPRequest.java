package com.melnotro.sdk.android.model.net;

import com.melnotro.sdk.android.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Not thread-safe
 */
abstract class HTTPRequest {

	private final String TAG = "Dorvenia-SDK/" + getClass().getSimpleName();
	
	private String postData;
	private String endPoint = null;
	protected HashMap<String, Object> formData = new HashMap<String, Object>();
	private Gson jsonParser = new Gson();

    public HTTPRequest() {}

    public HTTPRequest(String endPoint) {
		this.endPoint = endPoint;
	}

	// Sets the key-value parameter for the field, replacing any previous value.
	protected void setFormData(String fieldName, Object fieldValue) {
		formData.put(fieldName, fieldValue);
	}

	// Deletes the key-value pair for the provided fieldname
	protected void resetFormData(String fieldName) {
		formData.remove(fieldName);
	}

	// Indicates if the request has a value set for that fieldname.
	public boolean isDataSet(String fieldName) {
		return formData.containsKey(fieldName);
	}

	// Is called internally to check if all required fields of the request are set
	protected boolean formDataComplete() {
		return true;
	}
	
	// Hook for setting default data before the form is encoded.
	protected void setDefaultData() {
	}
    
	// Builds the POST request. The entity is null if the form data is empty or incomplete.
	public HttpPost getPostRequest() throws ParseException, IOException {
		HttpPost postReq = new HttpPost(endPoint);
        postReq.addHeader("Accept-Encoding", "gzip");
		// Raw post data takes precedence: when set, formData, setDefaultData and formDataComplete
		// are all bypassed.
		if (this.postData != null) {
            postReq.setEntity(new StringEntity(this.postData));
        } else {
            postReq.setEntity(getFormData());
        }
		if (postReq.getEntity() != null) {
			// Both entity types built here are repeatable, so reading the body for the log does
			// not consume what is sent.
			Log.d(TAG, "POST DATA: " + EntityUtils.toString(postReq.getEntity()));
		}
		return postReq;
	}
	

	// Returns the form data in URL encoded format
	private UrlEncodedFormEntity getFormData() {
		// An empty map yields a null entity before setDefaultData runs, so defaults alone never
		// produce a body.
		if (formData.size() == 0) {
			return null;
		}
		setDefaultData();
		if (!formDataComplete()) {
			return null ;
		}
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		for (String key : formData.keySet()) {
			// Strings are sent as they are; any other value, including null, is sent as its Gson
			// JSON text.
			if (formData.get(key) instanceof String) {
				postParams.add(new BasicNameValuePair(key, (String)formData.get(key)));
			} else {
				postParams.add(new BasicNameValuePair(key, jsonParser.toJson(formData.get(key))));
			}
		}
		try {
			return new UrlEncodedFormEntity(postParams);
		}
		catch (Exception e) {
			// An encoding failure also yields a null entity instead of an exception.
			return null;
		}
	}

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
