/*
 * Sends a map as a form-encoded POST and returns the whole reply as UTF-8 text, or "" on any
 * exception, including the IOException that getInputStream throws for an HTTP error status.
 */
package com.ixbetec.studease;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ClsSrvMth {

	// POSTs the map as form fields to url and returns the answer's body, "" when the call fails
	public static String pPars(String url, HashMap<String, String> map) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Puts '&' only between pairs, so a=1 and b=2 give "a=1&b=2", in the map's
				// iteration order.
				if (form.length() > 0) {
					form.append('&');
				}
				// A null key or value throws here, and the method then returns "".
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Needed before getOutputStream, which otherwise refuses to write the body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
