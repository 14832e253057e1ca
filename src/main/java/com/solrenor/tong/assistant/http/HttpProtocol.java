/*
 * Wraps the app's server calls: each method builds a URL from a base address plus a fixed path and
 * query, attaches either form fields or a raw JSON body, and passes the request to a shared xUtils
 * HttpUtils. The server's reply reaches the caller only through the RequestCallBack passed in, so
 * no method returns data itself. Most methods add the caller's phone_mark as an extra query
 * parameter, and the base address is read again from shared preferences on every call.
 */
package com.solrenor.tong.assistant.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrenor.tong.assistant.BaseApplication;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * network connection helper class, we call this class interface to get data from server
 *
 */
public class HttpProtocol {
	/**
	 * Taken from HttpHelper when the object is built and used for every request this object sends.
	 */
	private HttpUtils utils;

	public HttpProtocol() {
		utils = HttpHelper.getInstance();
	}
	
	/**
	 * Read on each request, so a new "http_url" value in the "GolfTong" preferences applies to the
	 * next call without building a new HttpProtocol; the built-in address is used only when that
	 * key is absent.
	 */
	private String getServerDomain() {
		SharedPreferences sp = BaseApplication.mApplication.getSharedPreferences("GolfTong", Context.MODE_PRIVATE);
		return sp.getString("http_url", "http://api.course-service.example");
	}

	/**
	 * Sends a plain GET with no parameters attached; only the fixed query in the URL reaches the
	 * server.
	 */
	public void checkVersion(String project_name, String system_name, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/update.php?c=version&i=index";
		utils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}
	
	/**
	 * 查询单球道信息
	 * @param json
	 * @param callBack
	 */
	public void getSingleHole(String json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		String url = getServerDomain() + "/course.php?c=course&i=getholeall";
		// The header marks the body as JSON, and the string is sent as-is rather than being split
		// into form fields.
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, the stack trace is printed and execution continues to send,
			// so the POST goes out without the JSON body.
			e.printStackTrace();
		}
		
		utils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
	
