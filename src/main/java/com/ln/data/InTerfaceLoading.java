/*
 * Sends each app request to the server over HTTP and hands back the response body as a string.
 * Each public method builds either a form body or a URL query from its arguments and a URL prefix
 * held in a static field of Basic, then passes it to one of four private senders. The senders
 * differ only in which shared parameters they append: Basic.DefaultParameters (or
 * DefaultParametersAsQuery) and Basic.UserId, only the defaults, or nothing. A body is read
 * through readString only on status 200. Any other status and every exception are logged and
 * swallowed, so callers always get a string back, and "" means failure.
 */
package com.ln.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;

public class InTerfaceLoading {
	public InTerfaceLoading() {
	}

	/**
	 * Appends the shared defaults and Basic.UserId to the caller's body, posts it as a form and
	 * returns the response text. It clears the static Basic.msg before each call, so that shared
	 * field never carries a value from an earlier request into this one.
	 */
	private static String getWebService_POST(String params, final String urlString) {
		String json="";
		Basic.msg="";
		try {
			URL url = new URL(urlString);
			// No separator is added before DefaultParameters, so the body is well-formed only if
			// that value brings its own leading '&'. For example, "ActivityId=5" becomes
			// "ActivityId=5" + DefaultParameters + "&UserId=" + the current Basic.UserId.
			params+=Basic.DefaultParameters+"&UserId="+Basic.UserId;
			Log.i("mlog", "参数POSTurl:" + url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length comes from the same getBytes() call pattern that writes the body below,
			// so header and body agree in bytes rather than characters. Values passed through
			// encode are pure ASCII, so for them bytes and characters match anyway.
			conn.setRequestProperty("Content-Length",
					params.getBytes().length + "");

			OutputStream outStream = conn.getOutputStream();
			outStream.write(params.getBytes());
			// The body must be fully written and closed before getResponseCode, which sends the
			// request and blocks until the status line arrives.
			outStream.close();
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// leaves json as "".
			if (conn.getResponseCode() == 200) {
				json = readString(conn.getInputStream());
				Log.i("mlog", "json:" + json);
			} else {
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception e) {

			Log.i("mlog", "Exception异常" + e.getMessage() + "");
		}
		return json;
	}


	/**
	 * GET sender that adds the shared defaults and Basic.UserId. It picks the joining form by
	 * whether the URL already has a query: with a "?", DefaultParameters is appended; without one,
	 * DefaultParametersAsQuery is appended instead. For example, HomePage builds
	 * "...?CurrentPage=1&rows=10", so it takes the first branch.
	 */
	private static String getWebService_GET(String urls) {
		String json = "";
		try {
			URL url;
			if (urls.contains("?")) {
				url = new URL(urls+Basic.DefaultParameters+"&UserId="+Basic.UserId);
				Log.i("mlog", "URL:ulr" + url);
			} else {
				url = new URL(urls+Basic.DefaultParametersAsQuery+"&UserId="+Basic.UserId);
			}
			// Logs the caller's URL as passed in, not the final one with defaults and UserId
			// appended.
			Log.i("mlog", "URL:" + urls);
			
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (conn.getResponseCode() == 200) {
				json = readString(conn.getInputStream());
				Log.i("mlog", "json:" + json);
			} else {
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception e) {

			Log.i("mlog", "Exception异常" + e.getMessage() + "");
		}
		return json;
	}
	/**
	 * Same as getWebService_GET but without the UserId. JieDuiXiangQing and CommunicationList use
	 * it because they write their own UserId into the query, so the key appears only once.
	 */
	private static String getWebService_GET_withoutUserId(String urls) {
		String json = "";
		try {
			URL url;
			if (urls.contains("?")) {
				url = new URL(urls+Basic.DefaultParameters);
			} else {
				url = new URL(urls+Basic.DefaultParametersAsQuery);
			}
			Log.i("mlog", "URL:" + urls);
			
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (conn.getResponseCode() == 200) {
				json = readString(conn.getInputStream());
				Log.i("mlog", "json:" + json);
			} else {
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception e) {

			Log.i("mlog", "Exception异常" + e.getMessage() + "");
		}
		return json;
	}
	/**
	 * Sends the URL exactly as given, with no defaults and no UserId. PointDetail and
	 * JieDuiLianXiById use it, and their query already carries a userId.
	 */
	private static String getWebService_GET_withoutDefaults(String urls) {
		String json = "";
		try {
			URL url;
			url = new URL(urls);

			Log.i("mlog", "URL:" + urls);

			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (conn.getResponseCode() == 200) {
				json = readString(conn.getInputStream());
				Log.i("mlog", "json:" + json);
			} else {
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception e) {

			Log.i("mlog", "Exception异常" + e.getMessage() + "");
		}
		return json;
	}
	/**
	 * Reads the stream in 1024-byte chunks until read returns -1 and returns every byte read. On
	 * an I/O error it prints the trace and returns null. The caller's stream is not closed here.
	 */
	public static byte[] readBytes(InputStream inStream) {
		try {
			byte[] buf = new byte[1024];
			int len;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// collected bytes afterwards.
			outStream.close();
			return outStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/** A value that the user or the server wrote, as a form or query field carries it: URL-encoded in UTF-8. */
	private static String encode(String value) {
		// String.valueOf turns null into the text "null", so a null argument is sent as that word.
		// As a worked case, "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must
		// support, so the catch branch only rethrows.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes with the platform default charset, which on Android is UTF-8. If readBytes returns
	 * null, the String constructor throws NullPointerException. The senders' catch blocks absorb
	 * it and return "".
	 */
	public static String readString(InputStream inStream) {
		return new String(readBytes(inStream));
	}
	
	/**
	 * Posts the login form. Account and password go through encode, while client_Device and
	 * android_id are inserted as given, so they must not contain '&', '=' or characters that need
	 * percent-encoding. Basic.UserId is appended to this body like any other POST.
	 */
	public String Loading(String account, String password, String client_Device,
			String android_id) throws JSONException {
		String params = "Account=" + encode(account) + "&" + "Password=" + encode(password)
				+ "&" + "ClientDevice=" + client_Device + "&" + "Id="
				+ android_id;
		return getWebService_POST(params, Basic.Loading_url);
	}

	public String HuoDongBaoMing(String ActivityId) throws JSONException {
    String params = "ActivityId="+ActivityId ;
		return getWebService_POST(params, Basic.HuoDongBaoMing_url);
	}

	public String HuoDongQuXiaoBaoMing(String ActivityId) throws JSONException {
		String params = "ActivityId="+ActivityId;
		return getWebService_POST(params, Basic.HuoDongQBaoMing_url);
	}

	/**
	 * The acting user is identified only by the Basic.UserId that getWebService_POST appends to
	 * the body.
	 */
	public String FabulousThinkingReport(String UserId,String ThinkingReportId) throws JSONException {
		
		String params ="ThinkingReportId="+ThinkingReportId;
		
		return getWebService_POST(params,Basic.FabulousThinkingReport_url);
	}

	/**
	 * Only the free-text Content is URL-encoded. The report id and CommentDateTime are sent as
	 * given, so they must already be valid form text.
	 */
	public String Comment(String UserId,String ThinkingReportId,String Content,String CommentDateTime) throws JSONException {
		
		String params ="ThinkingReportId="+ThinkingReportId+"&Content="+encode(Content)+"&CommentDateTime="+CommentDateTime;
		
		return getWebService_POST(params, Basic.Comment_url);
	}
	/**
	 * Each Double is turned into text with Double.toString: 116.4 becomes "116.4", 0.0001 becomes
	 * "1.0E-4", and null becomes "null".
	 */
	public String Sign(String userId,String activityId,Double longitude,Double latitude) throws JSONException {
		
		String params ="ActivityId="+activityId
				+"&Longitude="+longitude
				+"&Latitude="+latitude;
		return getWebService_POST(params,Basic.Sign_url);
		
	}
	public String TiJiaoShiJuan(String ExaminationId) throws JSONException {
		String params="ExaminationId="+ExaminationId;
		return getWebService_POST(params,Basic.TiJiaoShiJuan_url);
		
	}
	/**
	 * Both answer strings are encoded because they may hold arbitrary text. The ids and IsCorrect
	 * are sent as given.
	 */
	public String TiJiaoShiTi(String ExaminationId,String questionId,String myAnswer,String CorrectAnswer,String IsCorrect) throws JSONException {
		String params="ExaminationId="+ExaminationId
				+"&QuestionId="+questionId
				+"&MyAnswer="+encode(myAnswer)
				+"&CorrectAnswer="+encode(CorrectAnswer)
				+"&IsCorrect="+IsCorrect;
		
		return getWebService_POST(params,Basic.TiJiaoShiTi_url);
		
	}
	/**
	 * The three user-written fields are encoded; PostDateTime is sent as given. The author is
	 * taken from the appended Basic.UserId.
	 */
	public String TiJiaoSiXiangHuiBao(String UserId,String Title,String PostDateTime,String PostContent,String WorkPostContent) throws JSONException {
		String params="Title="+encode(Title)
				+"&PostDateTime="+PostDateTime
				+"&PostContent="+encode(PostContent)
				+"&WorkPostContent="+encode(WorkPostContent);
		return getWebService_POST(params,Basic.TiJiaoSiXiangHuiBao_url);
		
	}
	public String XiuGaiSiXiangHuiBao(String ThinkingReportId,String Title,String PostDateTime,String PostContent,String WorkPostContent) throws JSONException {
		String params="ThinkingReportId="+ThinkingReportId
				+"&Title="+encode(Title)
				+"&PostDateTime="+PostDateTime
				+"&PostContent="+encode(PostContent)
				+"&WorkPostContent="+encode(WorkPostContent);
		return getWebService_POST(params,Basic.XiuGaiSiXiangHuiBao_url);
		
	}
	public String PostVideoInfo(String CourseId,String Time,String StartDateTime) throws JSONException {
		String params="CourseId="+CourseId
				+"&Time="+Time
				+"&StartDateTime="+StartDateTime;
		return getWebService_POST(params,Basic.PostVideoInfo_url);
		
	}
	public String CreateCommunication(String UserId,String ToUserId,String Title,String Type,String Content) throws JSONException {
		String params="ToUserId="+ToUserId
				+"&Title="+encode(Title)
				+"&Type="+Type
				+"&Content="+encode(Content);
		return getWebService_POST(params,Basic.CreateCommunication_url);
		
	}
	public String ReplayCommunication(String OnlineCommunicationId,String FromUserId,String Content) throws JSONException {
		String params="OnlineCommunicationId="+OnlineCommunicationId
				+"&Content="+encode(Content);
		return getWebService_POST(params,Basic.ReplayCommunication_url);
		
	}

	/**
	 * Adds "?" itself, so getWebService_GET takes its DefaultParameters branch. With CurrentPage 1
	 * and PageSize 10, the request is HomePage_url + "?CurrentPage=1&rows=10", then the defaults,
	 * then "&UserId=". PageSize is sent under the key rows.
	 */
	public String HomePage(int CurrentPage,int PageSize){
		return getWebService_GET(Basic.HomePage_url+"?CurrentPage="+CurrentPage+"&rows="+PageSize);
	}
	/**
	 * Starts with "&", so ZhiShiJingShen_url must already end inside a query. The same holds for
	 * the other list methods below that begin with "&".
	 */
	public String ZhiShiJingShen(int CurrentPage,int rows){
		return getWebService_GET(Basic.ZhiShiJingShen_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	/**
	 * The id is appended directly, so the prefix must end with the key it belongs to.
	 */
	public String ZhiShiJingShen_h(String p_id){

		return getWebService_GET(Basic.ZhiShiJingShen_h_url+p_id);
	}
	public String TongZhiGongGao(int CurrentPage,int rows){
		return getWebService_GET(Basic.TongZhiGongGao_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String TongZhiGongGao_h(String p_id){

		return getWebService_GET(Basic.TongZhiGongGao_h_url+p_id);
	}
	public String DangJianDongTai(int CurrentPage,int rows){
		return getWebService_GET(Basic.DangJianDongTai_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String SanHuiYiKe(int CurrentPage,int rows){
		return getWebService_GET(Basic.SanHuiYiKe_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String DangJianDongTai_h(String p_id){

		return getWebService_GET(Basic.DangJianDongTai_h_url+p_id);
	}
	public String KeChengFenLei(){
		return getWebService_GET(Basic.Sorting_url);
	}
	public String ActivityList(int CurrentPage,int rows){
		return getWebService_GET(Basic.ActivityList_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String HuoDongXiangQing(String UserId,String ActivityId){
		return getWebService_GET(Basic.HuoDongXiangQing_url+"ActivityId="+ActivityId);
	}

	/**
	 * No separator is written before CurrentPage, so ZhiTiJiaoYu_url has to end with "?" or "&".
	 * The same holds for every method here that starts its suffix with a bare key.
	 */
	public String ZhuTiJiaoYu(int CurrentPage,int rows,int EducationType){
		return getWebService_GET(Basic.ZhuTiJiaoYu_url+"CurrentPage="+CurrentPage+"&rows="+rows+"&EducationType="+EducationType+"");
	}

	public String JieDuiLianXi(String PartyOrganizationId,int CurrentPage,int rows){
		return getWebService_GET(Basic.JieDuiLianXi_url+"PartyOrganizationId="+PartyOrganizationId+"&CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	public String Organization(){
		return getWebService_GET(Basic.DangZuzhi);
	}
	public String JieDuiLianXi2(String PartyOrganizationId,int CurrentPage,int rows){
		return getWebService_GET(Basic.JieDuiLianXi2_url+"PartyOrganizationId="+PartyOrganizationId+"&CurrentPage="+CurrentPage+"&rows="+rows+"");
	}

	public String LiangXueYiZuo(int CurrentPage,int rows,int Type){
		return getWebService_GET(Basic.Liangxueyizuo_url+"CurrentPage="+CurrentPage+"&rows="+rows+"&Type="+Type+"");
	}
	public String sjd(int CurrentPage,int rows,int Type){
		return getWebService_GET(Basic.Liangxueyizuo_url+"CurrentPage="+CurrentPage+"&rows="+rows+"&Type="+Type+"");
	}
	public String mapBasicInfo1(){
		return getWebService_GET(Basic.PartyBuildMapBasicInfo1_url);
	}
	public String mapBasicInfo2(){
		return getWebService_GET(Basic.PartyBuildMapBasicInfo2_url);
	}
	public String mapBasicInfo3(int CurrentPage, int rows){
		return getWebService_GET(Basic.PartyBuildMapBasicInfo3_url+"?CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String mapDevelopStage(){
		return getWebService_GET(Basic.PartyBuildMapDevelopStageList_url);
	}
	public String mapDevelopStepDetail(String PartyStepId, int CurrentPage, int rows){
		return getWebService_GET(Basic.PartyBuildMapDevelopStepDetail_url+"?PartyStepId="+PartyStepId+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String mapDevelopTransfer(int CurrentPage, int rows){
		// The organization comes from the static Basic.PartyOrganizationId, not from an argument,
		// so it reflects whatever that field holds at call time.
		return getWebService_GET(Basic.PartyBuildMapDevelopTransfer_url+"?CurrentPage="+CurrentPage+"&rows="+rows+"&PartyOrganizationId="+Basic.PartyOrganizationId);
	}

	public String Online(int CurrentPage,int rows){
		return getWebService_GET(Basic.WanShangZhanTing_url+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	/**
	 * The keyword is encoded, so "a b" is sent as "a+b". It is appended right after the prefix,
	 * which must therefore end with the keyword's key.
	 */
	public String DangJianSouSuo(String Keyword, int CurrentPage,int rows){
		return getWebService_GET(Basic.DangJianSouSuo_url+encode(Keyword)+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String KeChengSouSuo(String UserId, String Keyword, int CurrentPage,int rows){
		return getWebService_GET(Basic.KeChengSouSuo_url+"Name="+encode(Keyword)+"&CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String PaiHangBan(){
		return getWebService_GET(Basic.PaiHangBan_url);
	}
	public String BasePaiHang(){
		return getWebService_GET(Basic.BasePaiHang_url);
	}
	public String PointTypeImgIntro(){
		return getWebService_GET(Basic.PointTypeImgIntro_url);
	}

	public String PointList(int currentPage,int rows){
		return getWebService_GET(Basic.PointList_url+"?CurrentPage="+currentPage+"&rows="+rows);
	}
	/**
	 * The year is the device calendar's current year at the moment of the call. The request goes
	 * through getWebService_GET_withoutDefaults, so only userId and year are sent.
	 */
	public String PointDetail(String userId){
		Calendar calendar=Calendar.getInstance();
		int year= calendar.get(Calendar.YEAR);
		return getWebService_GET_withoutDefaults(Basic.MyJiFen_url+"userId="+userId+"&year="+year);
	}
	public String JiFenPaiHangBan(String PointTypeId){
		return getWebService_GET(Basic.JiFenPaiHangBan_url+"PointTypeId="+PointTypeId);
	}
	public String HuiBaoJiLu(int CurrentPage,int rows){
		return getWebService_GET(Basic.HuiBaoJiLu_url+"CurrentPage="+CurrentPage+"&rows="+rows);
	}
	public String HuiBaoXiangQing(String ThinkingReportId,String UserId){
		return getWebService_GET(Basic.HuiBaoXiangQing_url+ThinkingReportId);
	}

	public String GeRenZhongXin(){
		return getWebService_GET(Basic.GeRenZhongXin_url);
	}
	public String JiBenXinXi(){
		return getWebService_GET(Basic.JiBenXinXi_url);
	}
	public String WoDeKaoShi(int CurrentPage,int rows){
		return getWebService_GET(Basic.WoDeKaoShi_url+"CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	public String MyHuiBaoJiLu(){
		return getWebService_GET(Basic.MyHuiBaoJiLu_url);
	}
	public String MyLoginJiLu(String UserId,int CurrentPage,int rows){
		return getWebService_GET(Basic.MyLoginJiLu_url+UserId+"&CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	/**
	 * Uses the same prefix as PointDetail but sends the key Year with a caller-supplied value. It
	 * goes through getWebService_GET, so the defaults and Basic.UserId are added.
	 */
	public String MyJiFen(String year){
		return getWebService_GET(Basic.MyJiFen_url+"Year="+year);
	}
	
	public String WoDeHuoDong(int CurrentPage,int rows){
		return getWebService_GET(Basic.WoDeHuoDong_url+"CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	public String WoDeKeCheng(int CurrentPage,int rows){
		return getWebService_GET(Basic.WoDeKeCheng_url+"CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	public String KeChengXiangQing(String UserId,String CourseId){
		return getWebService_GET(Basic.KeChengXiangQing_url+"CourseId="+CourseId);
	}
	public String GetVideoInfo(String CourseId){
		return getWebService_GET(Basic.GetVideoInfo_url+"CourseId="+CourseId);
	}
	public String JieDuiDuiXiang(){
		return getWebService_GET(Basic.JieDuiDuiXaing_url);
	}
	/**
	 * Same prefix as JieDuiDuiXiang, but it sends only the given UserId, with no shared defaults.
	 */
	public String JieDuiLianXiById(String userId){
		return getWebService_GET_withoutDefaults(Basic.JieDuiDuiXaing_url+"UserId="+userId);
	}
	public String MyConnTarget(){
		return getWebService_GET(Basic.MyConnTarget_url);
	}
	public String JieDuiXiangQing(String UserId,String PairingUserId){
		return getWebService_GET_withoutUserId(Basic.JieDuiXiangQing_url+"UserId="+UserId+"&PairingUserId="+PairingUserId+"");
	}
	public String KeChengLieBiao(String UserId,int CurrentPage,int rows){
		return getWebService_GET(Basic.KeChengLieBiao_url+"CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	
	public String KeChengLieBiao_h(String UserId,String CourseTypeId,int CurrentPage,int rows){
		return getWebService_GET(Basic.KeChengLieBiao_url+UserId+"&CourseTypeId="+CourseTypeId+"&CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	
	public String KeChengLieBiao_y(String UserId,int Year,int CurrentPage,int rows){
		return getWebService_GET(Basic.KeChengLieBiao_url+UserId+"&Year="+Year+"&CurrentPage="+CurrentPage+"&rows="+rows+"");
	}
	public String FaFangShiJuan(String UserId,String CourseId){
		
		return getWebService_GET(Basic.FaFangShiJuan_url+"CourseId="+CourseId);
	}
	public String JieDuiJiLuXiangQing(String id){
		return getWebService_GET(Basic.JieDuiJiLuXiangQing_url+id);
	}
	public String ChengJiXianShi(String examinationId){
		
		return getWebService_GET(Basic.ChengJiXianShi_url+examinationId);
	}
	public String KaoShi(String userId){
		
		return getWebService_GET(Basic.KaoShi_url);
	}
	
	public String CommunicationContentList(String onlineCommunicationId){
		
		return getWebService_GET(Basic.CommunicationContentList_url+onlineCommunicationId);
	}
	

	/**
	 * UserId is appended right after the prefix and Basic.UserId is not added, so the two user ids
	 * in the query are the ones passed in.
	 */
	public String CommunicationList(String UserId,String PairingUserId){
		
		return getWebService_GET_withoutUserId(Basic.CommunicationList_url+UserId+"&PairingUserId="+PairingUserId);
	}
	
	
	public String Upgrade() {
		return getWebService_GET(Basic.Upgrade_url);
	}
	
	public String Logout() {
        
		return getWebService_GET(Basic.Logout_url);
	}
}
