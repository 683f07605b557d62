/*
 * Wraps an Apache Commons Net FTPClient to upload, download and delete files on one server,
 * reporting progress through the listener interfaces declared at the end. Host, port and
 * credentials come from the constructor, with CommUtils as the default source. openConnect reuses
 * the open client when host and port are unchanged, while closeConnect and abortDownload drop the
 * client, so the next openConnect builds a new one. Downloads resume by appending to the local
 * file and setting the server restart offset to its length. downloadSingleFile2 also keeps a retry
 * count in fields that persist between calls.
 */
package com.zr.webview;

import android.os.StatFs;
import android.util.Log;

import com.zr.webview.util.CommUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FTP {

	/**
	 * Target and credentials are fixed at construction; openConnect compares hostName and
	 * serverPort with the last values it connected to.
	 */
	private String hostName;
	private int serverPort;
	private String userName;
	private String password;
	/**
	 * Null until openConnect or getFtpClientHandel creates it, and reset to null by closeConnect
	 * and abortDownload, so every transfer method calls openConnect before using it.
	 */
	private FTPClient ftpClient;
	private Logger logger;
	/**
	 * Retry limit and attempts used so far; only downloadSingleFile2 reads them, resetting the
	 * count to 0 when it returns 0 or 1.
	 */
	int retryDownload2Times = 3;
	int retryDownload2TimesNow = 0;

/**
* 
* @param authority  1 使用默认用户名 ;  2 使用默认用户名加 "add"
*/
	public FTP(int authority) {
		logger = Logger.getLogger(FTP.class);
		this.serverPort = CommUtils.ftpPort;
		this.hostName = CommUtils.currentFtpServer;
		this.password = CommUtils.ftpPasswd;
		// An authority other than 1 or 2 leaves userName null, and that null is passed to login.
		if(authority==1)
		{
			this.userName = CommUtils.ftpUserName;
		}else if(authority==2)
		{
			this.userName = CommUtils.ftpUserName+"add";
		}
		retryDownload2Times = 3;
		retryDownload2TimesNow = 0;

	}
	/**
	 * Call before a new sequence of downloadSingleFile2 calls so the earlier failures stop
	 * counting against the limit.
	 */
	public void initTimes()
	{
		this.retryDownload2TimesNow=0;
	}
	/**
	 * The count is incremented before the check count < max, so a limit of 1 or less allows no
	 * retries.
	 */
	public void initMaxTimes(int maxTime)
	{
		this.retryDownload2Times=maxTime;
	}
	public FTP(String hosts, String userN, String passwd) {
		this.serverPort = CommUtils.ftpPort;
		// An empty argument falls back to the CommUtils value; a null argument throws
		// NullPointerException at length().
		this.hostName = hosts.length() > 0 ? hosts : CommUtils.currentFtpServer;
		this.userName = userN.length() > 0 ? userN : CommUtils.ftpUserName;
		this.password = passwd.length() > 0 ? passwd : CommUtils.ftpPasswd;
		logger = Logger.getLogger(FTP.class);
		logger.debug("FTP host=" + hostName + "\tuser=" + userName + "\tport=" + serverPort);
		
		retryDownload2Times = 3;
		retryDownload2TimesNow = 0;

	}

	/**
	 * 上传单个文件
	 * 
	 * @param singleFile
	 *            本地文件
	 * @param remotePath
	 *            FTP目录
	 * @param listener
	 *            监听器
	 * @throws IOException
	 */
	public void uploadSingleFile(File singleFile, String remotePath,
			UploadProgressListener listener) throws IOException {
		// On connect failure uploadBeforeOperate notifies the listener and rethrows, so nothing
		// below runs. The listener must be non-null.
		uploadBeforeOperate(remotePath, listener);
		boolean flag = uploadingSingle(singleFile, listener);
		if (flag) {
			listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
		} else {
			listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
		}
		// Skipped if uploadingSingle throws, for example when the local file cannot be opened; the
		// exception then propagates with the connection still open.
		uploadAfterOperate(listener);
	}

	/**
	 * 上传单个文件
	 * 
	 * @param remoteFileName
	 *            远程文件名
	 * @param singleFilePath
	 *            本地文件路径
	 * @param remotePath
	 *            FTP目录
	 * @throws IOException
	 */

	public void uploadSingleFile1(String remoteFileName, String singleFilePath,
			String remotePath) throws IOException {
		// Connect failure is only printed; the method returns normally and the caller cannot tell
		// that nothing was uploaded.
		try {
			openConnect();

		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		// 设置传输模式
		ftpClient.setFileTransferMode(2);
		// 注意该方法没有让检查返回值，只要远程文件夹存在，mkd就返回false
		ftpClient.makeDirectory(remotePath);
		// 注意改变当前工作目录
		ftpClient.changeWorkingDirectory(remotePath);
		// 上传文件
		boolean flag;
		// The finally block disconnects even when storeFile throws; the upload result is only
		// logged.
		try {
			flag = uploadingSingle1(remoteFileName, singleFilePath);
		} finally {
			closeConnect();
		}
		Log.d("FTP", "上传" + remoteFileName + (flag ? "成功" : "失败"));

	}

	/**
	 * 上传多个文件
	 * 
	 * @param fileList
	 *            本地文件
	 * @param remotePath
	 *            FTP目录
	 * @param listener
	 *            监听器
	 * @throws IOException
	 */
	public void uploadMultiFile(LinkedList<File> fileList, String remotePath,
			UploadProgressListener listener) throws IOException {
		uploadBeforeOperate(remotePath, listener);
		// A false result is reported and the loop continues, but an exception ends the loop and
		// skips uploadAfterOperate.
		for (File singleFile : fileList) {
			boolean flag = uploadingSingle(singleFile, listener);
			if (flag) {
				listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
			} else {
				listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
			}
		}
		uploadAfterOperate(listener);
	}

	/**
	 * 上传单个文件.
	 * 
	 * @param localFile
	 *            本地文件
	 * @param listener
	 *            上传上传进度
	 * @return true上传成功, false上传失败
	 * @throws IOException
	 */
	private boolean uploadingSingle(File localFile,
			UploadProgressListener listener) throws IOException {
		boolean flag;
		// 创建输入流
		InputStream inputStream = new FileInputStream(localFile);
		BufferedInputStream buffIn = new BufferedInputStream(inputStream);
		ProgressInputStream progressInput = new ProgressInputStream(buffIn,
				listener, localFile);
		// 上传文件
		try {
			// Stored under the local file's simple name, relative to the working directory that
			// uploadBeforeOperate changed to.
			flag = ftpClient.storeFile(localFile.getName(), progressInput);
		} finally {
			// Closing the buffered stream also closes the FileInputStream it wraps.
			buffIn.close();
		}
		return flag;

	}

	private boolean uploadingSingle1(String remoteFileName, String localPath)
			throws IOException {
		boolean flag;
		// 创建输入流
		File localFile = new File(localPath);
		InputStream infile = new FileInputStream(localFile);
		// 上传文件
		try {
			// The remote name is relative to the working directory set in uploadSingleFile1.
			flag = ftpClient.storeFile(remoteFileName, infile);
		} finally {
			infile.close();
		}
		return flag;
	}

	/**
	 * 上传前的连接工作
	 * 
	 * @param remotePath
	 * @param listener
	 * @throws IOException
	 */
	private void uploadBeforeOperate(String remotePath,
			UploadProgressListener listener) throws IOException {
		try {
			openConnect();
			listener.onUploadProgress("ftp连接成功", 0, null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onUploadProgress("ftp连接失败", 0, null);
			throw e1;
		}

		// 设置传输模式
		ftpClient.setFileTransferMode(2);
		// 注意该方法没有让检查返回值，只要远程文件夹存在，mkd就返回false
		ftpClient.makeDirectory(remotePath);
		// 注意改变当前工作目录
		ftpClient.changeWorkingDirectory(remotePath);
	}

	/**
	 * 上传结束
	 * 
	 * @param listener
	 * @throws IOException
	 */
	private void uploadAfterOperate(UploadProgressListener listener)
			throws IOException {
		// closeConnect nulls the client, so the next operation opens a new connection.
		closeConnect();
		listener.onUploadProgress("ftp断开连接", 0, null);	
	}

	public void downloadSingleFile(String serverPath, String localPath,
			String fileName, DownLoadProgressListener listener) throws Exception {
		try {
			openConnect();
			listener.onDownLoadProgress("ftp连接成功", 0, null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDownLoadProgress("ftp连接失败", 0, null);
			return;
		}
		// A non-empty listing is taken to mean the file exists, and the first entry supplies its
		// size.
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length != 0) {
			File mkFile = new File(localPath);
			if (!mkFile.exists()) {
				mkFile.mkdirs();
			}
			// Plain concatenation, so localPath must end with a separator: "/data/dl/" + "a.mp4".
			String s = localPath + fileName;
			long serverSize = files[0].getSize(); // 获取远程文件的长度

			File localFile = new File(s);
			long localSize = 0;
			if (localFile.exists()) {
				localSize = localFile.length();
				// Here a local file the same size as the server's is also deleted and fetched
				// again. The other two download methods treat equal size as already complete.
				if (localSize >= serverSize) {
					File file = new File(s);
					file.delete();
					localSize = 0;
				}
			}
			// For a 250000-byte file, step is 2500 and process counts 1% units. Files under 100
			// bytes give step 0 and report no progress. currentSize counts only this session's
			// bytes, so a resumed download shows less than its true percentage.
			long step = serverSize / 100; // 步长
			long process = 0;
			long currentSize = 0;
			// Append mode and setRestartOffset(localSize) must agree. The server starts sending at
			// the byte count already on disk, and the new bytes land after them.
			OutputStream out = new FileOutputStream(localFile, true);
			ftpClient.setRestartOffset(localSize);
			InputStream input = null;
			try {
				// Returns null when the server refuses the transfer; that case becomes an
				// IOException carrying the reply code.
				input = ftpClient.retrieveFileStream(serverPath);
				if (input == null)
					throw new IOException("ftpClient.retrieveFileStream fail: replyCode=="
							+ ftpClient.getReplyCode());
				byte[] b = new byte[1024];
				int length;
				while ((length = input.read(b)) != -1) {
					out.write(b, 0, length);
					currentSize += length; // 统计已经下载的长度
					if (step != 0 && currentSize / step != process) { // 下载百分比有增长时输出
						process = currentSize / step;
						// Only multiples of 5 are reported. When step is under 1024, one chunk can
						// advance process by more than one and skip a multiple: with step 500,
						// process goes 4, 6, 8, 10, so 5 is never reported.
						if (process % 5 == 0)
							listener.onDownLoadProgress("ftp文件正在下载", process,
									null);
					}
				}
				// The Commons Net contract is that the data stream must be closed before
				// completePendingCommand reads the transfer's final reply.
				out.flush();
				out.close();
				input.close();
			} catch (IOException e) {
				// abortDownload disconnects and nulls the client before the exception is rethrown,
				// so the close at the end never runs on this path.
				abortDownload(out, input);
				throw e;
			}
			if (ftpClient.completePendingCommand()) {
				listener.onDownLoadProgress("ftp文件下载成功", 0, new File(s));
			} else {
				listener.onDownLoadProgress("ftp文件下载失败", 0, null);
			}
			// Reached only after a transfer. When the file is missing, the method returns without
			// closing, and the connection stays open for the next openConnect to reuse.
			closeConnect();
			listener.onDownLoadProgress("ftp断开连接", 0, null);
		} else {
			listener.onDownLoadProgress("ftp上文件不存在", 0, null);
			return;
		}
	}

	/**
	 * Returns the current client, creating an unconnected one if none exists.
	 */
	public FTPClient getFtpClientHandel() {
		if (ftpClient == null)
			ftpClient = new FTPClient();
		return ftpClient;
	}
	/**
	 * Works like downloadSingleFile without listeners, and downloads only when there is enough
	 * free space.
	 */
	public void downloadSingleFile1(String serverPath, String localPath,
			String fileName) throws Exception {
		try {
			openConnect();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length != 0) {
			File mkFile = new File(localPath);
			if (!mkFile.exists()) {
				mkFile.mkdirs();
			}
			String s = localPath + fileName;
			long serverSize = files[0].getSize(); // 获取远程文件的长度
			logger.debug("serverSize:" + serverSize);
			//计算硬盘空间
			String rootPath = CommUtils.saveRootPath;
			StatFs stat = new StatFs(rootPath); 
			long availableBlocks = stat.getAvailableBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			// Free bytes are available blocks times block size. The check reserves diskSmallSize
			// MiB plus the whole server size, even when most of the file is already local. With
			// diskSmallSize 100 and a 50 MiB file, 150 MiB must be free.
			long available = availableBlocks * blockSize;
			if(available>=(CommUtils.diskSmallSize*1024*1024+serverSize))//满足空间条件才下载
			{	
				File localFile = new File(s);
				long localSize = 0;
				if (localFile.exists()) {
					localSize = localFile.length();
					// A larger local file is deleted and downloaded again. An equal size counts as
					// complete, and the method returns without closing the connection.
					if (localSize > serverSize) {
						File file = new File(s);
						file.delete();
						localSize = 0;
					}
					else if(localSize==serverSize)
					{return;}
					logger.debug("localSize:" + localSize);
				}
				long step = serverSize / 100; // 步长
				long process = 0;
				long currentSize = 0;
				OutputStream out = new FileOutputStream(localFile, true);
				ftpClient.setRestartOffset(localSize);
				InputStream input = null;
				try {
					input = ftpClient.retrieveFileStream(serverPath);
					if (input == null)
						throw new IOException("ftpClient.retrieveFileStream fail: replyCode=="
								+ ftpClient.getReplyCode());
					byte[] b = new byte[1024];
					int length;
					while ((length = input.read(b)) != -1) {
						out.write(b, 0, length);
						currentSize += length; // 统计已经下载的长度
						if (step != 0 && currentSize / step != process) {
							process = currentSize / step;
							if (process % 5 == 0) {
							}
						}
					}
					out.flush();
					out.close();
					input.close();
				} catch (IOException e) {
					abortDownload(out, input);
					throw e;
				}
				// The completion result is read but not acted on.
				if (ftpClient.completePendingCommand()) {
				}
				closeConnect();
			}
			else
			{logger.error("!!!!!!!!!!no available space!!!!!!!!!:available:"+available+":serverSize:"+serverSize);}

		} else {
			return;
		}
	}
	/**
	 * 
	 * @param serverPath
	 * @param localPath
	 * @param fileName
	 * @return 0 下载完成
	 *         1 本地文件已完整
	 *         -1 连接失败
	 *         -2 服务器无此文件
	 *         -3 空间不足
	 * @throws Exception
	 */
	public int downloadSingleFile2(String serverPath, String localPath,String fileName) throws Exception {
		try {
			openConnect();
		} catch (IOException e1) {
			e1.printStackTrace();			
			// Each retry recurses, and the caller gets the retry's result. With
			// a limit of 3, a fresh count allows up to 3 attempts. Because failures leave the
			// count raised, later calls do not retry until initTimes is called.
			retryDownload2TimesNow++;
			if(retryDownload2TimesNow<retryDownload2Times)
			return downloadSingleFile2(serverPath, localPath, fileName);
			return -1;
		}
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length != 0) {
			File mkFile = new File(localPath);
			if (!mkFile.exists()) {
				mkFile.mkdirs();
			}
			String s = localPath + fileName;
			long serverSize = files[0].getSize(); // 获取远程文件的长度
			logger.debug("serverSize:" + serverSize);
			//计算硬盘空间
			String rootPath = CommUtils.saveRootPath;
			StatFs stat = new StatFs(rootPath); 
			long availableBlocks = stat.getAvailableBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			long available = availableBlocks * blockSize;
			if(available>=(CommUtils.diskSmallSize*1024*1024+serverSize))//满足空间条件才下载
			{	
				File localFile = new File(s);
				long localSize = 0;
				if (localFile.exists()) {
					localSize = localFile.length();
					if (localSize > serverSize) {
						File file = new File(s);
						file.delete();
						localSize = 0;
					}
					else if(localSize==serverSize)
					{
						// A complete local file resets the retry count and returns 1 without
						// closing the connection.
						retryDownload2TimesNow=0;
						return 1;}
					logger.debug("localSize:" + localSize);
				}
				long step = serverSize / 100; // 步长
				long process = 0;
				long currentSize = 0;
				OutputStream out = new FileOutputStream(localFile, true);
				ftpClient.setRestartOffset(localSize);
				InputStream input = null;
				try {
					input = ftpClient.retrieveFileStream(serverPath);
					if (input == null)
						throw new IOException("ftpClient.retrieveFileStream fail: replyCode=="
								+ ftpClient.getReplyCode());
					byte[] b = new byte[1024];
					int length;
					while ((length = input.read(b)) != -1) {
						out.write(b, 0, length);
						currentSize += length; // 统计已经下载的长度
						if (step != 0 && currentSize / step != process) {
							process = currentSize / step;
							if (process % 5 == 0) {
							}
						}
					}
					out.flush();
					out.close();
					input.close();
				} catch (IOException e) {
					abortDownload(out, input);
					// A transfer failure propagates without changing the retry count.
					throw e;
				}
				// The completion reply is read before disconnecting, and the close runs whether or
				// not it succeeded. A failed completion becomes an IOException and leaves the
				// retry count unchanged.
				boolean completed = ftpClient.completePendingCommand();
				closeConnect();
				if (!completed)
					throw new IOException("ftpClient.completePendingCommand fail");
				retryDownload2TimesNow=0;
				return 0;

			}
			else
			{
				logger.error("!!!!!!!!!!no available space!!!!!!!!!:available:"+available+":serverSize:"+serverSize);
				retryDownload2TimesNow++;
				// The retry's own result is discarded, so this call still returns -3. With limit 3
				// and a fresh count, the first call sets count 1, and a retry that succeeds
				// returns 0 and resets the count, yet the caller receives -3.
				if(retryDownload2TimesNow<retryDownload2Times)
				downloadSingleFile2(serverPath, localPath, fileName);
				return -3;
			}
			
		} else {
			retryDownload2TimesNow++;
			// As with the space check, the recursive result is ignored and -2 is returned, even if
			// the file appears on a retry.
			if(retryDownload2TimesNow<retryDownload2Times)
			downloadSingleFile2(serverPath, localPath, fileName);
			return -2;
		}
	}

	public void deleteSingleFile(String serverPath,
			DeleteFileProgressListener listener) throws Exception {
		try {
			openConnect();
			listener.onDeleteProgress("ftp连接成功");
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDeleteProgress("ftp连接失败");
			return;
		}
		// A missing file returns here without closing the connection; openConnect can reuse it
		// later.
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length == 0) {
			listener.onDeleteProgress("ftp上文件不存在");
			return;
		} else {
			if (ftpClient.deleteFile(serverPath)) {
				listener.onDeleteProgress("ftp文件删除成功");
			} else {
				listener.onDeleteProgress("ftp文件删除失败");
			}
			closeConnect();
			listener.onDeleteProgress("ftp断开连接");
		}
	}
	/**
	 * 判断连接是否相符。如果不连接的是同一台FTP的服务器，则再次进行连接
 	 */
	private String oldHostName = "";
	/**
	 * Host and port of the current connection. They are updated before connect, so after a failed
	 * connect isConnected is false and the next call still reconnects.
	 */
	private int oldServerPort = 0;
	/**
	 * Reconnects when the client is disconnected or the target differs from the last one;
	 * otherwise it returns at once with the existing session. Being synchronized serializes
	 * connection setup on this object.
	 */
	public synchronized void openConnect() throws IOException {
		if (ftpClient == null)
			ftpClient = new FTPClient();

		if(ftpClient.isConnected()==false || !hostName.equals(oldHostName) || serverPort!=oldServerPort)
		{
			oldHostName = hostName;
			oldServerPort = serverPort;
			// The encoding applies to the control channel, so it is set before connect.
			ftpClient.setControlEncoding("GBK"); // 中文支持
			ftpClient.setDefaultTimeout(60000);// 60s超时
			ftpClient.setConnectTimeout(60000);
			ftpClient.setDataTimeout(60 * 1000 * 5);// 5分钟数据超时
	
			// 连接
			ftpClient.connect(hostName, serverPort);
			// This timeout applies to the open socket, so it must follow connect.
			ftpClient.setSoTimeout(60000);// 60s超时
			// 登陆
			ftpClient.login(userName, password);// 用户名和密码
			// login's boolean result is ignored. The last reply code is checked instead, and on a
			// negative reply the client disconnects and throws.
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				throw new IOException("ftpClient.login fail: replyCode=="
						+ reply);
			}
	
			// 语言 中文支持
			FTPClientConfig config = new FTPClientConfig(ftpClient
					.getSystemType().split(" ")[0]);
			config.setServerLanguageCode("zh");
			ftpClient.configure(config);
	
			// 使用被动模式设为默认
			ftpClient.enterLocalPassiveMode();
			// 二进制文件支持
			ftpClient.setFileType(2);
		}
	}

	/**
	 * 关闭FTP连接
	 * 
	 * @throws IOException
	 */
	public void closeConnect() throws IOException {
		// Logs out only when connected. The client is nulled in every case, so a second call does
		// nothing and the next openConnect starts fresh.
		if (ftpClient != null) {
			if (ftpClient.isConnected()) {
				// 注销登陆
				ftpClient.logout();
				ftpClient.disconnect();
			}
		}
		ftpClient = null;
	}

	/**
	 * Closes the transfer streams and the connection after a failed download, ignoring errors.
	 */
	private void abortDownload(OutputStream out, InputStream input) {
		// Each close is attempted independently, so a failing output stream does not stop the
		// input stream or the socket from closing.
		try {
			out.close();
		} catch (IOException e) {
		}
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
		}
		// Disconnects without logging out, because the session is already in an unknown state
		// after a transfer error.
		if (ftpClient != null) {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
			}
		}
		ftpClient = null;
	}

	/**
	 * 上传进度监听器接口
	 */
	public interface UploadProgressListener {
		/**
		 * Receives status text; in this class's direct calls the progress value is 0 and the file
		 * is given only with upload results.
		 */
		public void onUploadProgress(String currentStep,
				long uploadProgress, File targetFile);

	}

	/**
	 * In this class the file argument is non-null only with the success message, and progress is a
	 * 5% multiple or 0.
	 */
	public interface DownLoadProgressListener {
		/**
		 * 下载进度及结果
		 * 
		 * @param currentStep
		 *            当前操作步骤
		 * @param downProcess
		 *            当前进度
		 * @param targetFile
		 *            下载成功的文件
		 */
		public void onDownLoadProgress(String currentStep,
				long downProcess, File targetFile);
	}

	/**
	 * Receives connect, existence, result and disconnect status text in that order.
	 */
	public interface DeleteFileProgressListener {
		public void onDeleteProgress(String currentStep);
	}

}
