/*
 * Sends form POSTs, multipart uploads and GETs to a fixed host, using an HTTPS or plain client
 * chosen per instance. Each 200 response body becomes a JSONArray, a JSONObject or a raw String.
 * The session is kept in AppConfig as a "name=value;" string. setCookies writes it after a request
 * made while AppContext.isLogOperation is set, and getCookies parses it back into cookies that
 * other requests add before executing. Each call builds a new DefaultHttpClient, so requests share
 * cookie state only through AppConfig. Most failures are printed and yield null.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientHelper {
	
	/** 連接超時 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	/** 編碼 */
	public static final String UTF_8 = "UTF-8";
	/** 緩衝 */
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	/** 最大連接數 */
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	
	/** 最大連接數 */
	private static int maxConnections = DEFAULT_MAX_CONNECTIONS;
	
	/** 連接超時 */
	private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT * 1;
	
	/**session認證*/
	public final static String CONF_COOKIE="Cookie";
	
	/** HTTPS使用 */
	private boolean isHttps = true;
	
	/** 通訊網址 */
	private String host = "";
	
	/** 驗證是否過期*/
	public final static String CONF_SIGN="LegalS";
	
	/**
	 * Defaults to HTTPS with the first host.
	 */
	public HttpClientHelper() {
		this.isHttps = true;
		host = "https://www.stockapp.example";
	}

	public HttpClientHelper(boolean ishttps) {
		// One flag picks both the client type and the host, so plain HTTP is always paired with
		// the second host.
		this.isHttps = ishttps;
		if (ishttps) {
			host = "https://www.stockapp.example";
		} else {
			host = "http://dev.stockapp.example";
		}
	}

	/**
	 * 一般使用,不加SSL認證
	 * 
	 * @return
	 */
	public DefaultHttpClient getHttpClient() {
		// Plain client with 20-second connect and read timeouts that follows redirects; a new one
		// is built on every call.
		HttpParams mHttpParams = new BasicHttpParams();
		// 設定逾期
		HttpConnectionParams
				.setConnectionTimeout(mHttpParams, 20000);
		HttpConnectionParams.setSoTimeout(mHttpParams, 20000);

		HttpConnectionParams.setSocketBufferSize(mHttpParams, DEFAULT_SOCKET_BUFFER_SIZE);

		HttpClientParams.setRedirecting(mHttpParams, true);

		DefaultHttpClient httpClient = new DefaultHttpClient(mHttpParams);

		return httpClient;
	}

	/**
	 * HTTPS 專用,加SSL認證
	 * 
	 * @return DefaultHttpClient
	 */
	public static synchronized DefaultHttpClient getHttpsClient() {
		// Stays null if building the socket factory or connection manager throws, and is then
		// returned as null.
		DefaultHttpClient httpClient = null;
		// 參數
		HttpParams params = new BasicHttpParams();
		// 設定一些基本參數
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF_8);
		// 超時設定
		HttpConnectionParams.setConnectionTimeout(params,
				DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);

		HttpConnectionParams
				.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);

		HttpClientParams.setRedirecting(params, true);

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// 設定http和https支援
			SchemeRegistry registry = new SchemeRegistry();
			// Registers http on port 80 and https on port 443, so redirects between the two
			// schemes can be followed.
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			// The pooled connection manager lets one client run requests from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
     	   e.printStackTrace();  
     	  }  
		return httpClient;
	}

	/**
	 * POST送值
	 * 
	 * @param url
	 * @param param
	 * @param context
	 * @return
	 */
	public Object getByPost(String url, Map<String, String> param, Context... context) {
		Object result = null;
		// Registration is throttled: when isLegalSign refuses, "-99" is returned without sending
		// anything. This check reads context[0], so registration calls must pass a context.
		if (url.equals("/user/registUser") && !isLegalSign(context[0])) {
			result = "-99";
			return result;
		}
		// url is a path relative to host.
		url = host + url;
		List<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();
		// A null or empty map sends an empty form body.
		if (param != null && !param.isEmpty()) {
			Iterator<Entry<String, String>> iterator = param.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> indexPair = iterator.next();
				nameValuePairArrayList.add(new BasicNameValuePair(indexPair
						.getKey(), indexPair.getValue()));
			}
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairArrayList, UTF_8);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			DefaultHttpClient httpClient = null;
			if (isHttps) {
				httpClient = getHttpsClient();
			} else {
				httpClient = getHttpClient();
			}
			CookieStore cookieStore = httpClient.getCookieStore();
			// Stored cookies are skipped during a login operation, so the store then holds only
			// cookies the server sets in this response, and only those are saved afterwards.
			if (context != null&&context.length > 0&&!AppContext.isLogOperation) {
				List<BasicClientCookie> list = getCookies(context[0]);
				if (list != null) {
					for (BasicClientCookie cookie : list) {
						cookieStore.addCookie(cookie);
					}
				}
			}		
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 leaves result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent(),
									UTF_8), 8192);
					StringBuilder entityStringBuilder = new StringBuilder();
					String line = null;
					// readLine strips line breaks, so a multi-line body is joined into one line
					// before parsing.
					while ((line = bufferedReader.readLine()) != null) {
						entityStringBuilder.append(line);
					}
					// 回傳值
					if (entityStringBuilder.toString().startsWith("{")
							|| entityStringBuilder.toString().startsWith("[")) {
						if (entityStringBuilder.toString().startsWith("[")) {
							JSONArray jsonArray = new JSONArray(entityStringBuilder.toString());
							result = jsonArray;
						} else {
							JSONObject jsonObject = new JSONObject(entityStringBuilder.toString());
							result = jsonObject;
						}
					} else {
						result = entityStringBuilder.toString();
					}
					
					//登入操作時才儲存cookie
					if (AppContext.isLogOperation) {
						setCookies(httpClient, context[0]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * GET取值
	 * 
	 * @param url
	 * @param context
	 * @return
	 */
	public Object getByGet(String url, Context... context) {
		Object result = null;
		String strURL =host + url;
		StringBuilder entityStringBuilder = null;
		BufferedReader bufferedReader = null;
		DefaultHttpClient httpClient = null;
		if (isHttps) {
			httpClient = getHttpsClient();
		} else {
			httpClient = getHttpClient();
		}
		HttpResponse httpResponse = null;
		
		try{
			// Only spaces are escaped, for example "a b" becomes "a%20b"; other characters reach
			// HttpGet as given.
			strURL = strURL.replaceAll(" ", "%20");
		}catch(Exception e) {
			e.printStackTrace();
		}
		HttpGet httpGet = new HttpGet(strURL);
		//添加session校验
		if (context!=null&&context.length>0){
			CookieStore cookieStore = httpClient.getCookieStore(); 
			List<BasicClientCookie> list=getCookies(context[0]);
			if(list!=null){
				for(BasicClientCookie cookie : list){
					cookieStore.addCookie(cookie);
				}
			}
		}
		try {
			// A failed execute leaves httpResponse null, and the method then returns null.
			httpResponse = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (httpResponse == null) {
			return result;
		}
		int code=httpResponse.getStatusLine().getStatusCode();
		if (code == 200) {
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				try {
					bufferedReader = new BufferedReader(new InputStreamReader(
							httpEntity.getContent(), UTF_8), 8192);
					entityStringBuilder = new StringBuilder();
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						entityStringBuilder.append(line);
					}
					// 回傳值
					if (entityStringBuilder.toString().startsWith("{")
							|| entityStringBuilder.toString().startsWith("[")) {
						if (entityStringBuilder.toString().startsWith("[")) {
							JSONArray jsonArray = new JSONArray(entityStringBuilder.toString());
							result = jsonArray;
						} else {
							JSONObject jsonObject = new JSONObject(entityStringBuilder.toString());
							result = jsonObject;
						}
					} else {
						result = entityStringBuilder.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}
	
	/**存儲cookie*/
	private void setCookies(DefaultHttpClient httpClient,Context context) {
		// The old value is removed first, so a response without usable cookies leaves the key
		// cleared rather than holding a stale session.
		AppConfig config=AppConfig.getAppConfig(context);
		//重新儲存session
		config.removePreferences(CONF_COOKIE);
		
		// Because each call uses a new client and login requests add no stored cookies, this holds
		// only cookies from the current exchange.
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		
		try {
			StringBuffer m_cookieStr = new StringBuffer();
			for (Cookie c : cookies) {
				String key = c.getName();
				String value = c.getValue();
				// Cookies with an empty name or value are skipped. Each kept cookie becomes
				// "name=value;" with backslashes removed, for example SID with value a\b becomes
				// "SID=ab;".
				if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
					m_cookieStr.append(key + "=");
					m_cookieStr.append(value.replaceAll("\\\\", "") + ";");
				}

			}
			config.setPreferences(CONF_COOKIE, m_cookieStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**取得cookie*/
	private  List<BasicClientCookie> getCookies(Context context) {
		AppConfig config=AppConfig.getAppConfig(context);
		String cookies=config.getCookie();
		List<BasicClientCookie> list=new ArrayList<BasicClientCookie>();
		try{
			// A null or empty stored string yields an empty list, never null.
			if(cookies==null||cookies.equals("")){
				return list;
			}
			// Splitting on ";" drops the trailing empty piece. The value uses a limit of 2, so
			// "b=x=y" gives the name b and the value x=y. A piece with no "=" throws
			// ArrayIndexOutOfBoundsException, which is caught below and returns only the cookies
			// built before it.
			String[] cookiesArr=cookies.split(";");
			for(int i=0;i<cookiesArr.length;i++){
				BasicClientCookie cookie = new BasicClientCookie(cookiesArr[i].split("=")[0],
						cookiesArr[i].split("=", 2)[1].replaceAll("\\\\", ""));
				// Every cookie gets the same domain and the root path, so the store sends it to
				// the host for any request path.
				cookie.setDomain(".stockapp.example");
				// httpclient 4.5 matches a cookie to the host's subdomains only when its domain attribute is set
				cookie.setAttribute(ClientCookie.DOMAIN_ATTR, ".stockapp.example");
				cookie.setPath("/");
				list.add(cookie);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 取得圖片
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getHttpBitmap(String imgUrl) {
		// Fetches imgUrl exactly as given, with no host prefix and no cookies. Returns null if the
		// connection fails or the bytes are not a decodable image.
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(DEFAULT_SOCKET_TIMEOUT);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 驗證規則
	 * @param context
	 * @return
	 */
	private boolean isLegalSign(Context context) {
		// With no stored time, the current time is recorded and the call is allowed.
		boolean flag=true;
		AppConfig config=AppConfig.getAppConfig(context);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow=format.format(new Date());
		try {
			String date=config.get(CONF_SIGN);
			if (date!=null) {
				// Elapsed whole hours come from integer division, and more than 1 allows and
				// restamps: 1 h 59 min gives 1 and refuses, while 2 h 0 min gives 2 and allows. A
				// refusal leaves the stamp unchanged, and a parse failure refuses.
				long hourDiffernce=(format.parse(dateNow).getTime()-format.parse(date).getTime())/3600000;
				if (hourDiffernce>1) {
					flag=true;
					config.setPreferences(CONF_SIGN, dateNow);
				}
				else{
					flag=false;
				}
			}
			else{
				config.setPreferences(CONF_SIGN, dateNow);
			}
		} catch (Exception e) {
			flag=false;
		}
		return flag;
	}

     /**
      * 上傳圖片
      * @param url
      * @param param
      * @param file
      * @param fileName
      * @param context
      * @return
      */
     public Object uploadFileByPost(String url, Map<String, String> param, File file, String fileName,Context... context) {
		// Same flow as getByPost, but with no registration check and a multipart body.
		Object result = null;
		url = host + url;
		try {
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpClient = null;
			if (isHttps) {
				httpClient = getHttpsClient();
			} else {
				httpClient = getHttpClient();
			}
			CookieStore cookieStore = httpClient.getCookieStore();
			// As in getByPost, stored cookies are withheld during a login operation so that only
			// the server's new cookies are saved.
			if (context != null&&context.length > 0&&!AppContext.isLogOperation) {
				List<BasicClientCookie> list = getCookies(context[0]);
				if (list != null) {
					for (BasicClientCookie cookie : list) {
						cookieStore.addCookie(cookie);
					}
				}
			}

			FileBody bin = new FileBody(file);
			StringBody fName = new StringBody(fileName, ContentType.create("text/plain", Consts.UTF_8));
			// The file goes in part "userPic" and fileName as UTF-8 text in part "userFileName".
			HttpEntity reqEntity=MultipartEntityBuilder.create().addPart("userPic", bin).addPart("userFileName", fName).build();

			httpPost.setEntity(reqEntity);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					BufferedReader bufferedReader;
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(
								httpEntity.getContent(), UTF_8 ), 8192);
						StringBuilder entityStringBuilder = new StringBuilder();
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							entityStringBuilder.append(line);
						}
						// 回傳值
						if (entityStringBuilder.toString().startsWith("{")
								|| entityStringBuilder.toString().startsWith("[")) {
							if (entityStringBuilder.toString().startsWith("[")) {
								JSONArray jsonArray = new JSONArray(entityStringBuilder.toString());
								result = jsonArray;
							} else {
								JSONObject jsonObject = new JSONObject(entityStringBuilder.toString());
								result = jsonObject;
							}
						} else {
							result = entityStringBuilder.toString();
						}	
						
						//登入操作時才儲存cookie
						if (AppContext.isLogOperation) {
							setCookies(httpClient, context[0]);
						}
								
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Unlike getByGet, url is used as given, with no host prefix and no space escaping, and a null
	 * context[0] is skipped. On a 200 status it returns the raw entity stream, which the caller
	 * must read and close. Any failure or other status returns null.
	 */
	public InputStream getByGetInputStream(String url, Context... context) {
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = null;
		if (isHttps) {
			httpClient = getHttpsClient();
		} else {
			httpClient = getHttpClient();
		}
		HttpGet httpGet = new HttpGet(url);
		// 添加session校验
		if (context != null && context.length > 0 && context[0] != null) {
			CookieStore cookieStore = httpClient.getCookieStore();
			List<BasicClientCookie> list = getCookies(context[0]);
			if (list != null) {
				for (BasicClientCookie cookie : list) {
					cookieStore.addCookie(cookie);
				}
			}
		}
		InputStream result = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (httpResponse == null) {
			return result;
		}
		int code = httpResponse.getStatusLine().getStatusCode();
		if (code == 200) {
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				try {
					result = httpEntity.getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
