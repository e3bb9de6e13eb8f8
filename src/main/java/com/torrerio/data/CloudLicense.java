/*
 * Signs a user in to a single sign-on service and then obtains or releases a cloud license for
 * that session. login stores the credentials, scrapes the sign-in form from the login page, posts
 * the form, and follows the returned ticket URL to capture a session cookie. It then asks for a
 * formal license, or goes straight to a trial license if asked to, and hands the license text to
 * License. logout releases the license using the return id saved during login. All state lives in
 * static fields with no locking, so one process holds one session, and logout depends on an
 * earlier successful login.
 */
package com.torrerio.data;

import java.net.URLEncoder;

import com.owlike.genson.Genson;

/**
 * 共享许可授权类。通过该类可以获取云许可、释放云许可。 
 */
public class CloudLicense {
	private static final String SSO_URL = "https://sso.vendor.example"; //用户账户服务器
	private static final String SSO_HTML_URL = "https://sso.vendor.example/login?service=http://www.portal.example/shiro-cas";//用户登陆服务器
	private static final String LICENSE_URL = "https://license.vendor.example/api/web/v1/ilicense/license";//license服务器
	private static final String LICENSE_FORMAL_URL = "https://license.vendor.example/api/web/v1/ilicense/license/formal";//正式license查询
	private static final String LICENSE_GET_FORMAL_URL = "https://license.vendor.example/api/web/v1/ilicense/license/formal/ids/%s/returns";//申请正式license
	private static final String LICENSE_TRIAL_URL = "https://license.vendor.example/api/web/v1/ilicense/license/trial";//试用license查询
	private static final String LICENSE_GET_TRIAL_URL = "https://license.vendor.example/api/web/v1/ilicense/license/trial/ids";//申请试用license
	private static final String LICENSE_RETURN_TRIAL_URL = "https://license.vendor.example/api/web/v1/ilicense/license/trial/ids/returns/ids/%s";//释放试用license
	private static final String LICENSE_APPKEY = "appKey=YOUR_APP_KEY"; //license 查询  appKey
	static String UGO_TYPE_DEFINE="60000";
	 /**
	  * Built once when the class loads, so changing UGO_TYPE_DEFINE at run time does not change
	  * this query string.
	  */
	 private static final String LICENSE_APPKEY_PRODUCTTYPE  =  LICENSE_APPKEY +"&productType=" + UGO_TYPE_DEFINE;//云许可查询
	private static String _user="";//用户名
	private static String _password=""; //密码
	private static String _STR_LOGIN_PARA = "username=%s&password=%s";//登陆参数
	/**
	 * Holds the "JSESSIONID=value" pair from the last sign-in and is sent as the Cookie header on
	 * every license request; logout treats an empty value as not signed in.
	 */
	private static String g_licenseActiveCookie ="";//用户会话cookies
	private static String g_formalLicID=""; //正式许可ID
	/**
	 * Set by both the formal and the trial request path, and logout builds its release URL from
	 * it, so it is only meaningful after a successful login.
	 */
	private static String g_formalLicReturnID=""; //还回授权ID
	
	   /**  
     * 连接云服务器，申请云许可  
     * @param user 要申请云许可的用户名
     * @param password  用户密码
     * @return 成功返回true，否则返回false  
     */
	public static boolean login(String user, String password) {
		return login(user, password,false);
	}


	/**  
     * 连接云服务器，申请云许可  
     * @param user 要申请云许可的用户名
     * @param password  用户密码
     * @param isTrialOnly  false-获取时默认获取正式许可，如果没有正式则获取试用许可 true-只获取试用许可
     * @return 成功返回true，否则返回false  
     */
	public static boolean login(String user, String password,boolean isTrialOnly) {
		// The credentials go into static fields shared by every caller, so a later call replaces
		// them for all later requests.
		_user = user;
		_password= password;
		boolean result=false;
		result=connectServerAndLogin(); //登陆并获取用户会话cookies
		if(result==false){
			return result;
		}
		// Runs only after the sign-in succeeded, because the license requests carry the cookie
		// that the sign-in captured.
		result=getNetLicense(isTrialOnly);//获取正式许可 或 试用许可
		if(result==false){
			return result;
		}
		
		return true;
	}
	
