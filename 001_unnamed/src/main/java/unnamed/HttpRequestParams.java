/*
 * Gathers the format, method and URL of an HTTP request and writes them, together with a body, as
 * four named string entries through a DataEncoder.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

public final class HttpRequestParams {
	
    private String format;
    private String method;
    private String url;
    private String body ;

	public HttpRequestParams()
    {
        body = null;
    }

	/**
	 * Matching ignores case and keeps the value as given; any other value, null included, throws
	 * and leaves the format unchanged.
	 */
	public final void setFormat(String s)
        throws ResponseException
    {
        if("Header".equalsIgnoreCase(s) || "Body".equalsIgnoreCase(s) || "URL".equalsIgnoreCase(s))
            format = s;
        else
            throw new ResponseException("Invalid data");
    }

    public final void setMethod(String s)
    {
        method = s;
    }

	public final void setUrl(String s)
    {
        url = s;
    }

    /**
     * Each null field becomes an empty string and stays so, so all four keys are always written,
     * in this fixed order.
     */
    public final void writeParams(DataEncoder dataencoder) throws IOException
    {
        if(format == null)
            format = new String();
        dataencoder.put(10, "oauth_format", format);
        if(method == null)
            method = new String();
        dataencoder.put(10, "http_req_method", method);
        if(url == null)
            url = new String();
        dataencoder.put(10, "http_req_url", url);
        if(body == null)
            body = new String();
        dataencoder.put(10, "http_req_body", body);
    }
}
