/*
 * Sends one HTTPS request per prepared connection and returns the response body, the redirect
 * Location header, or a JSESSIONID cookie. A caller first runs createHttpsConnection to open and
 * configure the shared connection field. It then calls exactly one of get, post, getTicket or
 * getCookie, each of which reads from that same field and disconnects it in its finally block.
 * Failures are not thrown. They are recorded through CloudLicenseError, and the method falls back
 * to an empty result, or to null for getTicket when no Location header exists.
 */
package com.torrerio.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance wraps one connection; get, post, getTicket and getCookie disconnect it, so
 * createHttpsConnection must run again before the next request.
 */
class HttpsUtils {
	/***
	 * HttpsURLConnection httpsConnection,https连接对象
	 */
	private HttpsURLConnection m_httpsConnection = null;
	
	/***
	 * 方法名
	 * createHttpsConnection:
	 * 创建连接对象
	 * @param strURL URL地址
	 * @param method 请求方式
	 * @param type 数据类型
	 * @param isSSL 是否https
	 * @param cookie 请求Cookie
	 * @return
	 * boolean
	 */
	public boolean createHttpsConnection(String strURL, HttpRequestMethod method, ContentType type, boolean isSSL, String cookie) {
		try {
			URL url = new URL(strURL);
			// The cast fails with ClassCastException for a non-HTTPS URL; the catch below records
			// it and leaves the field as it was.
			m_httpsConnection = (HttpsURLConnection) url.openConnection();
			// When method is neither Post nor Put, the connection keeps its default verb, GET.
			if (method == HttpRequestMethod.Post) {
				m_httpsConnection.setRequestMethod("POST");
			} else if (method == HttpRequestMethod.Put) {
				m_httpsConnection.setRequestMethod("PUT");
			}
			m_httpsConnection.setDoInput(true);
			// Output must be enabled before post and getTicket can call getOutputStream to write a
			// request body.
			m_httpsConnection.setDoOutput(true);
			m_httpsConnection.setUseCaches(false);
			// A null cookie throws NullPointerException here, which the catch records, so pass ""
			// when no cookie is wanted.
			if (!cookie .isEmpty()) {
				m_httpsConnection.setRequestProperty("Cookie", cookie);
			}
			if (type == ContentType.WWW) {
				m_httpsConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			} else if (type == ContentType.JSON) {
				m_httpsConnection.setRequestProperty("Content-Type", "application/json");
			}
			m_httpsConnection.setRequestProperty("Charset", "utf-8");
			// Redirects are not followed, so a 3xx reply stays on this connection and getTicket
			// can read its Location header.
			m_httpsConnection.setInstanceFollowRedirects(false);
			// This static setting changes the default for every HttpURLConnection created
			// afterwards in the JVM, not just this one.
			HttpsURLConnection.setFollowRedirects(false);
			// The 10000 ms timeout covers only establishing the connection; reads have no limit
			// set here.
			m_httpsConnection.setConnectTimeout(10000);
			
		}catch(Exception e) {
			CloudLicenseError.setLastError("create https connect error...");
			CloudLicenseError.setLastError(e);
		}
		return true;
	}
	/***
	 * 方法名
	 * get:
	 * http get 请求
	 * @return
	 * String
	 */
	public String get() {
		String result ="";
		InputStreamReader in = null;
		if (m_httpsConnection != null) {
			try {
				in = new InputStreamReader(m_httpsConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				String line = null;
				StringBuffer strBuffer = new StringBuffer();
				// readLine strips line terminators, so a body of "a\nb" is returned as "ab".
				while((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			}catch(Exception e) {
				CloudLicenseError.setLastError("post msg to https connect error...");
				CloudLicenseError.setLastError(e);
			}finally {
				// The disconnect runs even when reading fails, which is why a fresh
				// createHttpsConnection is needed before the next request.
				if (m_httpsConnection != null) {
					m_httpsConnection.disconnect();
				}
				if (in != null ) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/***
	 * 方法名
	 * post:
	 * http post 请求
	 * @param sendMessage 发送信息
	 * @return
	 * String
	 */
	public String post(String sendMessage) {
		String result ="";
		InputStreamReader in = null;
		if (m_httpsConnection != null) {
			try {
				DataOutputStream dop = new DataOutputStream(m_httpsConnection.getOutputStream());
				// writeBytes keeps only the low eight bits of each char, so sendMessage must
				// already be ASCII-safe text.
				dop.writeBytes(sendMessage);
				dop.flush();
				// Closing the output stream finishes the body before getInputStream sends the
				// request and waits for the reply.
				dop.close();
				
				in = new InputStreamReader(m_httpsConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				String line = null;
				StringBuffer strBuffer = new StringBuffer();
				while((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			}catch(Exception e) {
				CloudLicenseError.setLastError("post msg to https connect error...");
				CloudLicenseError.setLastError(e);
			}finally {
				if (m_httpsConnection != null) {
					m_httpsConnection.disconnect();
				}
				if (in != null ) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/***
	 * 方法名
	 * getTicket:
	 * http 获取票据
	 * @param sendMessage
	 * @return
	 * String
	 */
	public String getTicket(String sendMessage) {
		String result ="";
		if (m_httpsConnection != null) {
			try {
				m_httpsConnection.connect();
				DataOutputStream dop = new DataOutputStream(m_httpsConnection.getOutputStream());
				dop.writeBytes(sendMessage);
				dop.flush();
				dop.close();
				
				// Because redirects are disabled, the ticket comes from the Location header of the
				// redirect reply itself; it is null when no such header exists.
				result = m_httpsConnection.getHeaderField("Location");
			}catch(Exception e) {
				CloudLicenseError.setLastError("get connect ticket error...");
				CloudLicenseError.setLastError(e);
			}finally {
				if (m_httpsConnection != null) {
					m_httpsConnection.disconnect();
				}
			}
		}
		return result;
	}
	/***
	 * 方法名
	 * getCookie:
	 * 获取Cookie
	 * @param id
	 * @return
	 * String
	 */
	public String getCookie(String id) {
		String result = "";
		if (m_httpsConnection != null) {
			try {
				m_httpsConnection.connect();
				// Calling getResponseCode forces the response to be read, so the header accessors
				// below see the server's headers.
				m_httpsConnection.getResponseCode();
				for (int i = 0; i < m_httpsConnection.getHeaderFields().size(); ++i) {
					// Header index 0 usually has a null key (the status line), and
					// equalsIgnoreCase(null) is false, so it is skipped.
					if ("Set-Cookie".equalsIgnoreCase(m_httpsConnection.getHeaderFieldKey(i))) {
						String setCookies = m_httpsConnection.getHeaderField(i);
						// For "JSESSIONID=abc; Path=/" the split gives "JSESSIONID=abc" and "
						// Path=/", and the trimmed first part is returned.
						String[] cookieStrs = setCookies.split(";");
						for (String cookieStr : cookieStrs) {
							String tempCookieStr = cookieStr.trim();
							if (tempCookieStr.startsWith("JSESSIONID=")){
								result = tempCookieStr;
								// Returning from inside the try still runs the finally block, so
								// the connection is disconnected before the cookie is handed back.
								return result;
							}
						}
					}
				}
			}catch(Exception e) {
				CloudLicenseError.setLastError("get connect cookie error...");
				CloudLicenseError.setLastError(e);
			}finally {
				if (m_httpsConnection != null) {
					m_httpsConnection.disconnect();
				}
			}
		}
		return result;
	}
}
