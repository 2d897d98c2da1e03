package com.quanenia.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quanenia.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that delivers the raw response bytes together with the response headers.
 * Caching is disabled for this request.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final ResponseListener mListener;
    private Map<String, String> mParams;
    public Map<String, String> responseHeaders;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the byte payload at
     * @param listener      Listener to receive the byte response
     * @param errorListener Error listener
     * @param params        request parameters
     */
    public ByteArrayRequest(int method, String url, ResponseListener listener,
                            Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }

    protected void deliverBytes(byte[] bytes) {
        mListener.onResponse(bytes, responseHeaders);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

}