	/**  
     * 释放云许可  
     * @param user 要释放云许可的用户名
     * @param password 用户密码   
     * @return 成功返回true，否则返回false  
     */
	public static boolean logout(String user, String password) {
		_user = user;
		_password= password;
		boolean result=true;
		// Signs in again only when the cookie is empty; a null cookie skips the sign-in and goes
		// straight to the release.
		if((g_licenseActiveCookie!=null)&&g_licenseActiveCookie.isEmpty()){
			result=connectServerAndLogin(); //登陆并获取用户会话cookies
			}
		
		if(result==false){
			return result;
		}
		//释放试用
		result=cancelNetLicense();
		if(result==false){
			return result;
		}
		
		// Runs only after a successful release, and clears the license file path held by License.
		License.setSpecifyLicenseFilePath("");
		
		return result;
	}
	

	private static boolean connectServerAndLogin() {
		try {
			// 获取登录服务页面进去登陆页面
			 HttpsUtils getHtmlConnection = new HttpsUtils();		
			 // Fetches the login page HTML; the form's action path and its hidden lt value are
			 // scraped from it next.
			 getHtmlConnection.createHttpsConnection(SSO_HTML_URL, HttpRequestMethod.Get,ContentType.WWW,true, "");
			 String ssoHtml=getHtmlConnection.get();
			// 模拟登录请求
			String ltPrefix = "<input type=\"hidden\" name=\"lt\" value=\"";
			String loginPrefix = "form id=\"fm1\" action=\"";
			String postfix = "\"";
			String login = getContext(ssoHtml, loginPrefix, postfix);
			String ltContext = getContext(ssoHtml, ltPrefix, postfix);
			String request = "lt=";
			request += ltContext;
			request += "&";
			// URLEncoder escapes the credentials for the form body, and String.valueOf turns a
			// null user or password into the text "null".
			request += String.format(_STR_LOGIN_PARA, URLEncoder.encode(String.valueOf(_user), "UTF-8"),
					URLEncoder.encode(String.valueOf(_password), "UTF-8"));
			request += "&execution=e1s1&_eventId=submit&submit=%E7%99%BB%E5%BD%95";
			
			
			// The scraped action attribute is a path, so it is joined to the account server base
			// to form the post target.
			String loginURL = SSO_URL + login;///获取登陆url
			HttpsUtils getTicketConnection = new HttpsUtils(); 
			getTicketConnection.createHttpsConnection(loginURL, HttpRequestMethod.Post,ContentType.WWW,true, "");
			String ticketURL=getTicketConnection.getTicket(request); //获取ticket url
			//向ticket url发送请求，从响应头中获取服务器返回的Cookie
			HttpUtils getCookieConnection=new HttpUtils(); 
			// HttpUtils turns redirects off, so the Set-Cookie headers are read from the ticket
			// URL's own response rather than from wherever it redirects.
			getCookieConnection.createHttpsConnection(ticketURL,HttpRequestMethod.Get, ContentType.WWW,false,"");
			g_licenseActiveCookie= getCookieConnection.getCookie("JSESSIONID"); //获取用户会话cookies
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean getNetLicense(boolean  isTrialOnly){
		// Trial-only mode never queries formal licenses; otherwise a formal license is tried first
		// and a trial license is the fallback.
		if(isTrialOnly){
			return getTrialLicense();
		}
		
		if(!getFormalLicense()){
			return getTrialLicense();//没有获取到正式许可时获取试用许可
		}
		return true;
		
	}

	private static boolean getFormalLicense(){
		String url=LICENSE_FORMAL_URL+"?"+LICENSE_APPKEY_PRODUCTTYPE; //云许可本版获取申请串
		HttpsUtils queryFormalLicRequest = new HttpsUtils(); 
		queryFormalLicRequest.createHttpsConnection(url, HttpRequestMethod.Get,ContentType.JSON,true, g_licenseActiveCookie);
		String strResponse =queryFormalLicRequest.get();
		Genson genson = new Genson(); 
		FormalLicenseResponseResult responseRes = genson.deserialize(strResponse, FormalLicenseResponseResult.class);
		// A license is requested only when the query reports code 0 and at least one license, and
		// the first entry in the list is always the one used.
		if((responseRes.code==0)&&(responseRes.data.licenseCount>0)){
			g_formalLicID=responseRes.data.licenses.get(0).id;
			String getLicenseURL=LICENSE_GET_FORMAL_URL;
			getLicenseURL=String.format(getLicenseURL, g_formalLicID);
			getLicenseURL+="?";
			getLicenseURL+=LICENSE_APPKEY;
			// Both the formal and the trial path post the same body built by RequestParas.
			String postStr=RequestParas.buildGetLicensePost();
			HttpsUtils getFormalLicRequest = new HttpsUtils(); 
			getFormalLicRequest.createHttpsConnection(getLicenseURL, HttpRequestMethod.Post,ContentType.JSON,true, g_licenseActiveCookie);
			strResponse =getFormalLicRequest.post(postStr);
			if((strResponse==null)||(strResponse.isEmpty())){ //说明有问题
				CloudLicenseError.setLastError("Request formal license failed...");
			}else{
				 FormalLicPostResponse response= genson.deserialize(strResponse, FormalLicPostResponse.class);
				if((response!=null)&&(response.code==0)){
					// The returned license text goes to License as XML, and the return id is kept
					// so logout can release this license later.
					setLicense(response.data.license);
					g_formalLicReturnID=response.data.returnId;
					return true;
				}
				CloudLicenseError.setLastError("Get formal license context failed...");
			}
			
		}
		// Reached when no formal license is listed or when the request fails, and the caller then
		// falls back to a trial license.
		return false;
	}


	private static boolean getTrialLicense(){
		String url=LICENSE_TRIAL_URL+"?"+LICENSE_APPKEY_PRODUCTTYPE; //试用请求串
		HttpsUtils queryTrialLicRequest = new HttpsUtils(); 
		queryTrialLicRequest.createHttpsConnection(url, HttpRequestMethod.Get,ContentType.JSON,true, g_licenseActiveCookie);
		String strResponse =queryTrialLicRequest.get();
		Genson genson = new Genson(); 
		TrialLicenseResponseResult trialResult = genson.deserialize(strResponse, TrialLicenseResponseResult.class);
		// The trial path needs data.trial to be true, and unlike the formal path it puts no
		// license id into the request URL.
		if((trialResult.code==0)&&(trialResult.data.trial)){
			String getLicenseURL=LICENSE_GET_TRIAL_URL;
			getLicenseURL+="?";
			getLicenseURL+=LICENSE_APPKEY;
			String postStr=RequestParas.buildGetLicensePost();
			HttpsUtils getTrialLicRequest = new HttpsUtils(); 
			getTrialLicRequest.createHttpsConnection(getLicenseURL, HttpRequestMethod.Post,ContentType.JSON,true, g_licenseActiveCookie);
			strResponse =getTrialLicRequest.post(postStr);
			if((strResponse==null)||(strResponse.isEmpty())){ //说明有问题
				CloudLicenseError.setLastError("Request formal license failed...");
			}else{
				 TrialLicPostResponse response= genson.deserialize(strResponse, TrialLicPostResponse.class);
				if((response!=null)&&(response.code==0)){
					setLicense(response.data.license);
					g_formalLicReturnID=response.data.returnId;
					return true;
				}
				CloudLicenseError.setLastError("Get formal license context failed...");
			}	
		}
		return false;
	}
	
	private static void setLicense(String  licenseXML){
		License.setSpecifyLicenseXML(licenseXML);
	}
	
	private static boolean cancelNetLicense(){//释放云许可
		boolean result=false;
		String returnLicenseURL=LICENSE_RETURN_TRIAL_URL;//释放license的URl
		// The saved return id fills the %s placeholder, and the same release URL is used whichever
		// kind of license was obtained.
		returnLicenseURL=String.format(returnLicenseURL, g_formalLicReturnID);
		returnLicenseURL+="?";
		returnLicenseURL+=LICENSE_APPKEY;
		HttpUtils httpUtils = new HttpUtils(); 
		httpUtils.createHttpsConnection(returnLicenseURL, HttpRequestMethod.Put,ContentType.JSON,true, g_licenseActiveCookie);
		// get() sends the PUT that createHttpsConnection configured, with no body, and returns the
		// response text.
		String response=httpUtils.get();
		Genson genson = new Genson(); 
		TrialLicReturnResponseData responseRes = genson.deserialize(response, TrialLicReturnResponseData.class);
		// Only a response code of 0 counts as released; every other code returns false.
		if(responseRes.code==0){
			return true;
		}
		return result;
	}
	
	/**
	 * Returns the text between the first prefix and the next postfix. For example, with
	 * "a<x=\"v1\"b", prefix "<x=\"" found at index 1 (length 4) and postfix "\"", the start is 5,
	 * the next quote is at 7, and substring(5,7) gives "v1". If the postfix is absent, substring
	 * receives -1 and throws.
	 */
	static String getContext(String context, String prefix, String postfix) {
		int nIndex1 = context.indexOf(prefix) + prefix.length();
		int nIndex2 = context.indexOf(postfix, nIndex1);

		return context.substring(nIndex1, nIndex2);
	}

}
