package com.zr.webview;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP上传用的输入流：按读出的字节数报告上传百分比，每增加5%报告一次
 */
public class ProgressInputStream extends FilterInputStream {
	private FTP.UploadProgressListener listener;
	private File localFile;
	private long step;
	private long readSize;
	private long process;

	public ProgressInputStream(InputStream in, FTP.UploadProgressListener listener, File localFile) {
		super(in);
		this.listener = listener;
		this.localFile = localFile;
		this.step = localFile.length() / 100;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	private void count(int n) {
		readSize += n;
		if (step != 0 && readSize / step != process) {
			process = readSize / step;
			if (process % 5 == 0) {
				listener.onUploadProgress("ftp文件正在上传", process, localFile);
			}
		}
	}
}
