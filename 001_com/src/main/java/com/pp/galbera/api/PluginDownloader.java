/*
 * Downloads a plugin package over HTTP into a temporary file, resuming from the bytes already
 * there, then checks the declared size and the MD5 before moving the file to the plugin's final
 * path. downloadPlugin does the whole transfer synchronously and returns true only when the final
 * rename succeeds. submitDownload wraps the work in a DownloadTask and hands it to a
 * SerialExecutor kept per package name, which is created on first use and reused for later
 * requests for that package.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.tag.PPPluginLoaderTag;
import com.pp.galbera.concurrent.SerialExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

final class PluginDownloader implements PPPluginLoaderTag {
	Context context;
	/**
	 * Maps a package name to the SerialExecutor that runs that package's download tasks.
	 */
	private Map executors;

	protected PluginDownloader(Context context) {
		this.context = context;
		this.executors = new HashMap();
	}

	final boolean downloadPlugin(PPPluginUpdateInfo updateInfo) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		RandomAccessFile file = null;
		try {
			String tmpPath = updateInfo.getPluginTmpPath(this.context);
			File tmpFile = new File(tmpPath);
			if (tmpFile.exists()) {
				// 已下载的临时文件不小于校验大小时，重新下载
				if (tmpFile.length() >= updateInfo.checkSize) {
					// With a checkSize of zero or below, any existing temporary file passes this
					// test, so it is always recreated and the download starts from zero.
					tmpFile.delete();
					tmpFile.createNewFile();
				}
			} else {
				tmpFile.createNewFile();
			}

			String filePath = tmpFile.getAbsolutePath();
			file = new RandomAccessFile(tmpFile, "rw");
			if (PPGalbeRa.DEBUG) {
				Log.d("PPPluginDownloader", "startConnection for url " + updateInfo.pluginUrl);
			}
			connection = (HttpURLConnection) new URL(updateInfo.pluginUrl).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg application/x-ms-application, */*");
			connection.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Accept-Encoding", "identity");
			// For example, with 400 bytes already on disk the request asks for bytes=400-, and the
			// new data is written from offset 400.
			long downloadedLength = tmpFile.length();
			// 从已下载的位置继续下载
			connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
			stream = connection.getInputStream();
			// A server that ignores the Range sends the whole file, so the part is dropped.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadedLength = 0L;
				file.setLength(0L);
			}
			// The size check adds the response length to the file's current length. A 206 reply
			// for bytes=400- carrying 600 bytes gives 1000. After a 200 reply the file was
			// truncated to 0, so the full length alone must equal checkSize. A checkSize of zero
			// or below skips the check.
			long contentLength = connection.getContentLength();
			if (updateInfo.checkSize > 0L && updateInfo.checkSize != contentLength + tmpFile.length()) {
				if (PPGalbeRa.DEBUG) {
					Log.w("PPPluginDownloader", "check size before download plugin -> false");
				}
				return false;
			}
			if (PPGalbeRa.DEBUG) {
				Log.w("PPPluginDownloader", "check size before download plugin -> true");
			}
			file.seek(downloadedLength);
			if (PPGalbeRa.DEBUG) {
				Log.d("PPPluginDownloader", "seek to " + downloadedLength);
			}
			byte[] buffer = new byte[65536];
			while (true) {
				int read = stream.read(buffer);
				if (read == -1) {
					break;
				}
				if (PPGalbeRa.DEBUG) {
					Log.d("PPPluginDownloader", "write to file: " + read);
				}
				file.write(buffer, 0, read);
			}
			if (PPGalbeRa.DEBUG) {
				Log.d("PPPluginDownloader", "download plugin completed -> " + filePath);
			}
			// The MD5 strings are compared with equals, so letter case must match as well. On a
			// mismatch the temporary file stays on disk and false is returned.
			boolean md5Matched = updateInfo.checkMD5.equals(PluginFileHandler.fileMd5(filePath));
			if (PPGalbeRa.DEBUG) {
				Log.d("PPPluginDownloader", "check md5 for download plugin file -> " + md5Matched);
			}
			if (md5Matched) {
				File pluginFile = new File(updateInfo.getPluginPath(this.context));
				// Any existing plugin file is deleted first so the rename can put the verified
				// file in its place. The result of renameTo is what the caller gets.
				pluginFile.delete();
				return tmpFile.renameTo(pluginFile);
			}
			return false;
		} catch (Exception e) {
			if (PPGalbeRa.DEBUG) {
				Log.w("PPPluginDownloader", "download failed -> " + e.getClass().getName());
			}
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	protected final void submitDownload(PPPluginUpdateInfo updateInfo, PluginFileHandler downloader) {
		String jobId = updateInfo.packageName;
		SerialExecutor executor = (SerialExecutor) this.executors.get(jobId);
		if (executor == null) {
			executor = new SerialExecutor();
			this.executors.put(jobId, executor);
		}

		DownloadTask downloadTask = new DownloadTask(this, updateInfo, downloader);
		executor.execute(downloadTask);
	}
}
