/*
 * Forms the address by appending ? and the token to url, waits at most 15 seconds to connect and
 * 15 to read, copies the body in 4 KB chunks and decodes it as UTF-8; once opened, the connection
 * is disconnected in every case.
 */
package com.meldenor.appchooser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * GET url?token，返回 200 应答的内容；其它应答或异常返回空字符串，不抛出异常。
 */
public class HttpClient {

	public String request(String url, String token) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + token).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
				in.close();
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
