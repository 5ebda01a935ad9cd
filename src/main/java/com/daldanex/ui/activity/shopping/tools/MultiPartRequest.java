/*
 * Contract for requests that collect named text fields and named files, then return each set as a
 * map.
 */
package com.daldanex.ui.activity.shopping.tools;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

	Map<String, File> getFileUploads();
	
	Map<String, String> getStringUploads();

	void addStringUpload(String property, String s);

	void addFileUpload(String uploadItem, File file);
	
	
}
