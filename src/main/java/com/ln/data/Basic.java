/*
 * Process-wide configuration and session state, kept entirely in static fields that any class can
 * read or reassign. Fixed server base addresses are final constants. Dozens of endpoint strings
 * are built once, when the class is first initialized, by appending a path to basic_url. The
 * remaining fields hold the current user's identity, flags and version details, and other code
 * writes them at run time. No synchronization is shown, so concurrent writers can overwrite each
 * other's values.
 */
package com.ln.data;

public class Basic {
	/* 基础的URL */
	public static final String basic_url = "http://portal.example:72/api/";
	/**
	 * Neither this nor the next two constants is used to build any endpoint in this class.
	 */
	public static final String basic_weburl = "http://portal.example:72/";
	public static final String basic_mapurl = "http://portal.example:71/MobileIndexes/Index";
	public static final String basic_dfndurl = "http://payment.cloud.ccb.com/index_mobile.jhtml?CTPPARAM=YOUR_CTPPARAM ";
	
	/**
	 * These start as empty strings rather than null, so reading them before anything assigns them
	 * yields an empty string.
	 */
	public static String DefaultParameters = "";
	public static String DefaultParametersAsQuery = "";
	public static String msg = "";

	/**
	 * One shared instance, created when Basic is first initialized and reused by every reader of
	 * this field.
	 */
	public static InTerfaceLoading inTerfaceLoading = new InTerfaceLoading();

	/* 用户ID */
	public static String UserId = "";
	/**
	 * These have no initializer: the strings stay null and the booleans stay false until assigned,
	 * unlike UserId, which starts empty.
	 */
	public static String ToUserId;
	public static String UserName;
	public static String PartyOrganizationId;
	public static boolean IsOrganization;
	public static String ListPartyOrganizationId;
	public static boolean IsSuperAdministrator;

	/* 版本号信息 */
	public static String version = "";
	public static String platform = "";
	public static String platformVersion = "";
	public static String sn = "";
	public static String VersionCode = "";

	/* 当前用户的信息 */
	public static String UseName = "";
	public static String Password = "";
	public static String IsLearnOver = "";
	/** 最后一次位置*/
	public static String LastLocation = "";
	
	/**
	 * The endpoint fields are public and not final. Reassigning one changes it for every later
	 * reader, and nothing rebuilds it from basic_url.
	 */
	public static String Loading_url = basic_url + "Account/Login";
	public static String HomePage_url = basic_url + "CMSContent/HomeInfoList";
	/**
	 * The query already fixes Type=1, so any further parameter must be joined with an ampersand
	 * rather than a question mark.
	 */
	public static String ZhiShiJingShen_url = basic_url
			+ "CMSContent/CMSContentList?Type=1";
	/**
	 * Ends with ContentId=, so the caller appends the id directly; appending 42 yields basic_url
	 * followed by CMSContent/CMSContentInfo?ContentId=42.
	 */
	public static String ZhiShiJingShen_h_url = basic_url
			+ "CMSContent/CMSContentInfo?ContentId=";
	public static String TongZhiGongGao_url = basic_url
			+ "CMSContent/CMSContentList?Type=2";
	/**
	 * This string is identical to ZhiShiJingShen_h_url and DangJianDongTai_h_url.
	 */
	public static String TongZhiGongGao_h_url = basic_url
			+ "CMSContent/CMSContentInfo?ContentId=";
	public static String DangJianDongTai_url = basic_url
			+ "CMSContent/CMSContentList?Type=3";
	public static String WanShangZhanTing_url = basic_url
			+ "CMSContent/CMSContentList?Type=15";
	public static String SanHuiYiKe_url = basic_url
			+ "CMSContent/CMSContentList?Type=4";
	/**
	 * Unlike the neighbouring list endpoints, no Type is fixed here, so the caller must supply it
	 * along with any other parameters.
	 */
	public static String Liangxueyizuo_url = basic_url
			+ "CMSContent/CMSContentList?";
	public static String DangJianDongTai_h_url = basic_url
			+ "CMSContent/CMSContentInfo?ContentId=";
	public static String Sorting_url = basic_url + "Course/CourseTypeList";
	/**
	 * A trailing question mark means the caller appends key=value pairs joined by ampersands;
	 * appending a=1&b=2 gives basic_url followed by Activity/ActivityList?a=1&b=2.
	 */
	public static String ActivityList_url = basic_url
			+ "Activity/ActivityList?";
	public static String HuoDongXiangQing_url = basic_url
			+ "Activity/ActivityInfo?";
	public static String HuoDongBaoMing_url = basic_url + "Activity/JoinActivity";
	public static String HuoDongQBaoMing_url = basic_url + "Activity/CancelJoinActivity";
	public static String ZhuTiJiaoYu_url = basic_url
			+ "CMSContent/ThemeEducation?";
	/**
	 * Appended search text goes straight into the URL, so spaces or non-ASCII characters must be
	 * URL-encoded first.
	 */
	public static String DangJianSouSuo_url = basic_url
			+ "CMSContent/CMSSerach?Title=";
	public static String KeChengSouSuo_url = basic_url
			+ "Course/SerachCourseList?";
	public static String PaiHangBan_url = basic_url
			+ "Rank/RankList";
	public static String BasePaiHang_url = basic_url
			+ "Point/PointParentTypeList";		
	public static String PointTypeImgIntro_url = basic_url
			+ "Point/PointTypeImgIntro";	
	public static String PointList_url = basic_url
			+ "Point/PointList";	
	public static String JiFenPaiHangBan_url = basic_url
			+ "Point/PointRankList?";	
	
