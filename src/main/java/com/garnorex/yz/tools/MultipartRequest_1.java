/*
 * Builds a multipart/form-data POST body in memory when Volley calls getBody. The text fields are
 * written first, then the list's files, then the addFileUpload files, then the closing boundary.
 * The two maps are read only at that moment, so the add methods take effect only if called before
 * the request is sent. The reply is turned into a String for the listener.
 */
package com.garnorex.yz.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs form fields and files as multipart/form-data: every field of the given map and of
 * addStringUpload as a text part (UTF-8), every file of the given list under the given part name,
 * and every file of addFileUpload under its own name, each with its file name and content type.
 * The answer is read as text, UTF-8 unless the server names another charset.
 */
public class MultipartRequest_1 extends StringRequest implements MultiPartRequest {
	/**
	 * Fixed per request and used both in the Content-Type header and between the parts of the
	 * body.
	 */
	private final String mBoundary = "----YzFormBoundary" + System.currentTimeMillis();
	private final String mPartName;
	private final List<File> mFiles;
	/**
	 * LinkedHashMap writes the parts in the order they were added. Adding the same name again
	 * replaces the earlier value.
	 */
	private final Map<String, String> mStringUploads = new LinkedHashMap<String, String>();
	private final Map<String, File> mFileUploads = new LinkedHashMap<String, File>();

	public MultipartRequest_1(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, List<File> files, Map<String, String> params) {
		// StringRequest takes the success listener before the error listener, which is the reverse
		// of this constructor's parameter order.
		super(Method.POST, url, listener, errorListener);
		mPartName = partName;
		mFiles = files;
		// params and files must both be non-null: putAll throws on null here, and getBody's loop
		// over mFiles would throw later. params is copied, while the files list is read only when
		// the body is built.
		mStringUploads.putAll(params);
		// An upload is never answered from Volley's cache.
		setShouldCache(false);
	}

	@Override
	public void addStringUpload(String param, String value) {
		mStringUploads.put(param, value);
	}

	@Override
	public void addFileUpload(String param, File file) {
		mFileUploads.put(param, file);
	}

	@Override
	public Map<String, String> getStringUploads() {
		// Returns the live map, so changes made through it go into the body.
		return mStringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public String getBodyContentType() {
		// The boundary here must match the one getBody writes, or the server cannot split the
		// parts.
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> field : mStringUploads.entrySet()) {
				// Each text part is the delimiter line, a Content-Disposition header, a blank
				// line, the value and CRLF. Names and values are written unescaped.
				write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
						+ field.getValue() + "\r\n");
			}
			for (File file : mFiles) {
				writeFile(out, mPartName, file);
			}
			for (Map.Entry<String, File> upload : mFileUploads.entrySet()) {
				writeFile(out, upload.getKey(), upload.getValue());
			}
			// The trailing "--" after the last delimiter marks the end of the body.
			write(out, "--" + mBoundary + "--\r\n");
		} catch (IOException e) {
			// getBody cannot throw IOException, so a file that cannot be read becomes an unchecked
			// exception.
			throw new RuntimeException("cannot read a file to upload", e);
		}
		return out.toByteArray();
	}

	private void writeFile(ByteArrayOutputStream out, String name, File file) throws IOException {
		// The type is guessed from the extension, for example "a.jpg" gives "image/jpeg". An
		// unknown extension falls back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// Copies the file in 8 KB chunks. The finally block closes the file even if reading
			// fails.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The CRLF ends the file's bytes before the next delimiter.
		write(out, "\r\n");
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// Uses the charset named in the Content-Type, for example GBK for "text/html;
			// charset=GBK", and UTF-8 when none is given.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// For a charset name Java does not know, the platform default is used.
			text = new String(response.data);
		}
		// A cache entry is built from the headers, but setShouldCache(false) keeps Volley from
		// storing it.
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}
}
