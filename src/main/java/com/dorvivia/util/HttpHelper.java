/*
 * Builds a pooled HTTP client and runs GET or form-encoded POST requests through it. GetHttpClient
 * configures HTTP/1.1, UTF-8 content, connect and read timeouts and the http and https schemes,
 * and every request helper takes that client as its first argument. The stream helpers execute one
 * request and hand back the response body; the string and byte helpers call them, read the body
 * through StreamHelper and close the stream in a finally block. Shutdown releases the client's
 * connection manager once the caller has finished with that client.
 */
package com.dorvivia.util;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper {
	/**
	 * @return httpClient
	 */
	public static HttpClient GetHttpClient(){

        // One params object is given to both the connection manager and the client, so both use
        // the same protocol and timeout settings.
        HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// With expect-continue on, a POST with a body sends an Expect: 100-continue header and
		// waits for the server's go-ahead before sending the form data.
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Both values are in milliseconds: a connection attempt may take up to 3 s, and any single
		// read may block for up to 5 s.
		HttpConnectionParams.setConnectionTimeout(params, 3000);    // 设置连接超时
        HttpConnectionParams.setSoTimeout(params, 5000);    // 设置socket超时
		// The registry picks the socket factory and default port from the URL scheme: http uses
		// plain sockets on 80 and https uses SSL sockets on 443 when the URL gives no port.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
        // A thread-safe manager lets several threads share one client; the returned client owns
        // it, which is why Shutdown goes through getConnectionManager.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * 关闭httpclient资源
	 * @param aHttpClient
	 */
	public static void Shutdown(HttpClient aHttpClient){
		// Both null checks make Shutdown a no-op for a missing client; after shutdown the client's
		// connections are closed and it cannot send more requests.
		if(aHttpClient!=null && aHttpClient.getConnectionManager()!=null){
		    aHttpClient.getConnectionManager().shutdown();
		}
	}

    /**
     * @param aUrl 获取url（get方法）对应的信息的字节流
     * @return Get得到的输入流
     * @throws Exception
     */
    public static InputStream GetForInputStream(HttpClient aHttpClient,String aUrl) throws Exception {
        // The status code is not examined, so whatever body the server sends back, success or
        // error page, is what the caller reads.
        HttpGet request = new HttpGet();
        // A malformed string makes the URI constructor throw URISyntaxException before any request
        // is sent.
        request.setURI(new URI(aUrl));
        HttpResponse response=aHttpClient.execute(request);
        // The caller owns this stream and must close it, because the pooled connection stays in
        // use until the body is consumed or the stream is closed.
        return response.getEntity().getContent();
    }

    /**
     * @param aURI 获取uri（get方法）对应的信息的字节流
     * @return Get得到的输入流
     * @throws Exception
     */
    public static InputStream GetForInputStream(HttpClient aHttpClient,URI aURI) throws Exception {
            // Same as the string overload, but the URI is already parsed, so no syntax error can
            // arise here.
            HttpGet request = new HttpGet();
            request.setURI(aURI);
            HttpResponse response=aHttpClient.execute(request);
            return response.getEntity().getContent();
    }

    /**
     * @param aUrl 获取url（get方法）对应的信息的字符串
     * @return Get得到的字符串
     * @throws Exception
     */
    public static String GetForString(HttpClient aHttpClient,String aUrl) throws Exception {
        // Starting at null lets the finally block tell whether a stream was obtained; if execute
        // throws, there is nothing to close.
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aUrl);
            // The return value is computed before the finally block runs, so the whole body is
            // read before the stream is closed.
            return StreamHelper.ReadAllString(in);
        } finally {
            if (in != null) {
                in.close();
            }
                                }
                            }

    /**
     * @param aURI 获取uri（get方法）对应的信息的字符串
     * @return Get得到的字符串
     * @throws Exception
     */
    public static String GetForString(HttpClient aHttpClient,URI aURI) throws Exception {
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aURI);
            return StreamHelper.ReadAllString(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * @param aIntLen 读取时使用的长度参数
     * @param aUrl 获取url（get方法）对应的信息的字节流
     * @return Get得到byte[]
     * @throws Exception
     */
    public static byte[] GetForBytes(HttpClient aHttpClient,String aUrl,int aIntLen) throws Exception {
        // aIntLen is passed unchanged to StreamHelper.ReadAllBytes.
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aUrl);
            return StreamHelper.ReadAllBytes(in,aIntLen);
        } finally {
            if (in != null) {
                in.close();
                }
            }
        }

    /**
     * @param aUrl 获取url（get方法）对应的信息的字节流
     * @return Get得到byte[]
     * @throws Exception
     */
    public static byte[] GetForBytes(HttpClient aHttpClient,String aUrl) throws Exception {
        // Same as the overload above with the length argument fixed at 128.
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aUrl);
            return StreamHelper.ReadAllBytes(in, 128);
        } finally {
            if (in != null) {
                in.close();
                        }
                    }
                }

    /**
     * @param aIntLen 读取时使用的长度参数
     * @param aURI 获取uri（get方法）对应的信息的字节流
     * @return Get得到byte[]
     * @throws Exception
     */
    public static byte[] GetForBytes(HttpClient aHttpClient,URI aURI,int aIntLen) throws Exception {
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aURI);
            return StreamHelper.ReadAllBytes(in, aIntLen);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * @param aURI 获取uri（get方法）对应的信息的字节流
     * @return Get得到byte[]
     * @throws Exception
     */
    public static byte[] GetForBytes(HttpClient aHttpClient,URI aURI) throws Exception {
        // URI counterpart of the two-argument string version, again with the length argument fixed
        // at 128.
        InputStream in = null;
        try {
            in = GetForInputStream(aHttpClient,aURI);
            return StreamHelper.ReadAllBytes(in, 128);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Appends to the caller's list in place, so the list must already exist.
     */
    public static void  PostParameters(List<NameValuePair> postParameters, String name, String value) {
        postParameters.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns the list it was given, or a new one when given null, so calls can be chained:
     * GetPostParameters(GetPostParameters(null, "a", "1"), "b", "2") yields [a=1, b=2].
     */
    public static List<NameValuePair> GetPostParameters(List<NameValuePair> postParameters, String name, String value) {
        List<NameValuePair> temp = postParameters;
        if (temp == null) {
            temp = new ArrayList<NameValuePair>();
        }
        temp.add(new BasicNameValuePair(name, value));
        return temp;
    }

    public static InputStream PostForInputStream(HttpClient aHttpClient, String aUrl, List<NameValuePair> postParameters) throws Exception{
        HttpPost request = new HttpPost();
        request.setURI(new URI(aUrl));
        // Each pair becomes name=value in an application/x-www-form-urlencoded body, for example
        // a=1&b=2, with the values percent-encoded as UTF-8.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
        request.setEntity(formEntity);
        // The form body is sent in this call; the returned stream must be closed by the caller
        // just as with GET.
        HttpResponse response = aHttpClient.execute(request);

        return response.getEntity().getContent();
    }
    public static InputStream PostForInputStream(HttpClient aHttpClient ,URI aURI,List<NameValuePair> postParameters) throws Exception{
        HttpPost request = new HttpPost();
        request.setURI(aURI);
        // Same encoding as the string overload; an empty parameter list gives an empty body.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
        request.setEntity(formEntity);
        HttpResponse response = aHttpClient.execute(request);

        return response.getEntity().getContent();
    }

    /**
     * Reads the POST response body fully into a string and closes the stream even when reading
     * fails.
     */
    public static String PostForString(HttpClient aHttpClient,String aUrl,List<NameValuePair> postParameters) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aUrl,postParameters);
                    return StreamHelper.ReadAllString(in);
                } finally {
            if (in != null) {
                in.close();
                }
            }
         }

    public static String PostForString(HttpClient aHttpClient,URI aURI,List<NameValuePair> postParameters) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aURI,postParameters);
            return StreamHelper.ReadAllString(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * aIntLen goes straight to StreamHelper.ReadAllBytes; the overloads without it use 128.
     */
    public static byte[] PostForBytes(HttpClient aHttpClient,String aUrl,List<NameValuePair> postParameters,int aIntLen) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aUrl, postParameters);
            return StreamHelper.ReadAllBytes(in,aIntLen);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] PostForBytes(HttpClient aHttpClient,String aUrl,List<NameValuePair> postParameters) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aUrl, postParameters);
            return StreamHelper.ReadAllBytes(in,128);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] PostForBytes(HttpClient aHttpClient,URI aURI,List<NameValuePair> postParameters,int aIntLen) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aURI, postParameters);
            return StreamHelper.ReadAllBytes(in, aIntLen);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] PostForBytes(HttpClient aHttpClient,URI aURI, List<NameValuePair> postParameters) throws Exception {
        InputStream in = null;
        try {
            in = PostForInputStream(aHttpClient,aURI, postParameters);
            return StreamHelper.ReadAllBytes(in, 128);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }


	/**
	 * 多次尝试获取信息，直到获取成功或尝试次数过多为止
	 * @param aHttpClient
	 * @param aUrl
	 * @param aInt 最大尝试次数
	 * @return 返回get获得的String，尝试次数为0时返回null，最后一次失败时抛出异常
	 * @throws Exception
	 */
    public static String GetForString(HttpClient aHttpClient, String aUrl, int aInt) throws Exception{
        // i counts attempts already started. With aInt = 3, failures on attempts 1 and 2 are
        // swallowed and retried at once, with no delay, and a failure on attempt 3 is rethrown;
        // the first success returns immediately.
        int i=0;
        String strResult;
		while(i<aInt){
            i++;
            try {
                strResult = GetForString(aHttpClient, aUrl);
            } catch (Exception e) {
                if (i >= aInt) {
                    throw  e;
                }
                continue;
			}
            return strResult;
		}
        // Reached only when aInt is zero or negative, since every pass of the loop either returns,
        // rethrows or goes on to another attempt.
        return null;
	}
}