	public static String HuiBaoJiLu_url = basic_url
			+ "ThinkingReport/ThinkingReportRecord?";
	
	public static String GeRenZhongXin_url = basic_url
			+ "Users/UserInfo?";
	public static String JiBenXinXi_url = basic_url
			+ "Users/UserBaseInfo?";
	public static String WoDeKaoShi_url = basic_url
			+ "Users/MyExamination?";
	public static String MyHuiBaoJiLu_url = basic_url
			+ "Users/MyThinkingReport?";
	public static String MyLoginJiLu_url = basic_url
			+ "Users/MyLoginRecord?";
	public static String MyJiFen_url = basic_url
			+ "Users/MyPointList?";
	public static String HuiBaoXiangQing_url = basic_url
			+ "ThinkingReport/ThinkingReportInfo?ThinkingReportId=";
	
	public static String WoDeHuoDong_url = basic_url
			+ "Users/MyActivityList?";
	public static String WoDeKeCheng_url = basic_url
			+ "Users/MyCourseList?";
	public static String KeChengXiangQing_url = basic_url
			+ "Course/CourseInfo?";
	/**
	 * This ends at the path with no query marker, so any parameters appended here must begin with
	 * a question mark.
	 */
	public static String TiJiaoSiXiangHuiBao_url = basic_url
			+ "ThinkingReport/SubmitThinkingReport";
	public static String XiuGaiSiXiangHuiBao_url = basic_url
			+ "Users/ChangeMyThinkingReport";
	
	
	
	public static String JieDuiLianXi_url = basic_url
			+ "PartyPairing/PartyPairingList?";
	
	public static String DangZuzhi = basic_url
			+ "PartyOrganization/PartyOrganizationList";
	public static String JieDuiLianXi2_url = basic_url
			+ "PartyPairing/NonPartyPairingList?";
	public static String JieDuiDuiXaing_url = basic_url
			+ "PartyPairing/PartyTwinningList?";
	public static String MyConnTarget_url = basic_url
			+ "Users/BePartyPaired?";
	public static String JieDuiXiangQing_url = basic_url
			+ "PartyPairing/PartyPairingInfo?";
	
	public static String KeChengLieBiao_url = basic_url
			+ "Course/CourseList?";
	
	/**
	 * Ends with the parameter name and an equals sign, so only the record id is appended.
	 */
	public static String JieDuiJiLuXiangQing_url = basic_url
			+ "PartyPairing/PartyPairingRecordInfo?PartyPairingRecordId=";
	
	
	public static String FaFangShiJuan_url = basic_url
			+ "Examination/BuildExam?";
	
	public static String TiJiaoShiTi_url = basic_url
			+ "Examination/SubmitQuestion";
	public static String TiJiaoShiJuan_url = basic_url
			+ "Examination/SubmitExamination";
	
	/**
	 * The examination id is appended directly after ExaminationId=.
	 */
	public static String ChengJiXianShi_url = basic_url
			+ "Examination/GetScoreView?ExaminationId=";
	
	public static String KaoShi_url = basic_url
			+ "Examination/UserExamList";
	
	public static String CreateCommunication_url = basic_url + "OnlineCommunication/CreateCommunication";
	/**
	 * The user id is appended directly after UserId=; it is not filled in from the static UserId
	 * field.
	 */
	public static String CommunicationList_url = basic_url + "OnlineCommunication/OnlineCommunicationList?UserId=";
	public static String CommunicationContentList_url = basic_url + "OnlineCommunication/OnlineCommunicationRecordList?OnlineCommunicationId=";
	public static String ReplayCommunication_url = basic_url + "OnlineCommunication/ReplayCommunication";
	public static String Sign_url = basic_url + "Activity/SignActivity";
	public static String Upgrade_url = basic_url + "App/Upgrade";
	public static String FabulousThinkingReport_url = basic_url + "ThinkingReport/FabulousThinkingReport";
	public static String Comment_url = basic_url + "ThinkingReport/Comment";
	public static String Logout_url = basic_url + "Account/Logout";
	public static String GetVideoInfo_url = basic_url + "Course/GetVideoInfo?";
	public static String PostVideoInfo_url = basic_url + "Course/PostVideoInfo";

	/**
	 * These three endpoints differ only in the final path segment under ReportForm1; the next
	 * group does the same under ReportForm2.
	 */
	public static String PartyBuildMapBasicInfo1_url = basic_url + "ReportForm1/BasicInformation";
	public static String PartyBuildMapBasicInfo2_url = basic_url + "ReportForm1/UserLogsInProportion";
	public static String PartyBuildMapBasicInfo3_url = basic_url + "ReportForm1/TheLatestLoginDetails";

	public static String PartyBuildMapDevelopStageList_url = basic_url + "ReportForm2/PartyStageList";
	public static String PartyBuildMapDevelopStepDetail_url = basic_url + "ReportForm2/PartyStepDetail";
	public static String PartyBuildMapDevelopTransfer_url = basic_url + "ReportForm2/PartyTransferList";
}
