/*
 * Sends JSON requests by HTTP POST to a server found through a two-step lookup. isServerConnected
 * resolves the configured host on port 8888, posts a best-server query there, and caches the
 * returned auth address as bestServerUrl and bestWSServer. Every request method calls it first,
 * then posts a body built by TextRequest to bestServerUrl and parses the reply with TextResponse
 * or fastjson. setPara should run before the first lookup, since the query carries those client
 * fields. While bestServerUrl stays non-empty the lookup is skipped, so changing serverUrl does
 * not change where requests go.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class PostClient1 {
	public static int TIME_OUT = 10000;

	/**
	 * The shared instance handed out by getInstanse.
	 */
	public static PostClient1 postClient;

	public String serverUrl = "";
	public String bestServerUrl = "";
	public String bestWSServer = "";

	/**
	 * Reset to 0 at each lookup, then set to the reply header's status when a parsed reply lacks a
	 * 200 status, so callers can see why the lookup failed.
	 */
	public int returnState = 0;// 查询服务器返回的状态

	// 服务器返回信息
	public ResponseServer1 responseServer = null;

	// 获取最佳服务器ip地址
	String client_id;// String uuid
	String custom_flag;// 客户标识
	int client_type;// AndroidClient type
	String client_ver;// String softwareversion version

	/**
	 * Only the first call's url is used; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static PostClient1 getInstanse( String url ) {
		if (postClient == null) {
			postClient = new PostClient1( url );
		}
		return postClient;
	}

	public PostClient1(String url) {
		serverUrl = url;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setPara(String flag, String id, String ver)
	{
		this.custom_flag = flag;
		this.client_id = id;
		this.client_ver = ver;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Returns true at once, with no network traffic, when a best server is already cached.
	 * Otherwise it needs a serverUrl, an address from NetTool for port 8888, a non-empty reply,
	 * and a parsed reply with body, header and status 200. Any failed step returns false.
	 */
	public boolean isServerConnected() {
		if (!TextUtils.isEmpty(bestServerUrl)) {
			return true;
		} else if (TextUtils.isEmpty(serverUrl)) {
			LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
			return false;

		} else {
			returnState = 0;
			// 解析域名
			String ip = NetTool.HostConnectable(serverUrl, 8888);
			if (TextUtils.isEmpty(ip)) {
				LogOut.e("serverUrl", "没有解析到可用IP地址");
				return false;
			} else {
				// The same code, 41001, is given to TextResponse below when the reply is parsed.
				String requestjson = TextRequest.getServer1( 41001, custom_flag, client_id, client_type, client_ver);
				LogOut.d("serverUrl", "查询最优服务器：" + requestjson);
				String response = httpPost("http://" + ip + ":8888/umeye_api", requestjson);
				if (TextUtils.isEmpty(response)) {
					return false;
				} else {
					LogOut.d("serverUrl", "查询最优服务器返回：" + response);
					responseServer = TextResponse.getServer1( 41001, response );
					if (null != responseServer) {
						if (null != responseServer.b && null != responseServer.h && 200 == responseServer.h.e) {
							// Both addresses use the returned auth_ip on port 8888: http for plain
							// requests and ws for the websocket path.
							bestServerUrl = "http://" +responseServer.b.auth_ip+":8888/umeye_api";
							bestWSServer = "ws://" + responseServer.b.auth_ip + ":8888/umeye_ws_api";
							LogOut.d("getServer","bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);
							return true;
						}else{
							if(responseServer.h != null){
								returnState = responseServer.h.e;
							}
						}
					}
				}

			}
		}

		return false;
	}

	/**
	 * Returns "" both when no server is available and when httpPost fails, so an empty result can
	 * mean either.
	 */
	public String sendRequst( String requestjson ){
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return "";
		}
		LogOut.i("sendRequst", "requestjson:" + requestjson);
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("sendRequst", ":" + response);

		}
		return response;
	}


	/**
	 * Like the request methods below, it returns null both when no server is available and when
	 * the reply body is empty.
	 */
	public ResponseCommon Login( final String szUser, final String szPwd, final String appName, final int appType, final String area_id, final String versionName ) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.login(202, szUser, szPwd, appName, appType, area_id, versionName);
		LogOut.i("Login", "requestjson:" + requestjson);
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("Login", ":" + response);
			return TextResponse.responseWithNoData(response);
		}
		return null;
	}

	//查询设备在线状态
	public ResponseDevState getDevState(final String type, List<String> devs ) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDevStateContent( 237, type, devs);
		LogOut.i("getDevState", "requestjson:" + requestjson);
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("getDevState", ":" + response);
			// Here fastjson maps the reply straight onto ResponseDevState instead of going through
			// TextResponse.
			return JSON.parseObject( response, ResponseDevState.class );
		}
		return null;
	}

	public ResponseQueryUserInfo queryUserInfo(final String jpushid, final String imei, final int type, final String devname ) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.queryUserInfo(208, jpushid, imei, type, devname );
		LogOut.i("Login", "requestjson:" + requestjson);
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("Login", ":" + response);
			return TextResponse.queryUserInfo(response);
		}
		return null;
	}

	public ResponseCommon setMobilePush(int pushid, final String imei, final int puree, final String jpushid,
										final int isyoutai, final String sounds, final String devname ) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		// Beyond the caller's values, the remaining arguments are fixed to 1, 0, false and two
		// empty strings.
		String requestjson = TextRequest.setUserPush( 279,pushid, jpushid, puree, isyoutai,
				sounds, imei, 1, 0, false, "", "", devname );
		LogOut.i("Login", "requestjson:" + requestjson );
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("Login", ":" + response);
			return TextResponse.responseWithNoData(response);
		}
		return null;
	}

	// 密码重置
	public ResponseCommon resetPassword( final String upwd,final String card ) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.resetPasswordContent( 212, upwd,card );

		LogOut.i("resetPassword", "requestjson:" + requestjson);
		String response = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(response)) {
			LogOut.d("resetPassword", ":" + response);
			return JSON.parseObject( response, ResponseCommon.class );
		}
		return null;
	}

	/**
	 * Builds a fresh client for each call, with 20-second connect and read timeouts, and sends
	 * json as a UTF-8 string entity. Returns "" when the response is null or when sending or
	 * reading throws IOException.
	 */
	public String httpPost(String url, String json) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity stringEntity = new StringEntity(json, "UTF-8");
			httpPost.setEntity(stringEntity);

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20*1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20*1000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (null == httpResponse) {
				return "";
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			try (InputStream inputStream = httpEntity.getContent();
				 BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
				String line = "";
				String retrunValue = "";
				// readLine strips each terminator, so a reply body "a\nb" comes back as "ab".
				while ((line = in.readLine()) != null)
				{
					retrunValue += line;
				}
				return retrunValue;
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each request has its own client; shutting it down closes its connection.
			client.getConnectionManager().shutdown();
		}
		return "";
	}
}
