/*
 * Sends POST requests that share one connection setup and one response reader. request encodes a
 * map as a form body, and uploadFile streams text fields and files as multipart. Both go through
 * openConnection for the session cookie and through readResponse for the body. Each call writes
 * the whole body, closes the output stream, then blocks reading the reply, so it holds its thread
 * for the full exchange.
 */
package com.allario.bx.http;

import com.allario.bx.OAApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的HTTP POST请求, 带上保存的会话cookie(JSESSIONID), 返回按UTF-8解码的响应内容;
 * 须在工作线程中调用. 这里不能调用LogHelper.upLoadErrorLog(), 它本身就用uploadFile上传.
 */
public class HttpRequest {

	/**
	 * Marks where each multipart part begins and ends. It is sent in the Content-Type header and
	 * must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----BxFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * 表单提交(application/x-www-form-urlencoded), params为null时请求体为空, 值为null的参数不发送
	 */
	public static String request(String url, Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Entries go out in the map's iteration order, and a LinkedHashMap keeps insertion
			// order. For {a=1, fullName=张三} the body becomes a=1&fullName=%E5%BC%A0%E4%B8%89.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					// An ampersand goes in only after the first kept pair, so skipped null values
					// never leave a leading or doubled separator.
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=")
							.append(URLEncoder.encode(entry.getValue(), "utf-8"));
				}
			}
		}
		HttpURLConnection urlConn = openConnection(url);
		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Getting the output stream on a doOutput connection connects it. The body must be written
		// and the stream closed before readResponse asks for the reply.
		OutputStream out = urlConn.getOutputStream();
		out.write(sb.toString().getBytes("utf-8"));
		out.close();
		return readResponse(urlConn);
	}

	/**
	 * 上传文件(multipart/form-data): 每个参数一个文本段(params可为null),
	 * 每个文件一个名为"file"的文件段, filename为files的key
	 */
	public static String uploadFile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		HttpURLConnection urlConn = openConnection(url);
		urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = urlConn.getOutputStream();
		// Text parts are written before any file part. Keys and values go into the header and body
		// without escaping.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n");
					sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
					out.write(sb.toString().getBytes("utf-8"));
				}
			}
		}
		// Unlike params, files must not be null. Each file's content is copied in 4096-byte chunks
		// straight from the file into the request stream.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(entry.getKey()).append("\"\r\n");
			sb.append("Content-Type: application/octet-stream\r\n\r\n");
			out.write(sb.toString().getBytes("utf-8"));
			InputStream in = new FileInputStream(entry.getValue());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// This CRLF ends the file's bytes before the next boundary line.
			out.write("\r\n".getBytes("utf-8"));
		}
		// The closing boundary carries two trailing hyphens, which mark the end of the multipart
		// body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		out.close();
		return readResponse(urlConn);
	}

	/**
	 * POST连接, 带上保存的JSESSIONID(没有时发送"JSESSIONID=")
	 */
	private static HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();
		// The session id is read again on each call, so an id saved after login is used by the
		// next request.
		String jsessionid = OAApplication.mprefs.getString("jsessionid", "");
		urlConn.setDoOutput(true);
		// The method must be set before the connection is opened by getOutputStream.
		urlConn.setRequestMethod("POST");
		urlConn.setRequestProperty("cookie", "JSESSIONID" + "=" + jsessionid);
		return urlConn;
	}

	private static String readResponse(HttpURLConnection urlConn) throws Exception {
		// getInputStream throws for HTTP error statuses of 400 and above, so the caller sees an
		// exception rather than an error body.
		InputStream in = urlConn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		urlConn.disconnect();
		// All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
		// across two reads is not broken.
		return new String(bos.toByteArray(), "utf-8");
	}
}
