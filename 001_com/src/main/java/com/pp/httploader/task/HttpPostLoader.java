/*
 * Sends a byte payload by HTTP POST and wraps the reply in a FetchResult. fetch calls connect,
 * which opens and configures the connection and stores it in the connection field. fetch then
 * writes the payload, reads the whole response and passes the outgoing and incoming bytes through
 * the PPBaseDataHandler hooks. Because connection is a single instance field, set by connect and
 * disconnected in fetch's finally, fetches on one instance must not overlap.
 */
package com.pp.httploader.task;

import android.util.Log;

import com.pp.httploader.PPHttpLoader;
import com.pp.httploader.handler.PPBaseDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

/**
 * 通过HTTP POST请求接收数据
 */
public class HttpPostLoader extends Fetcher {
	/**
	 * urls records the request URLs of the first maxUrlCount successful connects across all
	 * instances. urlCount counts calls, not distinct URLs, so five fetches of one URL use up the
	 * quota while the set holds only one entry.
	 */
	private static Set urls;
	private static int urlCount = 0;
	private static int maxUrlCount = 5;
	private HttpURLConnection connection;

	public HttpPostLoader(PPBaseDataHandler handler) {
		super(handler);
	}

	/**
	 * 写错误信息
	 */
	private void logError(Throwable e) {
		if (PPHttpLoader.debug) {
			Log.e("PPHttpConfig", "init url occur error, msg:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * 连接HTTP POST请求
	 */
	@Override
	protected int connect(String url) {
		// Return codes: 0 on success, -1 for a null URL, -2 when no connection object comes back,
		// and -3 when anything throws.
		if (url == null) {
			return -1;
		} else {
			try {
				URL connectUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
				if (conn == null) {
					return -2;
				} else {
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Charset", "UTF-8");
					// The handler sees the configured connection before it is stored and used.
					handler.handlePostConnection(conn);
					this.connection = conn;
					return 0;
				}
			} catch (Throwable e) {
				this.logError(e);
				return -3;
			}
		}
	}

	@Override
	public FetchResult fetch(String url, byte[] data) {
		long coast = System.currentTimeMillis();

		FetchResult result;
		int id;
		// A null payload returns a code result at once, without opening a connection.
		if (data == null) {
			result = new FetchResult(-1610612731, (byte[]) null);
			return result;
		}

		try {
			id = this.connect(url);
			if (id != 0) {
				if (PPHttpLoader.debug) {
					Log.e("PPHttpConfig", "init url error, errorCode=" + id);
				}

				// A failed connect returns null rather than a FetchResult, so callers must handle
				// both.
				result = null;
				return result;
			} else {
				synchronized (HttpPostLoader.class) {
					if (urlCount < maxUrlCount) {
						++urlCount;
						if (urls == null) {
							urls = new HashSet();
						}

						synchronized (urls) {
							urls.add(url);
						}
					}
				}

				String getResultData = null;

				byte[] startTime;
				int httpResponseCode;
				ByteArrayOutputStream byteStream;
				try {
					startTime = handler.handlePostSendBytes(data);
					// A null from handlePostSendBytes means the original bytes are sent.
					if (startTime == null) {
						startTime = data;
					}

					OutputStream receiveEx = this.connection.getOutputStream();
					receiveEx.write(startTime);
					receiveEx.flush();
					receiveEx.close();
					httpResponseCode = this.connection.getResponseCode();
				} catch (UnknownHostException e) {
					throw e;
				} catch (SocketTimeoutException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}

				// Any status other than 200 gives the same code as an IOException, with no data.
				if (httpResponseCode != 200) {
					if (PPHttpLoader.debug) {
						Log.e("PPNetWorkHttpPost", "request data error, getHttpResponseCode is=" + httpResponseCode);
					}

					byte[] emptyData = null;
					result = new FetchResult(-1610612734, emptyData);
					return result;
				} else {
					getResultData = this.connection.getContentType();
					if (PPHttpLoader.debug) {
						Log.i("PPHttpConfig", "send success get contentType:" + getResultData);
					}

					try {
						DataInputStream receiveEx1 = new DataInputStream(this.connection.getInputStream());
						byteStream = new ByteArrayOutputStream();
						// The body is read in 8 KB chunks until end of stream, so the whole
						// response is held in memory at once.
						byte[] bufferSize = new byte[8192];

						int length;
						while ((length = receiveEx1.read(bufferSize, 0, bufferSize.length)) != -1) {
							byteStream.write(bufferSize, 0, length);
						}

						receiveEx1.close();
					} catch (SocketTimeoutException e) {
						throw e;
					} catch (IOException e) {
						throw e;
					}

					if (PPHttpLoader.debug) {
						Log.d("PPHttpConfig", "request coast time:" + (System.currentTimeMillis() - coast));
					}

					byte[] receivedData = byteStream.toByteArray();
					byte[] finalData = handler.handleReceiveBytes(receivedData, getResultData);
					int resultCode = 1;
					// Success is code 1 only when handleReceiveBytes returns data; a null from it
					// gives its own code.
					if (finalData == null) {
						resultCode = -1610612730;
					}

					result = new FetchResult(resultCode, finalData);
					return result;
				}
			}
		} catch (IOException e) {
			if (PPHttpLoader.debug) {
				Log.e("PPHttpConfig", "request data throw IO exception:" + e);
				e.printStackTrace();
			}

			result = new FetchResult(-1610612734, (byte[]) null);
		} catch (Throwable e) {
			if (PPHttpLoader.debug) {
				Log.e("PPHttpConfig", "request data occur error:" + e);
				e.printStackTrace();
			}

			result = new FetchResult(-1610612732, (byte[]) null);
			return result;
		} finally {
			if (this.connection != null) {
				this.connection.disconnect();
			}

		}

		return result;
	}
}
