/*
 * Fetches data over plain HttpURLConnection: download returns a page body as text, and downFile
 * streams a URL to a file unless that file already exists. getInputStreamFromURL opens the stream
 * that downFile hands to FileUtils, and each call overwrites the shared url field.
 */
package com.zr.webview;

import com.zr.webview.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadJob {
	private URL url = null;

	// 将 URL 中的页面内容下载下来，再返回字符串结果
	public String download(String filePath) {
		StringBuilder sb = new StringBuilder();
		BufferedReader buffer = null;
		try {
			url = new URL(filePath);
			HttpURLConnection banner = (HttpURLConnection) url.openConnection();
			// No charset is given, so bytes are decoded with the platform default.
			buffer = new BufferedReader(new InputStreamReader(
					banner.getInputStream()));
			char[] chars = new char[1024];
			int length;
			while ((length = buffer.read(chars)) != -1) {
				sb.append(chars, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	// 将文件下载到指定路径：1 文件已存在，0 成功，-1 失败
	public int downFile(String filePath, String savePath, String filename) {
		int iRet = -1;
		InputStream inputStream = null;
		try {
			FileUtils fileUtil = new FileUtils();
			// The path is plain concatenation, so savePath must end with a separator; an existing
			// file returns 1 without opening a connection.
			if (fileUtil.isFileExist(savePath + filename)) {
				iRet = 1;
				return iRet;
			}
			inputStream = getInputStreamFromURL(filePath);
			File resultFile = fileUtil.write2SDFromInput(savePath, filename,
					inputStream);
			// A null result from write2SDFromInput leaves iRet at -1.
			if (resultFile == null) {
				return iRet;
			}
			iRet = 0;
			return iRet;
		} catch (Exception e) {
			e.printStackTrace();
			return iRet;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 得到输入流
	 * 
	 * @param filePath
	 */
	public InputStream getInputStreamFromURL(String filePath) {
		InputStream iStream = null;
		try {
			url = new URL(filePath);
			HttpURLConnection banner = (HttpURLConnection) url.openConnection();
			iStream = banner.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null on a malformed URL or an I/O error; the caller gets no exception.
		return iStream;
	}
}
