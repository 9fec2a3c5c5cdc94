/*
 * Sends HTTP GET and form-encoded POST requests and records each outcome in resultCode (an HTTP
 * status or a negative error constant) and lastStatusCode (the raw status). post chooses between
 * HttpURLConnection and an Apache HttpClient by platform level and proxy state, while both GET
 * methods use a client from createClient, which adds gzip handling, proxy-dependent timeouts and a
 * TLS socket factory. GET bodies go through ResponseParser.parseNextUrl, and a non-empty result is
 * fetched again as a new URL, with cookies mirrored into the WebView CookieManager. abort works by
 * setting bAbort and tearing down the conn or httpClient fields that a running post has stored,
 * and each post clears those fields in its finally block. Because these are instance fields,
 * concurrent requests on one instance share them.
 */
package cn.uc.paysdk.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.prefs.SdkPrefs;
import cn.uc.paysdk.lib.utils.NetworkUtils;

/**
 * 说明： post、get请求逻辑类
 */
public class HttpRequester
{

    /**
     * Outcome of the most recent request: an HTTP status, or NO_NETWORK, NO_RESPONSE,
     * ERROR_UNKNOWN or ERROR_ABORTED; the boolean post compares it with 200.
     */
    protected int resultCode;//返回结果码

    /**
     * Read once in the constructor and not refreshed if the network changes; only get and
     * getWithRedirect apply it as DEFAULT_PROXY, overriding whatever setProxy put on the client.
     */
    protected HttpHost proxy = null;

    protected Context context = null;

    /**
     * Filled from Location headers by getWithRedirect and never cleared, so it keeps the last
     * redirect target seen by this instance.
     */
    private String redirectUrl = null;

    /**
     * Raw status of the last answered request; unlike resultCode it is not replaced by
     * ERROR_UNKNOWN or ERROR_ABORTED, and it stays -1 until a response arrives.
     */
    private int lastStatusCode = -1;

    /**
     * Connection of a running postByUrlConnection, held in a field so abort, called from another
     * thread, can disconnect it; null when no such request runs.
     */
    private HttpURLConnection conn = null;

    /**
     * Client of a running postByHttpClient, kept for abort; get and getWithRedirect use local
     * clients, so abort cannot reach them.
     */
    private HttpClient httpClient = null;

    //HTTP请求是否验证用户中断
    private boolean bAbort = false;

    //无网络
    public static final int NO_NETWORK = -1;

    //无回应
    public static final int NO_RESPONSE = -2;

    //未知错误
    public static final int ERROR_UNKNOWN = -3;

    //用户中断
    public static final int ERROR_ABORTED = -4;

    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    protected static final String HEADER_CONTENT_TYPE = "content-type";

    protected static final String ENCODING_GZIP = "gzip";

    protected static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Milliseconds, used for both connect and read timeouts off a proxy network.
     */
    private static final int TIMEOUT_SHORT = 20000;

    /**
     * Milliseconds, used for both timeouts when NetworkUtils reports a proxy network.
     */
    private static final int TIMEOUT_LONG = 40000;

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Lower case works because Apache HttpClient matches header names case-insensitively in
     * getHeaders.
     */
    private static final String HEADER_LOCATION = "location";

    //校验证书中的主机名
    private static X509HostnameVerifier HOSTNAME_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    /**
     * AppHolder.appContext must already be set when an instance is built, since every request
     * method checks the network through this context.
     */
    public HttpRequester()
    {
        context = AppHolder.appContext;
        proxy = NetworkUtils.getProxy(context);   //获取当前代理服务器
    }

    /**
     * Example: on a proxy network this returns 40000, otherwise 20000; callers use the same value
     * for connect and read timeouts.
     */
    public static int getTimeout(Context context)
    {
        return NetworkUtils.isProxyNetwork(context) ? TIMEOUT_LONG : TIMEOUT_SHORT;
    }

