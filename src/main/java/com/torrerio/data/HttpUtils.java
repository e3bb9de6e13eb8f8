/*
 * Wraps one HttpURLConnection for a single request. The caller first runs createHttpsConnection to
 * set the method, cookie, content type, timeout and redirect handling, and then calls exactly one
 * of get, post, getTicket or getCookie. Each of those disconnects in its finally block, so a new
 * setup is needed for every request. Failures are reported through CloudLicenseError, and each
 * request method then returns an empty string.
 */
package com.torrerio.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpUtils {

	/**
	 * Stays null when the URL cannot be opened, and every request method checks for that and
	 * returns an empty string.
	 */
	private HttpURLConnection m_httpConnection = null;


	public boolean createHttpsConnection(String strURL, HttpRequestMethod method,ContentType type, boolean isSSL,
			String cookie) {
		
			try {
				URL url = new URL(strURL);
				m_httpConnection = (HttpURLConnection)url.openConnection();

				// Get needs no call because GET is the default request method.
				if (method == HttpRequestMethod.Post) {
					 m_httpConnection.setRequestMethod("POST");
				} else if(method==HttpRequestMethod.Put){
					m_httpConnection.setRequestMethod("PUT");
				}

				m_httpConnection.setDoInput(true);
				m_httpConnection.setDoOutput(true);
				m_httpConnection.setUseCaches(false);
				// The cookie must not be null; an empty string sends no Cookie header.
				if (!cookie.isEmpty()) {
					m_httpConnection.setRequestProperty("Cookie", cookie);
				}
				if(type==ContentType.WWW){
					m_httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}else if(type==ContentType.JSON){
					m_httpConnection.setRequestProperty("Content-Type", "application/json");
				}
				
				m_httpConnection.setRequestProperty("Charset", "utf-8");
				// Redirects are turned off so that getTicket can read the Location header and
				// getCookie sees the first response's Set-Cookie headers.
				m_httpConnection.setInstanceFollowRedirects(false);
				// This static setter changes the default for every HttpURLConnection created later
				// in the process.
				HttpsURLConnection.setFollowRedirects(false);
				// 连接超时
				m_httpConnection.setConnectTimeout(10000);
			} catch (Exception e) {
				// Reports twice, so listeners receive the short message and then the stack trace.
				CloudLicenseError.setLastError("create https connect error...");
				CloudLicenseError.setLastError(e);
			}

		
		return true;
	}


	public String get() {
		String result = "";
		InputStreamReader in = null;
		if (m_httpConnection != null) {
			try {
				in = new InputStreamReader(
						m_httpConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				// Lines are joined without separators, so the result loses its line breaks.
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			} catch (Exception e) {
				CloudLicenseError.setLastError("post msg to https connect error...");
				CloudLicenseError.setLastError(e);
			} finally {
				// Disconnecting here means the instance cannot be reused for another request.
				if (m_httpConnection != null) {
					m_httpConnection.disconnect();
				}

				if (in != null) {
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

	public String post(String sendMessage) {
		String result = "";
		InputStreamReader in = null;
		if (m_httpConnection != null) {
			try {
				DataOutputStream dop = new DataOutputStream(
						m_httpConnection.getOutputStream());
				// writeBytes keeps only the low eight bits of each char, so non-ASCII text in the
				// message would be altered.
				dop.writeBytes(sendMessage);
				dop.flush();
				dop.close();

				in = new InputStreamReader(
						m_httpConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			} catch (Exception e) {
				CloudLicenseError.setLastError("post msg to https connect error...");
				CloudLicenseError.setLastError(e);
			} finally {
				if (m_httpConnection != null) {
					m_httpConnection.disconnect();
				}

				if (in != null) {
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
	/**
	 * 登陆网站获取ticket，返回响应头中的重定向地址（Location）。
	 */
	public String getTicket(String sendMessage) {
		String result = "";
		if (m_httpConnection != null) {
			try {
				m_httpConnection.connect();
				DataOutputStream dop = new DataOutputStream(
						m_httpConnection.getOutputStream());
				dop.writeBytes(sendMessage);
				dop.flush();
				dop.close();
				// The Location header of the response to the posted form is the result; it is null
				// if the header is missing.
				result = m_httpConnection.getHeaderField("Location");
			} catch (Exception e) {
				CloudLicenseError.setLastError("get connect ticket error...");
				CloudLicenseError.setLastError(e);
			} finally {
				if (m_httpConnection != null) {
					m_httpConnection.disconnect();
				}
			}
		}
		return result;
	}
	/**
	 * 获取用户会话Cookie
	 * @param id cookies的字段
	 * @return cookies
	 */
	public String getCookie(String id) {
		String result = "";
		if (m_httpConnection != null) {
			try {
				// 连接url
				m_httpConnection.connect();
				// Reading the response code forces the request to be sent before the headers are
				// inspected.
				m_httpConnection.getResponseCode();
				// Walks the headers by position; a null key, such as the status line's, never
				// matches.
				for (int i = 0; i < m_httpConnection.getHeaderFields().size(); i++) {
					String headerFieldKey = m_httpConnection.getHeaderFieldKey(i);
					if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
						String strCookies = m_httpConnection.getHeaderField(i);

						// Each Set-Cookie value is split on ";", so "JSESSIONID=abc; Path=/"
						// yields "JSESSIONID=abc" as the returned pair.
						for (String cookieStr : strCookies.split(";")) {

							cookieStr = cookieStr.trim();

							if (cookieStr.startsWith("JSESSIONID=")) {

								result = cookieStr;
								// Returns early on the first match, and the finally block still
								// disconnects.
								return result;
							}
						}
					}
				}
			} catch (Exception e) {
				CloudLicenseError.setLastError("get connect cookie error...");
				CloudLicenseError.setLastError(e);
			} finally {
				if (m_httpConnection != null) {
					m_httpConnection.disconnect();
				}
			}
		}
		return result;
	}

}
