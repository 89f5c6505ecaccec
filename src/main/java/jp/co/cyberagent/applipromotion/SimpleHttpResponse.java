/*
 * Reads an HttpURLConnection's status code and header fields once, at construction.
 */
package jp.co.cyberagent.applipromotion;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimpleHttpResponse {
	public int code;

	public Map<String, List<String>> header;

	public SimpleHttpResponse(HttpURLConnection http) {
		try {
			this.code = http.getResponseCode();
			this.header = http.getHeaderFields();
		} catch (Throwable e) {
			this.header = new HashMap<String, List<String>>();
			this.code = 0;
		}
	}
}
