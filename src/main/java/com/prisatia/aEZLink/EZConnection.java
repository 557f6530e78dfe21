package com.prisatia.aEZLink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class EZConnection {

	public static final String DEBUG_TAG = "RR";

	// Posts the XML to the given URL and returns the response body,
	// or "err" if the request fails.
	public String downloadUrl(String myurl, String xmlToSend) throws IOException {
		InputStream is = null;
		// len is passed to readIt but readIt ignores it, so responses are not capped.
		int len = 500000;
		String contentAsString = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(myurl);
			conn = (HttpURLConnection) url.openConnection();
			// Chunked streaming with the default chunk size sends the body without knowing its
			// length up front.
			conn.setChunkedStreamingMode(0);
			conn.setDoOutput(true);
			// Both connect and read give up after 12 seconds.
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(12000);
			conn.setRequestProperty("Content-Type", "text/xml");

			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(xmlToSend);
			writer.close();

			// Starts the query
			conn.getResponseCode();
			is = conn.getInputStream();

			// Convert the InputStream into a string
			contentAsString = readIt(is, len);

		}catch (Exception exx) {
			// Callers must check for the literal "err"; the exception text is discarded.
			contentAsString = "err";
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return (contentAsString);
	}

	// Reads an InputStream and converts it to a String.
	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine drops line breaks, so a multi-line response is joined into one line.
			sb.append(line);
		}
		return sb.toString();

	}

}