	/**
	 * 获取所有球会信息
	 * @param callBack
	 */
	public void getAllClub(RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/member.php?c=club&i=all";
		utils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	/**
	 * login interface
	 * 
	 * @param callBack
	 */
	public void login(String course_mid, String num, String password, RequestCallBack<String> callBack) {

		// These go as form body fields of the POST, not in the URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("course_mid", course_mid);
		params.addBodyParameter("num", num);
		params.addBodyParameter("password", password);

		String url = getServerDomain() + "/member.php?c=caddy&i=login";
		
		utils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	public void resetPassword(String phone_mark, String old_pwd, String new_pwd, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		String url = getServerDomain() + "/member.php?c=caddy&i=setpwd&ver=2";

		// When old_pwd is null the field is left out entirely, so the server receives only
		// new_pwd.
		if (old_pwd != null) {
			params.addBodyParameter("old_pwd", old_pwd);
		}
		params.addBodyParameter("new_pwd", new_pwd);
		// The base URL already holds a query string, so phone_mark joins with "&", giving e.g.
		// ".../member.php?c=caddy&i=setpwd&ver=2&phone_mark=abc".
		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}

	public void getParkList(String phone_mark, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/course.php?c=course&i=getcoursehole&ver=2";
		
		utils.send(HttpRequest.HttpMethod.GET, url + "&phone_mark=" + phone_mark, callBack);
	}

	public void createSingleScoreCard(String json, String phone_mark, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		String url = getServerDomain() + "/score.php?c=card&i=newpersonalcard&ver=11";

		params.addHeader("Content-Type", "application/json");
		try {
			// Same raw UTF-8 JSON body as getSingleHole; on an encoding failure the card request
			// is still sent without it.
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/**
	 * upload individual score data
	 * 
	 */
	public void uploadScore(String phone_mark, String json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		String url = getServerDomain() + "/score.php?c=card&i=setuserpar&ver=2";

		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/** 获取球会活动列表
	 * @param phone_mark
	 * @param callBack
	 */
	public void getEventList(String phone_mark, RequestCallBack<String> callBack) {
		// Paging is fixed in the URL, so only the first page of at most ten events is ever
		// requested.
		String url = getServerDomain() + "/course.php?c=match&i=getlivelist&pagesize=10&page=1&ver=2";
		
		utils.send(HttpRequest.HttpMethod.GET, url + "&phone_mark=" + phone_mark, callBack);
	}
	
	/** 获取活动球员
	 * @param phone_mark
	 * @param course_match_id
	 * @param callBack
	 */
	public void getEventPlayerList(String phone_mark, String course_match_id, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/course.php?c=match&i=member&ver=2";
		
		// Both values are appended to the query; a null argument is concatenated as the text
		// "null".
		utils.send(HttpRequest.HttpMethod.GET, url + "&phone_mark=" + phone_mark + "&course_match_id=" + course_match_id, callBack);
	}
	
	/** 获取活动球道信息
	 * @param phone_mark
	 * @param course_match_id
	 * @param callBack
	 */
	public void getEventHole(String phone_mark, String course_match_id, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/course.php?c=match&i=getholecode&ver=2";
		
		// The id passed in as course_match_id is sent under the query name match_id.
		utils.send(HttpRequest.HttpMethod.GET, url + "&phone_mark=" + phone_mark + "&match_id=" + course_match_id, callBack);
	}
	
	/** 添加活动玩家
	 * @param phone_mark
	 * @param json
	 * @param callBack
	 */
	public void addEventPlayer(String phone_mark, String json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Unlike the other methods, the URL is built inline here, but with the same base, path and
		// phone_mark pattern.
		utils.send(HttpRequest.HttpMethod.POST, getServerDomain() + "/course.php?c=match&i=addplayermember&ver=2" + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	public void modifyNameAndPhone(String phone_mark, String name, String phone, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		
		// Each field is sent only when not null, so a caller can change just the name or just the
		// phone; if both are null the POST carries no fields.
		if (name != null)
			params.addBodyParameter("nickname", name);
		if (phone != null)
			params.addBodyParameter("phone", phone);
		utils.send(HttpRequest.HttpMethod.POST, getServerDomain() + "/member.php?c=caddy&i=setinfo&ver=2" + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/** 从记分卡中移除一个球员
	 * @param phone_mark
	 * @param player_id
	 * @param score_card_id
	 * @param callBack
	 */
	public void removeFromScore(String phone_mark, String player_id, String score_card_id, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		
		// Sent as form fields in the body, while phone_mark stays in the query string.
		params.addBodyParameter("player_id", player_id);
		params.addBodyParameter("score_card_id", score_card_id);
		
		String url = getServerDomain() + "/score.php?c=player&i=remove&ver=2";
		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/** 
	 * 创建球会记分卡
	 * @param phone_mark
	 * @param json
	 * @param callBack
	 */
	public void createEventScoreCard(String phone_mark, String json, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/score.php?c=card&i=newmatchcard&ver=2";
		
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/**个人记分卡中修改玩家名字
	 * @param phone_mark
	 * @param json
	 * @param callBack
	 */
	public void modifyPlayerName(String phone_mark, String json, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/score.php?c=player&i=modify&ver=2";
		
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		utils.send(HttpRequest.HttpMethod.POST, url + "&phone_mark=" + phone_mark, params, callBack);
	}
	
	/** 获取历史记分卡
	 * @param phone_mark
	 * @param callBack
	 */
	public void getHistoryScoreCard(String phone_mark, RequestCallBack<String> callBack) {
		String url = getServerDomain() + "/score.php?c=card&i=getmycard&ver=2";
		
		// The URL is logged before phone_mark is appended, so the log line lacks that parameter.
		LogUtils.d(url);
		utils.send(HttpRequest.HttpMethod.GET, url + "&phone_mark=" + phone_mark, callBack);
	}
}