    /**
     * Returns the cookie string the WebView CookieManager holds for the URL, or null; get sends it
     * as the Cookie header, so cookies stored by syncCookies flow back into later requests.
     */
    private String getCookie2(String url)
    {
        CookieManager cookieManage = CookieManager.getInstance();
        return cookieManage.getCookie(url);
    }

    /**
     * The proxy is set only when NetworkUtils reports a proxy network and yields a host; otherwise
     * the client connects directly.
     */
    private static void setProxy(DefaultHttpClient httpClient, Context context)
    {
        if(NetworkUtils.isProxyNetwork(context))
        {
            String hostName = NetworkUtils.getProxyHost(context);
            if(hostName != null)
            {
                HttpHost host = new HttpHost(hostName, NetworkUtils.getProxyPort(context));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
            }
        }
    }

    /**
     * 从指定网络流读取数据
     *
     * @param is 输入流
     * @return 返回byte数组
     */
    private static byte[] readStream(InputStream is) throws IOException
    {
        // Copies the stream to memory in 1024-byte chunks until read returns -1, so the whole body
        // is held at once; the stream is not closed here.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while((len = is.read(buffer, 0, buffer.length)) != -1)
        {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }

    /**
     * Each call builds a new client with its own thread-safe connection manager, and the caller
     * must shut that manager down when done. If any step of the https setup throws, the stack
     * trace is printed and only the http scheme is registered, so https URLs then have no scheme
     * in this client.
     */
    protected static DefaultHttpClient createClient(final Context context)
    {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        try
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store; it only satisfies the superclass
            // constructor, while TlsSocketFactory makes its sockets from a context set up with the
            // platform's default trust managers.
            trustStore.load(null, null);
            SSLSocketFactory ssf = new TlsSocketFactory(trustStore);
            ssf.setHostnameVerifier(HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", ssf, 443));
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        HttpParams httpParams = new BasicHttpParams();
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        // Both timeouts come from getTimeout, e.g. 40000 ms each on a proxy network.
        HttpConnectionParams.setConnectionTimeout(httpParams, getTimeout(context));
        HttpConnectionParams.setSoTimeout(httpParams, getTimeout(context));

        DefaultHttpClient client = new DefaultHttpClient(connectionManager, httpParams);

        setProxy(client, context);

        //压缩
        client.addRequestInterceptor(new HttpRequestInterceptor()
        {
            // Adds gzip only when the caller has not set Accept-Encoding, so an explicit value is
            // kept.
            public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException
            {
                if(!request.containsHeader(HEADER_ACCEPT_ENCODING))
                {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                }
            }
        });

        // Wraps the entity in GzipEntity when any element of Content-Encoding is gzip, in any
        // letter case; because this runs before callers read the entity, EntityUtils and the
        // readers in get see decompressed bytes.
        client.addResponseInterceptor(new HttpResponseInterceptor()
        {
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException
            {
                final HttpEntity entity = response.getEntity();
                if(entity == null)
                {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if(encoding != null)
                {
                    for(HeaderElement element : encoding.getElements())
                    {
                        if(element.getName().equalsIgnoreCase(ENCODING_GZIP))
                        {
                            response.setEntity(new GzipEntity(response.getEntity()));
                            break;
                        }
                    }
                }
            }
        });
        return client;
    }

    //GZIP解压
    public static class GzipEntity extends HttpEntityWrapper
    {
        /**
         * Wrapper whose content is the gunzipped form of the wrapped entity's stream.
         */
        public GzipEntity(HttpEntity wrapped)
        {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {
            // A new GZIPInputStream is built on each call over the wrapped stream, which for a
            // network entity can normally be consumed only once.
            InputStream wrappedStream = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedStream);
        }

        @Override
        public long getContentLength()
        {
            // -1 means unknown length, since the decompressed size differs from the Content-Length
            // of the compressed body.
            return -1;
        }
    }

    /**
     *
     * @param urlStr       网络连接
     * @param bytesOfParam 参数
     * @return 响应数据，失败或中断时为null
     * @throws ClientProtocolException
     * @throws IOException
     */
    private byte[] postByHttpClient(String urlStr, byte[] bytesOfParam) throws ClientProtocolException, IOException
    {
        // Sends bytesOfParam as a form body through a fresh HttpClient. An exception raised after
        // abort is reported as ERROR_ABORTED and swallowed, while any other exception is rethrown;
        // the finally block sets resultCode from the response (or NO_RESPONSE) before the abort
        // override.
        byte[] rsp = null;
        boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
        //无网络
        if(!isNetConnected)
        {
            resultCode = NO_NETWORK;
            return rsp;
        }

        HttpResponse response = null;
        try
        {
            // Stored in the field so abort can shut down its connection manager while execute is
            // blocked.
            httpClient = createClient(context);
            HttpPost httppost = new HttpPost(urlStr);
            httppost.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM);
            httppost.setEntity(new ByteArrayEntity(bytesOfParam));
            //判断用户是否中断，中断就不发送HTTP请求
            if(!bAbort)
            {
                // Skipped when abort came before this point, which leaves response null and rsp
                // null.
                response = httpClient.execute(httppost);
                rsp = EntityUtils.toByteArray(response.getEntity());
                // Shut down only on this successful path; the finally block clears the field
                // afterwards.
                httpClient.getConnectionManager().shutdown();
            }
        } catch(ClientProtocolException e)
        {
            // abort shuts down the connection manager, which makes execute or the body read throw;
            // with bAbort set this is expected and is not passed to the caller.
            if(bAbort)
            {
                Log.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
                resultCode = ERROR_ABORTED;
            } else
            {
                throw e;
            }
        } catch(IOException e)
        {
            if(bAbort)
            {
                Log.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
                resultCode = ERROR_ABORTED;
            } else
            {
                throw e;
            }
        } finally
        {

            // Example: if abort arrives after a 200 answer, resultCode first becomes 200, then
            // ERROR_ABORTED below, rsp is dropped to null and lastStatusCode stays 200.
            if(response != null)
            {
                int iReplyCode = response.getStatusLine().getStatusCode();
                resultCode = iReplyCode;//获取HTTP返回码
                lastStatusCode = resultCode;
            } else
            {
                resultCode = NO_RESPONSE;//无回应，连接超时
            }

            //用户中断
            if(bAbort)
            {
                resultCode = ERROR_ABORTED;
                rsp = null;
            }

            // Resetting the flag here keeps an abort from carrying over into the next request on
            // this instance.
            bAbort = false;
            conn = null;
            httpClient = null;
        }

        return rsp;
    }

    /**
     *
     * @param urlStr       网络连接
     * @param bytesOfParam 参数
     * @return 响应数据，失败或中断时为null
     * @throws ClientProtocolException
     * @throws IOException
     */
    private byte[] postByUrlConnection(String urlStr, byte[] bytesOfParam) throws ClientProtocolException, IOException
    {
        // Sends the form body over HttpURLConnection; abort handling matches postByHttpClient, but
        // resultCode is only rewritten in finally when aborted, so after a failure before any
        // response it keeps whatever value it had before.
        byte[] rsp = null;
        boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
        if(!isNetConnected)
        {
            resultCode = NO_NETWORK;
            return rsp;
        }

        Context context = this.context;
        try
        {
            URL url = new URL(urlStr);
            // Stored in the field so abort can disconnect it from another thread.
            conn = (HttpURLConnection) url.openConnection();
            //设置读写超时
            conn.setConnectTimeout(getTimeout(context));
            conn.setReadTimeout(getTimeout(context));
            //设置POST类型为正常的application/x-www-form-urlencoded
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Redirects are followed inside HttpURLConnection, so the status read below belongs to
            // the final hop.
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", HttpRequester.CONTENT_TYPE_FORM);
            // System properties are process-wide: keep-alive and the proxy settings below affect
            // other HttpURLConnection users in the process too. They are set after openConnection
            // and before connect.
            System.setProperty("http.keepAlive", "false");

            //设置代理
            if(NetworkUtils.isProxyNetwork(this.context))
            {
                String hostName = NetworkUtils.getProxyHost(this.context);
                if(hostName != null)
                {
                    System.setProperty("http.proxyHost", hostName);
                    System.setProperty("http.proxyPort",
                            String.valueOf(NetworkUtils.getProxyPort(this.context)));
                } else
                {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
            } else
            {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }

            // If abort was called before this point, the connection opens but nothing is written
            // and the finally block reports ERROR_ABORTED with a null body.
            conn.connect();
            //判断用户是否中断，中断就不发送HTTP请求
            if(!bAbort)
            {
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(bytesOfParam);
                outStream.flush();
                // Blocks until the status line arrives; resultCode and lastStatusCode are set
                // before the body is read.
                int iReplyCode = conn.getResponseCode();//获取HTTP返回码
                resultCode = iReplyCode;
                lastStatusCode = resultCode;

                outStream.close();

                // HttpURLConnection throws an IOException from getInputStream for statuses of 400
                // and above, so the caller gets that exception while resultCode already holds the
                // status.
                rsp = readStream(conn.getInputStream());//获取输入流中数据
                conn.disconnect();
            }
        } catch(ClientProtocolException e)
        {
            if(bAbort)
            {
                Log.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                resultCode = ERROR_ABORTED;
            } else
            {
                throw e;
            }
        } catch(IOException e)
        {
            if(bAbort)
            {
                Log.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                resultCode = ERROR_ABORTED;
            } else
            {
                throw e;
            }
        } finally
        {
            //用户中断
            if(bAbort)
            {
                resultCode = ERROR_ABORTED;
                rsp = null;
            }

            bAbort = false;
            conn = null;
            httpClient = null;
        }

        return rsp;
    }

    /**
     * 返回请求结果码
     */
    public int getResultCode()
    {
        return resultCode;
    }

    /**
     *
     * @param url    网络连接
     * @param params 参数
     */
    public String get(String url, HashMap<String, String> params)
    {
        // Returns an empty string when there is no network; otherwise the body, or the body of the
        // URL it names.
        String bodyStr = "";

        Context context = this.context;
        boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
        if(!isNetConnected)
        {
            resultCode = NO_NETWORK;
            return bodyStr;
        }

        StringBuilder sb = new StringBuilder();
        // Parameters are URL-encoded and appended as a query string.
        url = appendParams(url, params);
        //请求网络
        DefaultHttpClient httpClient = null;
        BufferedReader bufferedReader = null;
        HttpResponse response = null;
        boolean complete = false;
        //调试用
        Log.d("getBodyStrByGet", url);
        try
        {
            httpClient = createClient(context);
            HttpParams httpParams = httpClient.getParams();
            //设置代理
            if(proxy != null)
            {
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Log.d("getBodyStrByGet", proxy.getHostName() + "," + proxy.getPort());
            } else
            {
                Log.d("getBodyStrByGet", "proxy is null");
            }
            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Accept", "*/*");
            httpGet.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM);
            // Sends cookies stored by the WebView CookieManager, including those copied in by
            // earlier syncCookies calls.
            String sc = getCookie2(url);
            if(sc != null && sc.length() > 0)
            {
                httpGet.setHeader("Cookie", sc);
            }
            response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();

            //缓存设置为1024
            bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent()), 1024);
            String line = null;
            while((line = bufferedReader.readLine()) != null)
            {
                sb.append(line);
                sb.append("\r\n");
            }
            //同步Cookie
            syncCookies(url, httpClient);
            // A non-empty result here is treated below as a follow-up URL to fetch.
            bodyStr = ResponseParser.parseNextUrl(sb.toString(), response, url);
            // Set only when the body was read and parsed in full; every exception above is
            // swallowed and leaves it false.
            complete = true;

        } catch(ClientProtocolException e)
        {

        } catch(IOException e)
        {

        } catch(IllegalStateException e)
        {

        } catch(Exception e)
        {

        } finally
        {
            // Example: a 200 answer whose body read throws gives resultCode ERROR_UNKNOWN but
            // lastStatusCode 200; no response at all gives NO_RESPONSE.
            if(response != null)
            {
                int iReplyCode = response.getStatusLine().getStatusCode();
                // A body that could not be read or parsed whole is reported as an error.
                resultCode = complete ? iReplyCode : ERROR_UNKNOWN;
                lastStatusCode = iReplyCode;
            } else
            {
                resultCode = NO_RESPONSE;//无回应，连接超时
            }
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            //关闭
            if(httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
        //调试用
        Log.d("getBodyStrByGet", sb.toString());
        if(bodyStr != null && bodyStr.length() > 0)
        {
            // Fetches the URL returned by parseNextUrl with no parameters; its result replaces
            // this body, and resultCode then describes that later request.
            bodyStr = get(bodyStr, new HashMap<String, String>());
        } else
        {
            bodyStr = sb.toString();
        }

        return bodyStr;
    }

    /**
     * 同步保持Cookie
     */
    public void syncCookies(String url, DefaultHttpClient httpClient)
    {
        // createInstance must run before CookieSyncManager.getInstance below; it returns the
        // existing instance when one exists.
        CookieSyncManager.createInstance(AppHolder.appContext);
        CookieManager cookieManage = CookieManager.getInstance();
        cookieManage.setAcceptCookie(true);
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        for(Cookie cookie : cookies)
        {
            // Example: a cookie sid=1 with domain d and path / becomes "sid=1; Domain=d; Path=/",
            // plus an Expires part when the cookie has an expiry date.
            String cookieStr = cookie.getName() + "=" + cookie.getValue();
            if(cookie.getDomain() != null)
            {
                cookieStr += "; Domain=" + cookie.getDomain();
            }
            if(cookie.getPath() != null)
            {
                cookieStr += "; Path=" + cookie.getPath();
            }
            if(cookie.getExpiryDate() != null)
            {
                cookieStr += "; Expires=" + cookie.getExpiryDate().toGMTString();
            }
            // The semicolon added here is removed again just below, so the stored string ends with
            // its last attribute.
            cookieStr = cookieStr + ";";
            if(cookieStr.length() > 0)
            {
                cookieStr = cookieStr.substring(0, cookieStr.length() - 1);
            }
            // Each cookie is stored under the request URL, with its own domain and path passed as
            // attributes, and syncing happens once per cookie.
            cookieManage.setCookie(url, cookieStr);
            cookieManage.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     *
     * @param urlStr       网络连接
     * @param bytesOfParam 参数
     * @return 响应数据，失败或中断时为null
     * @throws ClientProtocolException
     * @throws IOException
     */
    public byte[] post(String urlStr, byte[] bytesOfParam) throws ClientProtocolException, IOException
    {
        // SdkPrefs.redirect may return a different URL, and every later step uses its result.
        urlStr = SdkPrefs.redirect(urlStr);
        /**
         * SDK 9及以上用HttpURLConnection；更低版本根据代理情况和系统版本在HttpClient与HttpURLConnection之间选择
         */
        if(Integer.parseInt(Build.VERSION.SDK) >= 9)
        {
            // Build.VERSION.SDK is a string holding the API level; level 9 and above always use
            // HttpURLConnection.
            return postByUrlConnection(urlStr, bytesOfParam);
        } else if(NetworkUtils.isProxyNetwork(context))
        {
            // Reached only below level 9: e.g. level 8 on a proxy network uses HttpClient, level 7
            // or lower always does, and level 8 without a proxy falls through to
            // HttpURLConnection.
            return postByHttpClient(urlStr, bytesOfParam);
        } else if(Integer.parseInt(Build.VERSION.SDK) <= 7)
        {
            return postByHttpClient(urlStr, bytesOfParam);
        } else
        {
            return postByUrlConnection(urlStr, bytesOfParam);
        }
    }

    /**
     * Form-posts the params (UTF-8).
     *
     * @return the answer's body, null when there is no network or the request was aborted
     */
    public byte[] post(String urlStr, Map<String, String> params) throws ClientProtocolException, IOException
    {
        // Exceptions from the chosen transport propagate to the caller.
        return post(urlStr, formBody(params));
    }

    /**
     * Form-posts the params (UTF-8).
     *
     * @return whether the server answered 200
     */
    public boolean post(String urlStr, HashMap<String, Object> params)
    {
        try
        {
            // True only when a body came back and resultCode is 200; a null body (no network or
            // abort) or any IOException, ClientProtocolException included, gives false.
            return post(urlStr, formBody(params)) != null && resultCode == 200;
        } catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Keys are copied as they are, and values are UTF-8 URL-encoded with null becoming empty; e.g.
     * {a="x y", b=null} yields "a=x+y&b=" in map iteration order, and an empty map yields zero
     * bytes.
     */
    private static byte[] formBody(Map<String, ?> params) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, ?> entry : params.entrySet())
        {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), CHARSET_UTF8));
        }
        return sb.toString().getBytes(CHARSET_UTF8);
    }

    public int getLastStatusCode()
    {
        return lastStatusCode;
    }

    /**
     * GET请求，自行处理重定向
     */
    public String getWithRedirect(String url, HashMap<String, String> params)
    {
        // Like get, but redirects are handled here instead of inside HttpClient, no Cookie header
        // is sent and cookies are not synced.
        String bodyStr = "";
        Context context = this.context;
        boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
        if(!isNetConnected)
        {
            resultCode = NO_NETWORK;
            return bodyStr;
        }

        StringBuilder sb = new StringBuilder();
        url = appendParams(url, params);
        //请求网络
        DefaultHttpClient httpClient = null;
        BufferedReader bufferedReader = null;
        HttpResponse response = null;
        boolean complete = false;
        Log.d("getBodyStrWithRedirect", url);
        try
        {
            httpClient = createClient(context);
            HttpParams httpParams = httpClient.getParams();
            // With automatic redirects off, a 3xx answer reaches the switch below with its
            // Location header intact.
            HttpClientParams.setRedirecting(httpParams, false);//不允许支持httpClient直接进行重定向
            if(proxy != null)
            {
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Log.d("getBodyStrWithRedirect", proxy.getHostName() + "," + proxy.getPort());
            } else
            {
                Log.d("getBodyStrWithRedirect", "proxy is null");
            }
            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Accept", "*/*");
            httpGet.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM);
            response = httpClient.execute(httpGet);
            Log.d("getBodyStrWithRedirect", "getStatusLine = " + response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            //缓存设置为1024
            bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent()), 1024);
            String line = null;
            while((line = bufferedReader.readLine()) != null)
            {
                sb.append(line);
                sb.append("\r\n");
            }
            bodyStr = ResponseParser.parseNextUrl(sb.toString(), response, url);
            complete = true;

        } catch(ClientProtocolException e)
        {

        } catch(IOException e)
        {

        } catch(IllegalStateException e)
        {

        } catch(Exception e)
        {

        } finally
        {
            if(response != null)
            {
                int iReplyCode = response.getStatusLine().getStatusCode();
                // A body that could not be read or parsed whole is reported as an error.
                resultCode = complete ? iReplyCode : ERROR_UNKNOWN;
                lastStatusCode = iReplyCode;
            } else
            {
                resultCode = NO_RESPONSE;//无回应，连接超时
            }
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            //不要盲目切断连接
            //处理重定向情况
        }
        Log.d("getBodyStrWithRedirect", sb.toString());
        // Only the exact codes 301, 302, 303 and 307 are followed; every other resultCode,
        // including the negative error codes, goes to the default branch.
        switch(getResultCode())
        {
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
            case HttpStatus.SC_SEE_OTHER:
            case HttpStatus.SC_TEMPORARY_REDIRECT:
                Header[] hs = response.getHeaders(HEADER_LOCATION);
                for(Header h : hs)
                {
                    // With several Location headers, the last one is kept in redirectUrl and
                    // followed.
                    redirectUrl = h.getValue();
                    Log.d("getBodyStrWithRedirect", "_redirectUrl = " + redirectUrl);
                }
                // Follows the target with no parameters; the result of that call becomes this
                // method's result, so resultCode and lastStatusCode then describe the final hop.
                bodyStr = getWithRedirect(redirectUrl, new HashMap<String, String>());
                break;
            default:

                //关闭
                if(httpClient != null)
                {
                    // The client is shut down only in this branch, after the body has been read.
                    httpClient.getConnectionManager().shutdown();
                }
                if(bodyStr != null && bodyStr.length() > 0)
                {
                    // As in get, a non-empty parsed result is fetched as the next URL.
                    bodyStr = getWithRedirect(bodyStr, new HashMap<String, String>());
                } else
                {
                    bodyStr = sb.toString();
                }
        }
        return bodyStr;
    }

    public String appendParams(String baseUrl, HashMap<String, String> params)
    {
        StringBuilder sb = new StringBuilder("");
        if(params != null && params.size() > 0)
        {
            String paramsString = "";

            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            String encodeStr = "";
            Map.Entry<String, String> entry = null;
            while(it.hasNext())
            {
                entry = it.next();
                try
                {
                    // Keys are appended unencoded; only values pass through URLEncoder, with null
                    // treated as empty.
                    sb.append(entry.getKey());
                    sb.append("=");
                    encodeStr = entry.getValue();
                    if(entry.getValue() == null)
                    {
                        encodeStr = "";
                    }
                    encodeStr = URLEncoder.encode(encodeStr, CHARSET_UTF8);
                    sb.append(encodeStr);
                    sb.append("&");
                } catch(UnsupportedEncodingException e)
                {
                    Log.w("encodeUrlWithParams", e.getMessage());
                } catch(Exception e)
                {
                    Log.w("encodeUrlWithParams", e.getMessage());
                }
            }
            paramsString = sb.toString();
            // Drops the trailing "&" added after the last pair.
            if(paramsString.length() > 0)
            {
                paramsString = paramsString.substring(0, sb.length() - 1);
            }
            baseUrl = baseUrl + "?" + paramsString;
        }
        return baseUrl;
    }

    /**
     * True after any redirect followed by getWithRedirect on this instance, because redirectUrl is
     * never reset.
     */
    public boolean hasRedirectUrl()
    {
        return redirectUrl != null;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    /**
     * Checks the active network through ConnectivityManager directly, separately from the
     * NetworkUtils check the request methods use.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(null != activeNetworkInfo && NetworkInfo.State.CONNECTED == activeNetworkInfo.getState())
        {
            return true;
        }
        return false;
    }

    /**
     * 中断HTTP请求
     */
    public void abort()
    {
        // The flag is set before tearing down so that the exception this causes in the running
        // post is classified as ERROR_ABORTED. Only post requests are reached this way. If no post
        // is running, the flag stays set and the next post is treated as aborted: the HttpClient
        // path skips execute, and the HttpURLConnection path connects but writes nothing, both
        // returning null.
        bAbort = true;
        if(conn != null)
        {
            conn.disconnect();
        }
        if(httpClient != null)
        {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * SSLSocketFactory whose sockets come from a "TLS" SSLContext with the platform's default key
     * and trust managers, while the superclass keeps the hostname verifier that createClient sets.
     */
    private static class TlsSocketFactory extends SSLSocketFactory
    {
        /**
         * SSLContext.getInstance runs before the constructor body and may throw
         * NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException
        {
            super(keyStore);

            //使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException
        {
            // Both createSocket overrides take sockets from sslContext rather than from the
            // superclass keystore. A layered socket (a tunnel through the proxy) is checked against
            // the hostname verifier here, as the superclass does.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException
        {
            // On a host mismatch verify throws an IOException, so the socket is not returned to
            // HttpClient.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }
    }
}
