/*
 * Collects named string and file parameters for a multipart upload, each kind kept in its own map
 * and read back through the two getters.
 */
package com.garnorex.yz.tools;

import java.io.File;
import java.util.Map;

/**
 * 参数的接口
 *
 */
public interface MultiPartRequest {
	public void addStringUpload(String param, String value);

	public void addFileUpload(String param, File file);

	public Map<String, String> getStringUploads();

	public Map<String, File> getFileUploads();

}
