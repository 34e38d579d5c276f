/*
 * Builds and submits the app's server requests. Each static method creates an ApiRequest bound to
 * one endpoint URL, a response class and the caller's callback, adds form parameters or a JSON
 * body, and then hands the request to the mobile library's ApiClient. The endpoint URLs are static
 * final fields at the end of the class. They are resolved once, at class load, through toApiUrl,
 * which puts a fixed scheme and host in front of each relative path. The request methods return
 * void, so results and failures reach the caller only through the callback. Every method that
 * builds a JSON body except findFeedbackList reports a build failure through callback.onError and
 * then sends nothing.
 */
package com.aldelin.linkage.api;

import android.app.Activity;
import android.text.TextUtils;

import com.aldelin.linkage.api.entity.MobileUpdate;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.response.HotsearchListResponse;
import com.aldelin.linkage.api.response.InformationStepListResponse;
import com.aldelin.linkage.api.response.InformationListResponse;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.api.response.InformationResponse;
import com.aldelin.linkage.api.response.InnerStepListResponse;
import com.aldelin.linkage.api.response.LotteryConfigResponse;
import com.aldelin.linkage.api.response.LotteryRecordPageResponse;
import com.aldelin.linkage.api.response.LotteryResultResponse;
import com.aldelin.linkage.api.response.MedalListResponse;
import com.aldelin.linkage.api.response.MessagePageResponse;
import com.aldelin.linkage.api.response.NewsMyCommentsPageResponse;
import com.aldelin.linkage.api.response.NewsMyCommentsPageResponse2;
import com.aldelin.linkage.api.response.NewsInformationPageResponse;
import com.aldelin.linkage.api.response.NoticePageResponse;
import com.aldelin.linkage.api.response.NoticeResponse;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.api.response.PriseUserPageResponse;
import com.aldelin.linkage.api.response.PublicUserResponse;
import com.aldelin.linkage.api.response.RankPageResponse;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.api.response.RecommendListResponse;
import com.aldelin.linkage.api.response.RecordPageResponse;
import com.aldelin.linkage.api.response.NoticeListResponse;
import com.aldelin.linkage.api.response.RollTextListResponse;
import com.aldelin.linkage.api.response.SignScoreResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.StatisticsCountResponse;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.api.response.SumGoldResponse;
import com.aldelin.linkage.api.response.ThemeLabelListResponse;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.api.response.TopicResponse;
import com.aldelin.linkage.api.response.UserBasicInfoPageResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.api.response.UserSignInStatisticsResponse;
import com.aldelin.linkage.api.response.NewsMyCommentsResponse;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.AreaThemeLabelResponse;
import com.aldelin.linkage.api.response.AttentionAndFansPageResponse;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CategoryPhonePageResponse;
import com.aldelin.linkage.api.response.ClueStatisticsResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.CommentResponse;
import com.aldelin.linkage.api.response.CommodityPageResponse;
import com.aldelin.linkage.api.response.CommodityResponse;
import com.aldelin.linkage.api.response.CommonPhonePageResponse;
import com.aldelin.linkage.api.response.ConvenienceListResponse;
import com.aldelin.linkage.api.response.ConvertibleGoldResponse;
import com.aldelin.linkage.api.response.GoldRecordPageResponse;
import com.aldelin.linkage.api.response.GradeListResponse;
import com.aldelin.linkage.api.response.GridDispatchResponse;
import com.aldelin.linkage.api.response.GridParticipantScorePageResponse;
import com.aldelin.linkage.api.response.HisFeedBackPageResponse;
import com.aldelin.linkage.api.response.HisFeedBackResponse;
import com.aldelin.linkage.api.response.HistorySignPageResponse;
import com.aldelin.linkage.api.response.ActiveListResponse;
import com.aldelin.linkage.api.response.ActiveListResponse2;
import com.aldelin.linkage.api.response.ActivePromptResponse;
import com.aldelin.linkage.api.response.AppConfigResponse;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.mobilelibrary.error.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constant strings, so it keeps no state between calls and each
 * method builds a fresh ApiRequest. The mobile library's class has the same simple name, which is
 * why every submission below uses its fully qualified name.
 */
public class ApiClient {

	/**
	 * Resolves a path against the api host label. Every endpoint field in the table below uses it,
	 * except appVersionUrl and the three help-page URLs at the very end.
	 */
	public static String toApiUrl(String url) {
		return toUrl("api", url);
	}
	
	/**
	 * Resolves the same way as toApiUrl but with the cluecenter label. Only the three public
	 * help-page URLs at the end of the class use it.
	 */
	public static String toClueCenterUrl(String url) {
		return toUrl("cluecenter", url);
	}

	/**
	 * A url that already starts with http, which covers https as well, is returned untouched.
	 * Anything else is joined to the scheme, the domain label and the fixed host. For example,
	 * toUrl("api", "/a/b") and toUrl("api", "a/b") give the same absolute URL ending in /a/b. Only
	 * the prefix is checked, so any string starting with http counts as absolute, and a null url
	 * throws at startsWith.
	 */
	private static String toUrl(String domain, String url) {
		if (!url.startsWith("http")) {
			// A path that already starts with a slash is appended directly, so there is no doubled
			// slash. Only a bare path gets the separating slash added on the next branch.
			if (url.startsWith("/")) {
				url = "https://" + domain + ".gridlink.example" + url;
			} else {
				url = "https://" + domain + ".gridlink.example/" + url;
			}
		}
		return url;
	}

	/**
	 * Sends mobile and password to the login endpoint without calling usePost, so the request
	 * keeps ApiRequest's default method. The user record comes back through the callback as a
	 * UserBasicInfoResponse, the same type that registration and resetPassword use.
	 */
	public static void loginWithPassword(Activity activity, String mobile,
			String password, GatewayCallback<UserBasicInfoResponse> callback) {
		ApiRequest<UserBasicInfoResponse> request = new ApiRequest<UserBasicInfoResponse>(
				loginUrl, UserBasicInfoResponse.class, callback);
		request.addParam("mobile", mobile);
		request.addParam("password", password);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	//false:重置验证码 other：注册验证码
	public static void requestValidateCode(Activity activity, String mobile, boolean mPassword, GatewayCallback<BooleanResponse> calllBack) {
		// Only the mobile number is posted, whichever code endpoint the flag selects. The reply is
		// parsed as a BooleanResponse.
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				mPassword?registerCodeUrl : resetCodeUrl, BooleanResponse.class, calllBack);
		request.usePost();
		request.addParam("mobile", mobile);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Adds no parameters of its own, so the request carries only what ApiRequest itself attaches,
	 * and it uses the default method.
	 */
	public static void logout(Activity activity, GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(logoutUrl, BooleanResponse.class, calllBack);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts the registration form and, next to the caller's fields, two device values computed at
	 * call time: an OpenUDID identifier and a token from DesEncryptor. The caller never passes
	 * these two in.
	 */
	public static void registerUser(Activity activity,
			String mobile, String validateCode,
			String inviteCode, String departmentNo, String password,
			GatewayCallback<UserBasicInfoResponse> callback) {
		ApiRequest<UserBasicInfoResponse> request = new ApiRequest<UserBasicInfoResponse>(
				addUserUrl, UserBasicInfoResponse.class, callback);
		request.usePost();
		request.addParam("mobile", mobile);
		request.addParam("validateCode", validateCode);
		request.addParam("inviteCode", inviteCode);
		request.addParam("departmentNo", departmentNo);
		request.addParam("password", password);
		request.addParam("mobileKey", org.openudid.OpenUDID_manager.getOpenUDID());
		request.addParam("mobileKeyEncrypt", DesEncryptor.generateDeviceToken());
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Posts the nine profile strings in one call. Each one is added unconditionally, with no null
	 * or empty filtering here, so what the server receives for a field the caller left blank
	 * depends on how ApiRequest handles such values.
	 */
	public static void updateUserProfile(Activity activity,
			String id, String headerUrl, String headerFileName, String nickName, String gender, 
			String mobile, String departmentNo, String address, String password, 
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateUserUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("id", id);
		request.addParam("headerUrl", headerUrl);
		request.addParam("headerFileName", headerFileName);
		request.addParam("nickName", nickName);
		request.addParam("gender", gender);
		request.addParam("mobile", mobile);
		request.addParam("departmentNo", departmentNo);
		request.addParam("address", address);
		request.addParam("password", password);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Looks up a user by a string id using the default method. The reply is the full
	 * UserBasicInfoResponse.
	 */
	public static void getUserById(Activity activity, String id,
			GatewayCallback<UserBasicInfoResponse> callback) {
		ApiRequest<UserBasicInfoResponse> request = new ApiRequest<UserBasicInfoResponse>(
				getUserUrl, UserBasicInfoResponse.class, callback);
		request.addParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Sends both userId and userFansId without filtering. The reply type is PublicUserResponse,
	 * not the full user record that getUserById returns.
	 */
	public static void getPublicUserById(Activity activity, String userId, String userFansId,
			GatewayCallback<PublicUserResponse> callback) {
		ApiRequest<PublicUserResponse> request = new ApiRequest<PublicUserResponse>(
				getPublicUserUrl, PublicUserResponse.class, callback);
		request.addParam("userId", userId);
		request.addParam("userFansId", userFansId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts mobile, the new password and validateCode as plain parameters. This client does not
	 * check the code itself, and the reply is a UserBasicInfoResponse like login's.
	 */
	public static void resetPassword(Activity activity, String mobile,
			String password, String validateCode,
			GatewayCallback<UserBasicInfoResponse> calllBack) {
		ApiRequest<UserBasicInfoResponse> request = new ApiRequest<UserBasicInfoResponse>(
				resetPasswordUrl, UserBasicInfoResponse.class, calllBack);
		request.usePost();
		request.addParam("mobile", mobile);
		request.addParam("password", password);
		request.addParam("validateCode", validateCode);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * The user id goes out as a long through addLongParam, while updateUserProfile and getUserById
	 * send ids as strings, so callers must hold the numeric form here.
	 */
	public static void changeFirstPassword(Activity activity, long id, String password, GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				firstChangePasswordUrl, BooleanResponse.class, calllBack);
		request.usePost();
		request.addLongParam("id", id);
		request.addParam("password", password);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Builds a JSON body instead of flat parameters: a userFeedBack object holding advice and
	 * mobile, plus an optional files array. Any exception during the build ends the method with
	 * onError before submission, and nothing is sent. That includes a null element in the
	 * attachment list, which throws on attach.fileName.
	 */
	public static void submitUserFeedback(Activity activity, String mobile, String advice,
			ArrayList<UploadAttach> attaches, GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addFeedbackUrl, BooleanResponse.class, calllBack);
		request.usePost();
		JSONObject userFeedBack = new JSONObject();
		try {
			userFeedBack.put("advice", advice);
			userFeedBack.put("mobile", mobile);
			// The feedback object is attached before the files loop runs. If the loop then throws,
			// the partly filled request is simply abandoned by the early return.
			request.addJsonObjectParam("userFeedBack", userFeedBack);
			// A list that CollectionUtils.isEmpty treats as empty leaves out the files key
			// entirely, rather than sending an empty array.
			if (!CollectionUtils.isEmpty(attaches)) {
				JSONArray files = new JSONArray();
				for (UploadAttach attach : attaches) {
					JSONObject attachJson = new JSONObject();
					attachJson.put("fileName", attach.fileName);
					attachJson.put("attachType", attach.type);
					attachJson.put("fileData", attach.data);
					// Image dimensions are sent only when both are positive. An attachment with
					// width 800 and height 0, for example, goes out with neither imgWidth nor
					// imgHeight.
					if (attach.width > 0 && attach.height > 0) {
						attachJson.put("imgWidth", attach.width);
						attachJson.put("imgHeight", attach.height);
					}
					files.put(attachJson);
				}
				request.addJsonArrayParam("files", files);
			}
		} catch (Exception e) {
			// The null check lets callers pass no callback. In that case a build failure is
			// silent, and no request is made.
			if (calllBack != null) {
				calllBack.onError();
			}
			return;
		}
		// Reached only after the whole JSON body, with any files, has been attached without an
		// exception.
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The switch is sent as a long, not a boolean, so callers pass numeric codes that go through
	 * unchanged under the key shown.
	 */
	public static void updateMessageSwitch(Activity activity, 
			String id, long messageSwitch,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateMessageSwitchUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("id", id);
		request.addLongParam("messageSwit", messageSwitch);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts one location record with two coordinate pairs, baiduX/baiduY and x/y, each sent as a
	 * double. It also sends the user, mobile, address and pcUserId strings unchecked.
	 */
	public static void addUserPosition(Activity activity, 
			String userId, String mobile, String address, String pcUserId, 
			double baiduX, double baiduY, double x, double y,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addPositionUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("mobile", mobile);
		request.addParam("address", address);
		request.addParam("pcUserId", pcUserId);
		request.addDoubleParam("baiduX", baiduX);
		request.addDoubleParam("baiduY", baiduY);
		request.addDoubleParam("x", x);
		request.addDoubleParam("y", y);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Pages through a user's stored positions. The limit argument is sent under the key rows, the
	 * page-size key used throughout this class.
	 */
	public static void findUserPositions(Activity activity, String userId, int page, int limit,
			GatewayCallback<HistorySignPageResponse> callback) {
		ApiRequest<HistorySignPageResponse> request = new ApiRequest<HistorySignPageResponse>(
				findPositionsUrl, HistorySignPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addIntParam("page", page);
		request.addIntParam("rows", limit);
		// Most paged list loaders, like this one, pass false as the third submitWithDialog
		// argument, while most single-record fetches and actions pass true.
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts an invite code against an existing user id. This is separate from the inviteCode that
	 * registerUser sends as part of the sign-up form.
	 */
	public static void addInviteCode(Activity activity, String id, String inviteCode,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addInviteCodeUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("id", id);
		request.addParam("inviteCode", inviteCode);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Public page-size constant of 4. The methods in this class do not apply it; each one takes
	 * its row count as an argument.
	 */
	public static final int DEFAULT_LIMIT = 4;
	/**
	 * Page and rows are longs here, while findUserPositions takes ints. Both are sent under the
	 * same page and rows keys.
	 */
	public static void findInviteUsers(Activity activity, String userId, long page, long rows,
			GatewayCallback<UserBasicInfoPageResponse> callback) {
		ApiRequest<UserBasicInfoPageResponse> request = new ApiRequest<UserBasicInfoPageResponse>(
				findInviteUsersUrl, UserBasicInfoPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Takes no parameters and uses the default method. findCountyOrganizations and
	 * findStreetOrganizations take a city id and a county id respectively, and answer with the
	 * same OrganizationListResponse type.
	 */
	public static void findCityOrganizations(Activity activity,
			GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				findCityOrgsUrl, OrganizationListResponse.class, callback);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The city id is sent as a long under cityOrgId, using the default method.
	 */
	public static void findCountyOrganizations(Activity activity, long cityOrg,
			GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				findCountyOrgsUrl, OrganizationListResponse.class, callback);
		request.addLongParam("cityOrgId", cityOrg);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts a single x/y point and expects an AreaSpecialResponse. getRegisterAreaCapture sends
	 * the same pair to a different endpoint.
	 */
	public static void getAreaCapture(Activity activity, double x, double y,
			GatewayCallback<AreaSpecialResponse> callback) {
		ApiRequest<AreaSpecialResponse> request = new ApiRequest<AreaSpecialResponse>(
				areaCaptureUrl, AreaSpecialResponse.class, callback);
		request.usePost();
		request.addDoubleParam("x", x);
		request.addDoubleParam("y", y);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same pattern as findCountyOrganizations, one level down: a long countyOrgId with the default
	 * method.
	 */
	public static void findStreetOrganizations(Activity activity, long countyOrgId,
			GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				findStreetOrgsUrl, OrganizationListResponse.class, callback);
		request.addLongParam("countyOrgId", countyOrgId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Identical in shape to getAreaCapture, with POST and two doubles. Only the endpoint differs,
	 * so changes to the parameter keys must be made in both places.
	 */
	public static void getRegisterAreaCapture(Activity activity, double x, double y,
			GatewayCallback<AreaSpecialResponse> callback) {
		ApiRequest<AreaSpecialResponse> request = new ApiRequest<AreaSpecialResponse>(
				registerAreaCaptureUrl, AreaSpecialResponse.class, callback);
		request.usePost();
		request.addDoubleParam("x", x);
		request.addDoubleParam("y", y);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts the notice filters, infoType and departmentNo, together with long paging. The reply is
	 * an InformationPageResponse, the same page type the information lists use.
	 */
	public static void findNotices(Activity activity, long infoType,
			String departmentNo, long page, long rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findNoticesUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addLongParam("infoType", infoType);
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * The theme id and name are strings and are added after paging with no null check. Whether a
	 * null theme still produces a key depends on ApiRequest's handling of null values.
	 */
	public static void findInformations(Activity activity,
			String userId, String departmentNo, String themeContentId, String themeContentName, long page, long rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findInformationsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		request.addParam("themeContentId", themeContentId);
		request.addParam("themeContentName", themeContentName);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Posts a radius search around a point given in baidu coordinates. distance is a long sent
	 * exactly as given, and the paging keys come last.
	 */
	public static void searchNearbyInformation(Activity activity, double baiduX, double baiduY,
			long distance, int state, long page, long rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				searchNearbyUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addDoubleParam("baiduX", baiduX);
		request.addDoubleParam("baiduY", baiduY);
		request.addLongParam("distance", distance);
		// A negative state leaves out the filter entirely. For example, state -1 sends no state
		// key, while 0 sends state=0.
		if (state >= 0) {
			request.addIntParam("state", state);
		}
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Posts a new information item as one JSON object plus an optional files array. Like
	 * submitUserFeedback, it calls onError and sends nothing if the build throws, but it
	 * additionally sends each attachment's whenLong value.
	 */
	public static void addInformation(Activity activity,
			String contentText, String address,
			double baiduX, double baiduY, double x, double y,
			long themeContentId, int userShowState,
			int infoSource, ArrayList<UploadAttach> attachs,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addInformationUrl, BooleanResponse.class, callback);
		request.usePost();
		JSONObject information = new JSONObject();
		try {
			information.put("contentText", contentText);
			// A themeContentId of zero or below means no theme. The key is left out rather than
			// sent as 0.
			if (themeContentId > 0) {
				information.put("themeContentId", themeContentId);
			}
			information.put("address", address);
			information.put("baiduX", baiduX);
			information.put("baiduY", baiduY);
			information.put("x", x);
			information.put("y", y);
			information.put("userShowState", userShowState);
			information.put("infoSource", infoSource);
			request.addJsonObjectParam("information", information);
			// A null or empty attachment list, as CollectionUtils.isEmpty judges it, sends no
			// files key.
			if (!CollectionUtils.isEmpty(attachs)) {
				JSONArray files = new JSONArray();
				for (UploadAttach attach : attachs) {
					JSONObject attachJson = new JSONObject();
					attachJson.put("fileName", attach.fileName);
					attachJson.put("attachType", attach.type);
					attachJson.put("fileData", attach.data);
					// Size keys appear only when width and height are both positive. whenLong is
					// sent for every attachment, whatever its type or size.
					if (attach.width > 0 && attach.height > 0) {
						attachJson.put("imgWidth", attach.width);
						attachJson.put("imgHeight", attach.height);
					}
					attachJson.put("whenLong", attach.whenLong);
					files.put(attachJson);
				}
				request.addJsonArrayParam("files", files);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Resubmits text against an earlier item, linked by a long parentInforId, with no location,
	 * theme or attachments, and posted as flat parameters.
	 */
	public static void reSubmitInformation(Activity activity,
			long parentInforId,
			String contentText, int infoSource, 
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				reSubmitInformationUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("contentText", contentText);
		request.addLongParam("parentInforId", parentInforId);
		request.addIntParam("infoSource", infoSource);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Takes the parent id as a String, while reSubmitInformation takes a long, so a caller holding
	 * the number must convert it. The request uses the default method.
	 */
	public static void getInformationByParentId(Activity activity,
			String parentInforId, 
			GatewayCallback<InformationListResponse> callback) {
		ApiRequest<InformationListResponse> request = new ApiRequest<InformationListResponse>(
				getInformationByParentUrl, InformationListResponse.class, callback);
		request.addParam("parentInforId", parentInforId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same parameters and response type as findPublicInformations, with int paging; the two differ
	 * only in endpoint.
	 */
	public static void findMyInformations(Activity activity,
			String userId, int page, int rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findMyInformationsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Mirrors findMyInformations for another user's public items; the userId chooses whose items
	 * are requested.
	 */
	public static void findPublicInformations(Activity activity,
			String userId, int page, int rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findPublicInformationsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts an int score for a string item id, together with the publisher's user id, both as
	 * strings.
	 */
	public static void updateInformationScore(Activity activity,
			String publishUserId, String id, int score, 
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateScoreUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("publishUserId", publishUserId);
		request.addParam("id", id);
		request.addIntParam("score", score);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * A department-scoped list fetched with the default method. It returns a RecommendListResponse
	 * rather than a page, so no paging keys are sent.
	 */
	public static void findWonderfulRecommendList(Activity activity,
			String departmentNo, GatewayCallback<RecommendListResponse> callback) {
		ApiRequest<RecommendListResponse> request = new ApiRequest<RecommendListResponse>(
				findWonderfulUrl, RecommendListResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Posts departmentNo with no paging keys, even though the reply is parsed as an
	 * InformationPageResponse.
	 */
	public static void findCompletedShare(Activity activity,
			String departmentNo, GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findCompletedShareUrl, InformationPageResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Fetches one notice by its long id using the default method. The reply is a single
	 * InformationResponse.
	 */
	public static void getNoticeById(Activity activity,
			long id, GatewayCallback<InformationResponse> callback) {
		ApiRequest<InformationResponse> request = new ApiRequest<InformationResponse>(
				getNoticeUrl, InformationResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Sends only the long id, using the default method, to the endpoint that updates the item's
	 * deletion state.
	 */
	public static void deleteInformation(Activity activity,
			long id, GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteInformationUrl, BooleanResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts a casual-talk JSON object whose title is derived from the text, plus optional files. A
	 * null contentText throws inside the try, so the callback gets onError and nothing is sent.
	 */
	public static void addCasualTalk(Activity activity,
			String contentText, String departmentNo,
			long themeContentId, ArrayList<UploadAttach> attachs,
			GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addCasualTalkUrl, BooleanResponse.class, calllBack);
		request.usePost();
		JSONObject casualTalk = new JSONObject();
		try {
			String title;
			// Text of 30 UTF-16 units or fewer is its own title, since length counts code units,
			// not characters. Longer text is cut to 30 units, then checked below.
			if(contentText.length() <= 30) {
				title = contentText;
			} else {
				title = contentText.substring(0 , 30);
				// Reads the code point that starts at unit 29. If it is a surrogate pair covering
				// units 29 and 30, a 30-unit cut would split it, so the title drops to 29 units.
				// Example: a 40-unit text with an emoji at units 29–30 gives a 29-unit title,
				// while plain text gives 30.
				int CharCount = Character.charCount(Character.codePointAt(contentText.substring(29, 31), 0));
				if (CharCount == 2) {
					title = contentText.substring(0 , 29);
				}
			}
			casualTalk.put("title", title);
			casualTalk.put("contentText", contentText);
			// As in addInformation, a theme id of zero or below is left out instead of being sent
			// as 0.
			if (themeContentId > 0) {
				casualTalk.put("themeContentId", themeContentId);
			}
			// departmentNo travels inside the JSON object here, not as a separate request
			// parameter like in most other methods.
			casualTalk.put("departmentNo", departmentNo);
			request.addJsonObjectParam("casualTalk", casualTalk);
			// Attachments get size keys only when both dimensions are positive. Unlike
			// addInformation, no whenLong is sent.
			if (!CollectionUtils.isEmpty(attachs)) {
				JSONArray files = new JSONArray();
				for (UploadAttach attach : attachs) {
					JSONObject attachJson = new JSONObject();
					attachJson.put("fileName", attach.fileName);
					attachJson.put("attachType", attach.type);
					attachJson.put("fileData", attach.data);
					if (attach.width > 0 && attach.height > 0) {
						attachJson.put("imgWidth", attach.width);
						attachJson.put("imgHeight", attach.height);
					}
					files.put(attachJson);
				}
				request.addJsonArrayParam("files", files);
			}
		} catch (Exception e) {
			if (calllBack != null) {
				calllBack.onError();
			}
			return;
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The themeContentId filter is a String added after paging. The reply is TopicPageResponse,
	 * the page type used by every casual-talk list in this class.
	 */
	public static void findCasualTalks(Activity activity,
			String userId ,String departmentNo, String themeContentId, int page, int rows,
			GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				findCasualTalksUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("departmentNo", departmentNo);
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addParam("themeContentId", themeContentId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Fetches a single casual talk by long id with the default method; the reply is a
	 * TopicResponse.
	 */
	public static void getCasualTalkById(Activity activity,
			long id, GatewayCallback<TopicResponse> callback) {
		ApiRequest<TopicResponse> request = new ApiRequest<TopicResponse>(
				getCasualTalkUrl, TopicResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * commentType travels as a string. Only the exact value "1" adds replyUserId, so any other
	 * type, including null, sends no reply target. Example: "1" with replyUserId "42" sends
	 * replyUserId=42, while "0" drops it.
	 */
	public static void addComment(Activity activity,
			String contentText, String informationId, String commentUserId,
			String commentType, String commentHeaderUrl, String replyUserId,
			GatewayCallback<CommentResponse> calllBack) {
		ApiRequest<CommentResponse> request = new ApiRequest<CommentResponse>(
				addCommentUrl, CommentResponse.class, calllBack);
		request.usePost();
		request.addParam("contentText", contentText);
		request.addParam("informationId", informationId);
		request.addParam("commentUserId", commentUserId);
		request.addParam("commentType", commentType);
		// TextUtils.isEmpty is true for both null and the empty string, so a missing avatar URL
		// sends no commentHeaderUrl key at all.
		if (!TextUtils.isEmpty(commentHeaderUrl)) {
			request.addParam("commentHeaderUrl", commentHeaderUrl);
		}
		if ("1".equals(commentType)) {
			request.addParam("replyUserId", replyUserId);
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same rules as addComment, but commentType is an int, so the reply check compares numerically
	 * with 1 and the type goes out through addIntParam.
	 */
	public static void addCasualTalkComment(Activity activity,
			String contentText, String informationId, String commentUserId,
			int commentType, String commentHeaderUrl, String replyUserId,
			GatewayCallback<CommentResponse> calllBack) {
		ApiRequest<CommentResponse> request = new ApiRequest<CommentResponse>(
				addCasualTalkCommentUrl, CommentResponse.class, calllBack);
		request.usePost();
		request.addParam("contentText", contentText);
		request.addParam("informationId", informationId);
		request.addParam("commentUserId", commentUserId);
		request.addIntParam("commentType", commentType);
		if (!TextUtils.isEmpty(commentHeaderUrl)) {
			request.addParam("commentHeaderUrl", commentHeaderUrl);
		}
		if (commentType == 1) {
			request.addParam("replyUserId", replyUserId);
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Besides the item, the type and paging, this fixes the sort to sidx=id with sord=desc.
	 * Results therefore come highest id first, and callers cannot change the order.
	 */
	public static void findComments(Activity activity,
			long informationId, long infoType, long page, long rows,
			GatewayCallback<CommentPageResponse> callback) {
		ApiRequest<CommentPageResponse> request = new ApiRequest<CommentPageResponse>(
				findCommentsUrl, CommentPageResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addLongParam("infoType", infoType);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		request.addParam("sidx", "id");
		request.addParam("sord", "desc");
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Reports one view of one item by posting a one-element infoViews JSON array. A JSONException
	 * calls onError and skips submission.
	 */
	public static void updateInfoViews(Activity activity,
			long inforId, long infoType,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateInfoViewsUrl, BooleanResponse.class, callback);
		request.usePost();
		
		JSONArray infoViews = new JSONArray();
		JSONObject infoView = new JSONObject();
		try {
			infoView.put("inforId", inforId);
			infoView.put("infoType", infoType);
			// viewNums is fixed at 1, so each call counts exactly one view; the caller cannot
			// batch several views through this method.
			infoView.put("viewNums", 1);
			infoViews.put(infoView);
			request.addJsonArrayParam("infoViews", infoViews);
		} catch (JSONException e) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Uses the same fixed descending-id sort as findComments, but filters only by infoType with
	 * int paging and no information id.
	 */
	public static void findMyComments(Activity activity, long infoType,
			int page, int rows, GatewayCallback<CommentPageResponse> callback) {
		ApiRequest<CommentPageResponse> request = new ApiRequest<CommentPageResponse>(
				findMyCommentsUrl, CommentPageResponse.class, callback);
		request.usePost();
		request.addLongParam("infoType", infoType);
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addParam("sidx", "id");
		request.addParam("sord", "desc");
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Praise and concern each come as add/update pairs, with casual-talk variants of both. Every
	 * one posts a long informationId and a user id string, and the pairs differ only in endpoint
	 * and in the name of the user key.
	 */
	public static void addPraise(Activity activity,
			long informationId, String praiseUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addPraiseUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("praiseUserId", praiseUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same two parameters as addPraise, sent to the endpoint that updates an existing praise by
	 * user and item.
	 */
	public static void updatePraise(Activity activity,
			long informationId, String praiseUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updatePraiseUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("praiseUserId", praiseUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Casual-talk counterpart of addPraise, with identical posted keys and a different endpoint.
	 */
	public static void addCasualTalkPraise(Activity activity,
			long informationId, String praiseUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addCasualTalkPraiseUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("praiseUserId", praiseUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Casual-talk counterpart of updatePraise, with identical posted keys.
	 */
	public static void updateCasualTalkPraise(Activity activity,
			long informationId, String praiseUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateCasualTalkPraiseUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("praiseUserId", praiseUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Sends only long paging. No user id is added by this method.
	 */
	public static void findPraises(Activity activity,
			long page, long rows, GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findPraisesUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Sends only long paging and answers with casual-talk pages (TopicPageResponse).
	 */
	public static void findCasualTalkPraises(Activity activity,
			long page, long rows, GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				findCasualTalkPraisesUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Pages the users who praised one item, identified by informationId together with infoType,
	 * all sent as longs.
	 */
	public static void findPraiseUsers(Activity activity,
			long informationId, long infoType, long page, long rows,
			GatewayCallback<PriseUserPageResponse> callback) {
		ApiRequest<PriseUserPageResponse> request = new ApiRequest<PriseUserPageResponse>(
				findPraiseUsersUrl, PriseUserPageResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addLongParam("infoType", infoType);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Same pattern as addPraise, with concernUserId in place of praiseUserId.
	 */
	public static void addConcern(Activity activity,
			long informationId, String concernUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("concernUserId", concernUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Casual-talk counterpart of addConcern, with the same keys.
	 */
	public static void addCasualTalkConcern(Activity activity,
			long informationId, String concernUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addCasualTalkConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("concernUserId", concernUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Updates an existing concern by user and item. The keys match addConcern.
	 */
	public static void updateConcern(Activity activity,
			long informationId, String concernUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("concernUserId", concernUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Casual-talk counterpart of updateConcern.
	 */
	public static void updateCasualTalkConcern(Activity activity,
			long informationId, String concernUserId,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateCasualTalkConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("informationId", informationId);
		request.addParam("concernUserId", concernUserId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Uses int paging, while findCasualTalkConcerns takes longs; both send the same page and rows
	 * keys with no user id.
	 */
	public static void findConcerns(Activity activity,
			int page, int rows, GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				findConcernsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Casual-talk concern list with long paging only.
	 */
	public static void findCasualTalkConcerns(Activity activity,
			long page, long rows, GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				findCasualTalkConcernsUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts id and infoType as longs to the endpoint that updates a comment's deletion state.
	 */
	public static void deleteComment(Activity activity,
			long id, long infoType,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteCommentUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		request.addLongParam("infoType", infoType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	
	/**
	 * Same shape as deleteComment, for casual-talk comments.
	 */
	public static void deleteCasualTalkComment(Activity activity,
			long id, long infoType,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteCasualTalkCommentUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		request.addLongParam("infoType", infoType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Uses the default method with only the long id, like deleteInformation.
	 */
	public static void deleteCasualTalk(Activity activity,
			long id, GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteCasualTalkUrl, BooleanResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Sends only int paging, with no user id, for the current user's casual talks.
	 */
	public static void findMyCasualTalks(Activity activity,
			int page, int rows, GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				findMyCasualTalksUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Adds the userId of the author whose public casual talks are wanted, with int paging.
	 */
	public static void findPublicCasualTalks(Activity activity,
			String userId, int page, int rows, GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				findPublicCasualTalksUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts a report with the item's id, type, publish time, publisher mobile and theme, plus the
	 * reporter's id, mobile and reportType. Every value is sent, including a themeContentId of 0,
	 * which addInformation would leave out.
	 */
	public static void reportInformation(Activity activity,
			long infoId, int infoType, long publishDate,
			String publishUserMobile, long themeContentId,
			String reportUserId, String reportUserMobile, int reportType,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				reportInformationUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("infoId", infoId);
		request.addIntParam("infoType", infoType);
		request.addLongParam("publishDate", publishDate);
		request.addParam("publishUserMobile", publishUserMobile);
		request.addLongParam("themeContentId", themeContentId);
		request.addParam("reportUserId", reportUserId);
		request.addParam("reportUserMobile", reportUserMobile);
		request.addIntParam("reportType", reportType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Like reportInformation, but keyed by commentId and without the publisher mobile or theme.
	 */
	public static void reportComment(Activity activity,
			long commentId,  int infoType,
			long publishDate, String reportUserId,
			String reportUserMobile, int reportType,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				reportCommentUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("commentId", commentId);
		request.addIntParam("infoType", infoType);
		request.addLongParam("publishDate", publishDate);
		request.addParam("reportUserId", reportUserId);
		request.addParam("reportUserMobile", reportUserMobile);
		request.addIntParam("reportType", reportType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts the information id as a string. findInnerStep takes a stepId string for the
	 * finer-grained step list.
	 */
	public static void getInformationSteps(Activity activity,
			String informationId,
			GatewayCallback<InformationStepListResponse> callback) {
		ApiRequest<InformationStepListResponse> request = new ApiRequest<InformationStepListResponse>(
				informationStepsUrl, InformationStepListResponse.class, callback);
		request.usePost();
		request.addParam("informationId", informationId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Fetches the inner steps for a string stepId using the default method.
	 */
	public static void findInnerStep(Activity activity, String stepId,
			GatewayCallback<InnerStepListResponse> callback) {
		ApiRequest<InnerStepListResponse> request = new ApiRequest<InnerStepListResponse>(
				innerStepUrl, InnerStepListResponse.class, callback);
		request.addParam("stepId", stepId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Pages the categorised phone list for a department, with long paging.
	 */
	public static void findCompanyPhones(Activity activity, String departmentNo,
			long page, long rows, GatewayCallback<CategoryPhonePageResponse> callback) {
		ApiRequest<CategoryPhonePageResponse> request = new ApiRequest<CategoryPhonePageResponse>(
				companyPhonesUrl, CategoryPhonePageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Adds a companyName filter to the department, and answers with CommonPhonePageResponse rather
	 * than the categorised page type.
	 */
	public static void findCompanyPhonesByName(Activity activity, String departmentNo, String companyName,
			long page, long rows, GatewayCallback<CommonPhonePageResponse> callback) {
		ApiRequest<CommonPhonePageResponse> request = new ApiRequest<CommonPhonePageResponse>(
				companyPhonesByNameUrl, CommonPhonePageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("companyName", companyName);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * No parameters and the default method; the reply is a list, not a page.
	 */
	public static void findConvenienceServices(Activity activity,
			GatewayCallback<ConvenienceListResponse> callback) {
		ApiRequest<ConvenienceListResponse> request = new ApiRequest<ConvenienceListResponse>(
				convenienceServicesUrl, ConvenienceListResponse.class, callback);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The department number is the only parameter, and the reply is an ActiveListResponse.
	 */
	public static void findEventConfigurations(Activity activity,
			String departmentNo,  GatewayCallback<ActiveListResponse> callback) {
		ApiRequest<ActiveListResponse> request = new ApiRequest<ActiveListResponse>(
				eventConfigurationsUrl, ActiveListResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Shares AreaSpecialResponse with the area-capture calls, but looks up by departmentNo instead
	 * of by coordinates.
	 */
	public static void findPersonalizedConfiguration(Activity activity, String departmentNo,
										 GatewayCallback<AreaSpecialResponse> calllBack) {
		ApiRequest<AreaSpecialResponse> request = new ApiRequest<AreaSpecialResponse>(
				personalizedConfigUrl, AreaSpecialResponse.class, calllBack);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The only method here that goes through the library's submit(request) rather than
	 * submitWithDialog, so no activity is handed on with this request.
	 */
	public static void findGlobalConfig(Activity activity,
			GatewayCallback<AppConfigResponse> callback) {
		ApiRequest<AppConfigResponse> request = new ApiRequest<AppConfigResponse>(
				globalConfigUrl, AppConfigResponse.class, callback);
		com.aldelin.mobilelibrary.error.ApiClient.submit(request);
	}
	
	/**
	 * Posts departmentNo. The reply type, ActiveListResponse2, differs from the ActiveListResponse
	 * of findEventConfigurations.
	 */
	public static void findStoreImages(Activity activity,
			String departmentNo, GatewayCallback<ActiveListResponse2> callback) {
		ApiRequest<ActiveListResponse2> request = new ApiRequest<ActiveListResponse2>(
				storeImagesUrl, ActiveListResponse2.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Department-scoped read with the default method, returning an ActivePromptResponse.
	 */
	public static void getActiveTimeConfiguration(Activity activity,
			String departmentNo, GatewayCallback<ActivePromptResponse> callback) {
		ApiRequest<ActivePromptResponse> request = new ApiRequest<ActivePromptResponse>(
				activeTimeUrl, ActivePromptResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts a department's exchangeable goods with long paging; getGoodsConfiguration fetches one
	 * by its long id.
	 */
	public static void findGoodsConfigurations(Activity activity,
			String departmentNo, long page, long rows, GatewayCallback<CommodityPageResponse> callback) {
		ApiRequest<CommodityPageResponse> request = new ApiRequest<CommodityPageResponse>(
				goodsConfigurationsUrl, CommodityPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Single goods record by long id with the default method.
	 */
	public static void getGoodsConfiguration(Activity activity,
			long id, GatewayCallback<CommodityResponse> callback) {
		ApiRequest<CommodityResponse> request = new ApiRequest<CommodityResponse>(
				goodsConfigurationUrl, CommodityResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts an exchange order. The eleven common fields always go, and goodsType then adds one of
	 * two extra field groups. The reply is parsed as a CommodityResponse.
	 */
	public static void addExchangeRecord(Activity activity,
			String userNickName, long userId, String userMobile,
			String goodsName, int goodsType, long exchangePoints,
			String departmentNo, String orgName, long exchangeNum,
			long goodsConfigurationId, String goodsNo, int quota,
			int operators, String name, String identityCard, String activityNo,
			int shippingMethod, String receiptUser, String receiptAdress, 
			String receiptMobile, GatewayCallback<CommodityResponse> callback) {
		ApiRequest<CommodityResponse> request = new ApiRequest<CommodityResponse>(
				addExchangeRecordUrl, CommodityResponse.class, callback);
		request.usePost();
		request.addParam("userNickName", userNickName);
		request.addLongParam("userId", userId);
		request.addParam("userMobile", userMobile);
		request.addParam("goodsName", goodsName);
		request.addIntParam("goodsType", goodsType);
		request.addLongParam("exchangePoints", exchangePoints);
		request.addParam("departmentNo", departmentNo);
		request.addParam("orgName", orgName);
		request.addLongParam("exchangeNum", exchangeNum);
		request.addLongParam("goodsConfigurationId", goodsConfigurationId);
		request.addParam("goodsNo", goodsNo);		
		// Type 0 adds quota, operators, name, identityCard and activityNo, and type 1 adds the
		// four shipping fields. Any other type sends only the common fields, so arguments for the
		// unused group are dropped. Example: goodsType 1 ignores the quota and identityCard
		// arguments.
		if(goodsType == 0) {
			request.addIntParam("quota", quota);
			request.addIntParam("operators", operators);
			request.addParam("name", name);
			request.addParam("identityCard", identityCard);
			request.addParam("activityNo", activityNo);
		} else if (goodsType == 1) {
			request.addIntParam("shippingMethod", shippingMethod);
			request.addParam("receiptUser", receiptUser);
			request.addParam("receiptAdress", receiptAdress);
			request.addParam("receiptMobile", receiptMobile);
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * userId is a long here, unlike the string user ids elsewhere. departmentNo is added after
	 * paging.
	 */
	public static void findExchangeRecords(Activity activity,
			long userId, long page, long rows, String departmentNo,
			GatewayCallback<RecordPageResponse> callback) {
		ApiRequest<RecordPageResponse> request = new ApiRequest<RecordPageResponse>(
				findExchangeRecordsUrl, RecordPageResponse.class, callback);
		request.usePost();
		request.addLongParam("userId", userId);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts departmentNo and returns a single RankResponse, while the two ranking lists below
	 * return RankPageResponse pages.
	 */
	public static void getPointsStatistics(Activity activity,
			String departmentNo, GatewayCallback<RankResponse> callback) {
		ApiRequest<RankResponse> request = new ApiRequest<RankResponse>(
				pointsStatisticsUrl, RankResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Sends long paging only. No department or user id is added by this method.
	 */
	public static void findPointsStatisticsByUser(Activity activity, long page, long rows, GatewayCallback<RankPageResponse> callback) {
		ApiRequest<RankPageResponse> request = new ApiRequest<RankPageResponse>(
				findPointsStatisticsByUserUrl, RankPageResponse.class, callback);
		request.usePost();
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Ranking pages filtered by departmentNo, with long paging.
	 */
	public static void findPointsStatistics(Activity activity, String departmentNo,
			long page, long rows, GatewayCallback<RankPageResponse> callback) {
		ApiRequest<RankPageResponse> request = new ApiRequest<RankPageResponse>(
				findPointsStatisticsUrl, RankPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Sends userId with the default method; the reply type is StringResponse.
	 */
	public static void getUnreadMessageCount(Activity activity,
			String userId,GatewayCallback<StringResponse> callback) {
		ApiRequest<StringResponse> request = new ApiRequest<StringResponse>(
				unreadCountUrl, StringResponse.class, callback);
		request.addParam("userId", userId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity,true);
	}
	
	/**
	 * Posts the long message id to mark that message as read.
	 */
	public static void markMessageRead(Activity activity, long id, 
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				markReadUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * The only paged call in this class that sends no rows key. isRead is a long filter and
	 * messageType a string, both sent unchanged.
	 */
	public static void findMessageBox(Activity activity,
			String userId, long page, long isRead, String messageType, 
			GatewayCallback<MessagePageResponse> callback) {
		ApiRequest<MessagePageResponse> request = new ApiRequest<MessagePageResponse>(
				findMessageBoxUrl, MessagePageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addLongParam("page", page);
		request.addLongParam("isRead", isRead);
		request.addParam("messageType", messageType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Uses the default method with only the long message id.
	 */
	public static void deleteMessage(Activity activity, long id,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteMessageUrl, BooleanResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * No parameters; the reply is parsed as a BooleanResponse.
	 */
	public static void getAboutUs(Activity activity,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				aboutUsUrl, BooleanResponse.class, callback);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * An absolute URL, so it bypasses toApiUrl and sits next to its single user rather than in the
	 * endpoint table below.
	 */
	final static String appVersionUrl = "https://appstore.gridlink.example/appVersionManage/getAppVersionManageByMobileAndAppType";
	/**
	 * Takes the library's ApiCallback instead of GatewayCallback and turns signing off. It sends
	 * the caller's appType with mobileType fixed to "1", using the default method.
	 */
	public static void checkAppUpdate(Activity activity, long appType, ApiCallback<MobileUpdate> calllBack) {
		ApiRequest<MobileUpdate> request = new ApiRequest<MobileUpdate>(
				appVersionUrl, MobileUpdate.class, calllBack);
		request.setSignEnabled(false);
		request.addLongParam("appType", appType);
		request.addParam("mobileType", "1");
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request, activity, true);
	}

	/**
	 * One of six methods that call setSignEnabled(true) explicitly; every other method except
	 * checkAppUpdate leaves signing at ApiRequest's default.
	 */
	public static void findThemeContentsByDepartment(Activity activity, String departmentNo,
													 int infoType, GatewayCallback<ThemeLabelListResponse> callback) {
		ApiRequest<ThemeLabelListResponse> request = new ApiRequest<ThemeLabelListResponse>(
				themeContentByDeptUrl, ThemeLabelListResponse.class, callback);
		request.setSignEnabled(true);
		request.addParam("departmentNo", departmentNo);
		request.addIntParam("infoType", infoType);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * The baidu coordinates are sent under the keys x and y, not baiduX and baiduY as in
	 * searchNearbyInformation, and infoType as an int.
	 */
	public static void findThemeContentByPoint(Activity activity, double baiduX, double baiduY,
			int infoType, GatewayCallback<AreaThemeLabelResponse> callback) {
		ApiRequest<AreaThemeLabelResponse> request = new ApiRequest<AreaThemeLabelResponse>(
				themeContentByPointUrl, AreaThemeLabelResponse.class, callback);
		request.addDoubleParam("x", baiduX);
		request.addDoubleParam("y", baiduY);
		request.addIntParam("infoType", infoType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Paged, but it never calls usePost, unlike most paged lists here, so it keeps the default
	 * method.
	 */
	public static void findOperationNotices(Activity activity,
			String departmentNo, long page, long rows, GatewayCallback<NoticePageResponse> callback) {
		ApiRequest<NoticePageResponse> request = new ApiRequest<NoticePageResponse>(
				findOperationNoticesUrl, NoticePageResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Single notice by long id with the default method, parsed as a NoticeResponse.
	 */
	public static void getOperationNotice(Activity activity,
			long id, GatewayCallback<NoticeResponse> callback) {
		ApiRequest<NoticeResponse> request = new ApiRequest<NoticeResponse>(
				operationNoticeUrl, NoticeResponse.class, callback);
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Department-scoped list of rolling text items with the default method.
	 */
	public static void findRollInformation(Activity activity,
			String departmentNo, GatewayCallback<RollTextListResponse> callback) {
		ApiRequest<RollTextListResponse> request = new ApiRequest<RollTextListResponse>(
				rollInformationUrl, RollTextListResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Department-scoped counts, using the default method and parsed as a ClueStatisticsResponse.
	 */
	public static void getBrokeStatisticsCount(Activity activity,
										 String departmentNo, GatewayCallback<ClueStatisticsResponse> callback) {
		ApiRequest<ClueStatisticsResponse> request = new ApiRequest<ClueStatisticsResponse>(
				brokeStatisticsUrl, ClueStatisticsResponse.class, callback);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts the clicked event's long id; the reply is a StringResponse.
	 */
	public static void eventConfigurationClick(Activity activity,
			long id, GatewayCallback<StringResponse> callback) {
		ApiRequest<StringResponse> request = new ApiRequest<StringResponse>(
				eventClickUrl, StringResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts departmentNo; the reply is a StringResponse.
	 */
	public static void getPointsRule(Activity activity,
			String departmentNo, GatewayCallback<StringResponse> callback) {
		ApiRequest<StringResponse> request = new ApiRequest<StringResponse>(
				pointsRuleUrl, StringResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Free-text search: contentText is sent as typed, with no trimming or emptiness check,
	 * together with departmentNo and long paging.
	 */
	public static void searchInformations(Activity activity,
			String departmentNo, String contentText, long page, long rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				searchInformationsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("contentText", contentText);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Casual-talk twin of searchInformations with the same keys, answered as TopicPageResponse.
	 */
	public static void searchCasualTalks(Activity activity,
			String departmentNo, String contentText, long page, long rows,
			GatewayCallback<TopicPageResponse> callback) {
		ApiRequest<TopicPageResponse> request = new ApiRequest<TopicPageResponse>(
				searchCasualTalksUrl, TopicPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("contentText", contentText);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * The callback parameter is a raw GatewayCallback, so any parameterisation compiles, while the
	 * request still parses SignScoreResponse.
	 */
	public static void signIn(Activity activity, String departmentNo,
			GatewayCallback calllBack) {
		ApiRequest<SignScoreResponse> request = new ApiRequest<SignScoreResponse>(
				signInUrl, SignScoreResponse.class, calllBack);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * infoType is a String here, while findThemeContentsByDepartment takes an int; it is sent
	 * unchanged, with signing on and the default method.
	 */
	public static void findHotSearch(Activity activity, String departmentNo, String infoType, GatewayCallback<HotsearchListResponse> callback) {
		ApiRequest<HotsearchListResponse> request = new ApiRequest<HotsearchListResponse>(
				hotSearchUrl, HotsearchListResponse.class, callback);
		request.setSignEnabled(true);
		request.addParam("departmentNo", departmentNo);
		request.addParam("infoType", infoType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Also takes a raw GatewayCallback; the reply is parsed as a BooleanResponse.
	 */
	public static void getTodaySignState(Activity activity, String departmentNo,
			GatewayCallback calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				todaySignStateUrl, BooleanResponse.class, calllBack);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Wraps the mobile in a userFeedBack JSON object, the same key submitUserFeedback uses, and
	 * adds long paging.
	 */
	public static void findFeedbackList(Activity activity,
			String mobile,long page, long rows,
			GatewayCallback<HisFeedBackPageResponse> callback) {
		ApiRequest<HisFeedBackPageResponse> request = new ApiRequest<HisFeedBackPageResponse>(
				feedbackListUrl, HisFeedBackPageResponse.class, callback);
		request.usePost();
		JSONObject object = new JSONObject();
		// Paging is added inside the try, so if the put throws, page and rows are skipped as well.
		// Unlike the other JSON builders, the request is still submitted after the catch.
		try {
			object.put("mobile", mobile);
			request.addJsonObjectParam("userFeedBack", object);
			request.addLongParam("page", page);
			request.addLongParam("rows", rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts the feedback id as a string, expecting a HisFeedBackResponse.
	 */
	public static void getFeedbackById(Activity activity, String id,
			GatewayCallback<HisFeedBackResponse> callback) {
		ApiRequest<HisFeedBackResponse> request = new ApiRequest<HisFeedBackResponse>(
				feedbackByIdUrl, HisFeedBackResponse.class, callback);
		request.usePost();
		request.addParam("id", id);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts departmentNo, the search name and a string infoType.
	 */
	public static void searchThemeContents(Activity activity,String departmentNo,
			String name, String infoType, GatewayCallback<ThemeLabelListResponse> callback) {
		ApiRequest<ThemeLabelListResponse> request = new ApiRequest<ThemeLabelListResponse>(
				searchThemeContentUrl, ThemeLabelListResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("name", name);
		request.addParam("infoType", infoType);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts userId and userFansId. deleteFans sends the same pair to remove the link, and
	 * getPublicUserById uses the same two keys.
	 */
	public static void addFans(Activity activity,String userId,
			String userFansId, GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addFansUrl, BooleanResponse.class, calllBack);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("userFansId", userFansId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same two posted keys as addFans, sent to the removal endpoint.
	 */
	public static void deleteFans(Activity activity,String userId,
			String userFansId, GatewayCallback<BooleanResponse> calllBack) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteFansUrl, BooleanResponse.class, calllBack);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("userFansId", userFansId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Shares its parameters and AttentionAndFansPageResponse with findMyFansList; only the
	 * endpoint differs.
	 */
	public static void findMyAttentionList(Activity activity,String userId,
			long page, long rows, GatewayCallback<AttentionAndFansPageResponse> callback) {
		ApiRequest<AttentionAndFansPageResponse> request = new ApiRequest<AttentionAndFansPageResponse>(
				attentionListUrl, AttentionAndFansPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Posts with no parameters and expects a list of grades.
	 */
	public static void findPublicGrade(Activity activity, GatewayCallback<GradeListResponse> callback) {
		ApiRequest<GradeListResponse> request = new ApiRequest<GradeListResponse>(
				publicGradeUrl, GradeListResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Fans side of findMyAttentionList, with the same keys and long paging.
	 */
	public static void findMyFansList(Activity activity,String userId,
			long page, long rows, GatewayCallback<AttentionAndFansPageResponse> callback) {
		ApiRequest<AttentionAndFansPageResponse> request = new ApiRequest<AttentionAndFansPageResponse>(
				fansListUrl, AttentionAndFansPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts userId and departmentNo strings, with lotteryAllocationId as a long.
	 */
	public static void getLotteryAllocation(Activity activity,
			String userId, String departmentNo, long lotteryAllocationId,
			GatewayCallback<LotteryConfigResponse> callback) {
		ApiRequest<LotteryConfigResponse> request = new ApiRequest<LotteryConfigResponse>(
				lotteryAllocationUrl, LotteryConfigResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("departmentNo", departmentNo);
		request.addLongParam("lotteryAllocationId", lotteryAllocationId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	
	/**
	 * Sends only the activity number, with the default method; the outcome arrives as a
	 * LotteryResultResponse.
	 */
	public static void addLotteryRecord(Activity activity, String lotteryActivityNo, 
			GatewayCallback<LotteryResultResponse> callback) {
		ApiRequest<LotteryResultResponse> request = new ApiRequest<LotteryResultResponse>(
				addLotteryRecordUrl, LotteryResultResponse.class, callback);
		request.addParam("lotteryActivityNo", lotteryActivityNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	
	/**
	 * receiveState is a string filter sent unchanged, next to user, department and long paging.
	 */
	public static void findLotteryRecords(Activity activity,
			String userId, String departmentNo, String receiveState, long page, long rows,
			GatewayCallback<LotteryRecordPageResponse> callback) {
		ApiRequest<LotteryRecordPageResponse> request = new ApiRequest<LotteryRecordPageResponse>(
				lotteryRecordsUrl, LotteryRecordPageResponse.class, callback);
		request.usePost();
		request.addParam("userId", userId);
		request.addParam("departmentNo", departmentNo);
		request.addParam("receiveState", receiveState);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * The id always goes. The identity pair and the receipt triple are each sent only when every
	 * member is non-empty, so a partly filled group is dropped whole.
	 */
	public static void updateLotteryRecord(Activity activity,
			long id, String name, String identityCard, String receiptUser, 
			String receiptAdress, String receiptMobile,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateLotteryRecordUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		// Example: with name set but identityCard empty, neither key is sent.
		if(! TextUtils.isEmpty(name) && ! TextUtils.isEmpty(identityCard)) {
			request.addParam("name", name);
			request.addParam("IdentityCard", identityCard);	
		}
		// The receipt fields travel together: one empty value among the three drops all three.
		if(! TextUtils.isEmpty(receiptUser) && ! TextUtils.isEmpty(receiptAdress) 
				&& ! TextUtils.isEmpty(receiptMobile)) {
			request.addParam("receiptUser", receiptUser);
			request.addParam("receiptAdress", receiptAdress);
			request.addParam("receiptMobile", receiptMobile);
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts with no parameters and expects a MedalListResponse.
	 */
	public static void findNewestMedals(Activity activity,
			GatewayCallback<MedalListResponse> callback) {
		ApiRequest<MedalListResponse> request = new ApiRequest<MedalListResponse>(
				newestMedalsUrl, MedalListResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same as findNewestMedals, with a different endpoint.
	 */
	public static void findAllMedals(Activity activity,
			GatewayCallback<MedalListResponse> callback) {
		ApiRequest<MedalListResponse> request = new ApiRequest<MedalListResponse>(
				allMedalsUrl, MedalListResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts with no parameters, so this method sends no item id.
	 */
	public static void shareInformation(Activity activity, 
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				shareInformationUrl, BooleanResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts departmentNo, expecting a ConvertibleGoldResponse.
	 */
	public static void getGoldScaleRecord(Activity activity,
			String departmentNo,GatewayCallback<ConvertibleGoldResponse> callback) {
		ApiRequest<ConvertibleGoldResponse> request = new ApiRequest<ConvertibleGoldResponse>(
				goldScaleRecordUrl, ConvertibleGoldResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * payments is an int, sent together with the department number and name.
	 */
	public static void addGoldStatistics(Activity activity,
			String departmentNo,String orgName,int payments,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addGoldStatisticsUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("orgName", orgName);
		request.addIntParam("payments", payments);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts with no parameters.
	 */
	public static void getMyGoldStatistics(Activity activity,
			GatewayCallback<SumGoldResponse> callback) {
		ApiRequest<SumGoldResponse> request = new ApiRequest<SumGoldResponse>(
				myGoldStatisticsUrl, SumGoldResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Sends int paging only.
	 */
	public static void findGoldChangeRecords(Activity activity,
			int page, int rows, GatewayCallback<GoldRecordPageResponse> callback) {
		ApiRequest<GoldRecordPageResponse> request = new ApiRequest<GoldRecordPageResponse>(
				goldChangeRecordsUrl, GoldRecordPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts with no parameters; the reply is a StringResponse.
	 */
	public static void jumpDuibaShoppingMall(Activity activity,
			GatewayCallback<StringResponse> callback) {
		ApiRequest<StringResponse> request = new ApiRequest<StringResponse>(
				duibaUrl, StringResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Paged, yet it passes true as the third submission argument. findNewsInformations has the
	 * same parameters and passes false.
	 */
	public static void findHomeNewsInformations(Activity activity,
			int page,int rows, long sourceKinds,String userId,
			GatewayCallback<NewsInformationPageResponse> callback) {
		ApiRequest<NewsInformationPageResponse> request = new ApiRequest<NewsInformationPageResponse>(
				homeNewsUrl, NewsInformationPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addLongParam("sourceKinds", sourceKinds);
		request.addParam("userId", userId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	/**
	 * Posts the news id and sourceKinds as longs. Every news call here sends sourceKinds, as a
	 * long everywhere except addNewsComment.
	 */
	public static void addNewsConcern(Activity activity,
			long newsInformationId,long sourceKinds,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addNewsConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("newsInformationId", newsInformationId);
		request.addLongParam("sourceKinds", sourceKinds);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same keys as addNewsConcern, sent to the update endpoint.
	 */
	public static void updateNewsConcern(Activity activity,
			long newsInformationId,long sourceKinds,
			GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				updateNewsConcernUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("newsInformationId", newsInformationId);
		request.addLongParam("sourceKinds", sourceKinds);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Same parameters as findHomeNewsInformations, with a different endpoint and false as the
	 * third submission argument.
	 */
	public static void findNewsInformations(Activity activity,
			int page,int rows, long sourceKinds,String userId,
			GatewayCallback<NewsInformationPageResponse> callback) {
		ApiRequest<NewsInformationPageResponse> request = new ApiRequest<NewsInformationPageResponse>(
				findNewsUrl, NewsInformationPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addLongParam("sourceKinds", sourceKinds);
		request.addParam("userId", userId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Adds newsInformationParentId as a long to the usual news paging keys.
	 */
	public static void findNewsInformationsByParent(Activity activity,
			int page,int rows, long newsInformationParentId,
			long sourceKinds,String userId,
			GatewayCallback<NewsInformationPageResponse> callback) {
		ApiRequest<NewsInformationPageResponse> request = new ApiRequest<NewsInformationPageResponse>(
				findNewsByParentUrl, NewsInformationPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addLongParam("newsInformationParentId", newsInformationParentId);
		request.addLongParam("sourceKinds", sourceKinds);
		request.addParam("userId", userId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * int paging plus sourceKinds; no user id is added here.
	 */
	public static void findMyNewsConcerns(Activity activity,
			int page,int rows, long sourceKinds,
			GatewayCallback<NewsInformationPageResponse> callback) {
		ApiRequest<NewsInformationPageResponse> request = new ApiRequest<NewsInformationPageResponse>(
				myNewsConcernsUrl, NewsInformationPageResponse.class, callback);
		request.usePost();
		request.addIntParam("page", page);
		request.addIntParam("rows", rows);
		request.addLongParam("sourceKinds", sourceKinds);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * limit is sent under rows. The reply is a NewsMyCommentsPageResponse, while findNewsComments
	 * uses NewsMyCommentsPageResponse2.
	 */
	public static void findMyNewsComments(Activity activity, long sourceKinds,
			int page,int limit, GatewayCallback<NewsMyCommentsPageResponse> callback) {
		ApiRequest<NewsMyCommentsPageResponse> request = new ApiRequest<NewsMyCommentsPageResponse>(
				myNewsCommentsUrl, NewsMyCommentsPageResponse.class, callback);
		request.usePost();
		request.addLongParam("sourceKinds", sourceKinds);
		request.addIntParam("page", page);
		request.addIntParam("rows", limit);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts the comment id and sourceKinds, both longs.
	 */
	public static void deleteNewsComment(Activity activity,
			long id, long sourceKinds,GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				deleteNewsCommentUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addLongParam("id", id);
		request.addLongParam("sourceKinds", sourceKinds);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * All ids and the type are strings. As in addComment, replyUserId is added only when
	 * commentType equals "1", and unlike addComment no avatar URL is sent.
	 */
	public static void addNewsComment(Activity activity,
			String newsInformationId, String sourceKinds,
			String contentText, String commentUserId,
			String commentType, String replyUserId,
			GatewayCallback<NewsMyCommentsResponse> calllBack) {
		ApiRequest<NewsMyCommentsResponse> request = new ApiRequest<NewsMyCommentsResponse>(
				addNewsCommentUrl, NewsMyCommentsResponse.class, calllBack);
		request.usePost();
		request.addParam("newsInformationId", newsInformationId);
		request.addParam("sourceKinds", sourceKinds);
		request.addParam("contentText", contentText);
		request.addParam("commentUserId", commentUserId);
		request.addParam("commentType", commentType);
		if ("1".equals(commentType)) {
			request.addParam("replyUserId", replyUserId);
		}
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}
	
	/**
	 * Posts the news id, sourceKinds and long paging, parsed as a NewsMyCommentsPageResponse2.
	 */
	public static void findNewsComments(Activity activity,
			long newsInformationId, long sourceKinds, long page, long rows,
			GatewayCallback<NewsMyCommentsPageResponse2> callback) {
		ApiRequest<NewsMyCommentsPageResponse2> request = new ApiRequest<NewsMyCommentsPageResponse2>(
				findNewsCommentsUrl, NewsMyCommentsPageResponse2.class, callback);
		request.usePost();
		request.addLongParam("newsInformationId", newsInformationId);
		request.addLongParam("sourceKinds", sourceKinds);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}
	
	/**
	 * Posts with no parameters.
	 */
	public static void getUserSignInStatistics(Activity activity,
			GatewayCallback<UserSignInStatisticsResponse> callback) {
		ApiRequest<UserSignInStatisticsResponse> request = new ApiRequest<UserSignInStatisticsResponse>(
				signInStatisticsUrl, UserSignInStatisticsResponse.class, callback);
		request.usePost();
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Its endpoint field holds the same path as searchInformationsUrl; this call sends address
	 * where searchInformations sends contentText.
	 */
	public static void searchInformationsByAddress(Activity activity,
			String departmentNo, String address, long page, long rows,
			GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				searchInformationsByAddressUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addParam("address", address);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Posts the parent organization id as a long under orgId.
	 */
	public static void findOrganizationsByParent(Activity activity, long orgId,
										 GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				orgsByParentUrl, OrganizationListResponse.class, callback);
		request.usePost();
		request.addLongParam("orgId", orgId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Posts departmentNo and expects a list rather than a page.
	 */
	public static void findReminderOperationNotice(Activity activity, String departmentNo,
			GatewayCallback<NoticeListResponse> calllBack) {
		ApiRequest<NoticeListResponse> request = new ApiRequest<NoticeListResponse>(
				reminderNoticeUrl, NoticeListResponse.class, calllBack);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Signed, default-method read of a department's counts.
	 */
	public static void getInformationStatistics(Activity activity, String departmentNo,
												GatewayCallback<StatisticsCountResponse> callback) {
		ApiRequest<StatisticsCountResponse> request = new ApiRequest<StatisticsCountResponse>(
				informationStatisticsUrl, StatisticsCountResponse.class, callback);
		request.setSignEnabled(true);
		request.addParam("departmentNo", departmentNo);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * state is always sent here, including negative values, unlike searchNearbyInformation, which
	 * leaves out negatives.
	 */
	public static void findTodayInformationStatistics(Activity activity, String departmentNo,
			int state, long page, long rows, GatewayCallback<InformationPageResponse> callback) {
		ApiRequest<InformationPageResponse> request = new ApiRequest<InformationPageResponse>(
				todayInformationStatisticsUrl, InformationPageResponse.class, callback);
		request.usePost();
		request.addParam("departmentNo", departmentNo);
		request.addIntParam("state", state);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, false);
	}

	/**
	 * Signed lookup by mobile number with the default method.
	 */
	public static void gridParticipantDispatch(Activity activity, String mobile,
			GatewayCallback<GridDispatchResponse> callback) {
		ApiRequest<GridDispatchResponse> request = new ApiRequest<GridDispatchResponse>(
				gridDispatchUrl, GridDispatchResponse.class, callback);
		request.setSignEnabled(true);
		request.addParam("mobile", mobile);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Signed and without parameters. findOrganizationsByParentForYH then sends a long parentId,
	 * and both return an OrganizationListResponse.
	 */
	public static void findOrganizationsForYH(Activity activity, GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				orgsForYhUrl, OrganizationListResponse.class, callback);
		request.setSignEnabled(true);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Signed, default-method child lookup keyed by a long parentId.
	 */
	public static void findOrganizationsByParentForYH(Activity activity, long parentId, GatewayCallback<OrganizationListResponse> callback) {
		ApiRequest<OrganizationListResponse> request = new ApiRequest<OrganizationListResponse>(
				orgsByParentYhUrl, OrganizationListResponse.class, callback);
		request.setSignEnabled(true);
		request.addLongParam("parentId", parentId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * gender is an int here, while updateUserProfile sends it as a string; gridOrgId is a long.
	 */
	public static void addGridParticipant(Activity activity, String name, int gender, String idCardNo, String mobileNumber
			, String currentAddress, long gridOrgId, GatewayCallback<BooleanResponse> callback) {
		ApiRequest<BooleanResponse> request = new ApiRequest<BooleanResponse>(
				addGridParticipantUrl, BooleanResponse.class, callback);
		request.usePost();
		request.addParam("name", name);
		request.addIntParam("gender", gender);
		request.addParam("idCardNo", idCardNo);
		request.addParam("mobileNumber", mobileNumber);
		request.addParam("currentAddress", currentAddress);
		request.addLongParam("gridOrgId", gridOrgId);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Paged, but it passes true as the third submission argument.
	 */
	public static void findGridParticipantScore(Activity activity, long gridParticipantId, long page, long rows,
			GatewayCallback<GridParticipantScorePageResponse> calllBack) {
		ApiRequest<GridParticipantScorePageResponse> request = new ApiRequest<GridParticipantScorePageResponse>(
				gridScoreUrl, GridParticipantScorePageResponse.class, calllBack);
		request.usePost();
		request.addLongParam("gridParticipantId", gridParticipantId);
		request.addLongParam("page", page);
		request.addLongParam("rows", rows);
		com.aldelin.mobilelibrary.error.ApiClient.submitWithDialog(request,
				activity, true);
	}

	/**
	 * Each endpoint field is initialised once, at class load, in textual order, through toApiUrl.
	 * toApiUrl reads no other static field, so the order among these fields does not matter. Each
	 * path starts with a slash, so none of them takes the branch that inserts one.
	 */
	static final String loginUrl = toApiUrl("/api/clue/loginDubboService/loginNew");
	//注册获取验证码
	static final String registerCodeUrl = toApiUrl("/api/clue/loginDubboService/getValidateCodeForRegister");
	//重置获取验证码
	static final String resetCodeUrl = toApiUrl("/api/clue/loginDubboService/getValidateCodeForReset");
	/**
	 * Logout endpoint, sharing the login service path prefix with the login and validation-code
	 * fields.
	 */
	static final String logoutUrl = toApiUrl("/api/clue/loginDubboService/loginOut");
	
	//用户注册
	static final String addUserUrl = toApiUrl("/api/clue/userDubboService/addUser");
	//用户修改资料
	static final String updateUserUrl = toApiUrl("/api/clue/userDubboService/updateUser");
	//根据id获取用户信息
	static final String getUserUrl = toApiUrl("/api/clue/userDubboService/getUserById");
	//根据userId获取用户公开信息
	static final String getPublicUserUrl = toApiUrl("/api/clue/userDubboService/getPublicUserById");
	//重置密码
	static final String resetPasswordUrl = toApiUrl("/api/clue/userDubboService/resetpassword");
	//初次修改密码
    static final String firstChangePasswordUrl = toApiUrl("/api/clue/userDubboService/fristChangePassword");
    //用户反馈
    static final String addFeedbackUrl = toApiUrl("/api/clue/userDubboService/addUserFeedBack");
    //修改消息设置
    static final String updateMessageSwitchUrl = toApiUrl("/api/clue/userDubboService/updateUserMessageSwit");
    
    /**
     * addUserPosition posts to this field and findUserPositions to the next one.
     */
    static final String addPositionUrl = toApiUrl("/api/clue/userDubboService/addUserPosition");
    static final String findPositionsUrl = toApiUrl("/api/clue/userDubboService/findUserPositionsByUserIdForPage");
    
    //添加邀请码
    static final String addInviteCodeUrl = toApiUrl("/api/clue/userDubboService/addUserInviteCode");
    //已邀请的用户列表
    static final String findInviteUsersUrl = toApiUrl("/api/clue/userDubboService/findInviteUserListPageForMobile");
    //定位查找pc下属市级行政机构 
    static final String findCityOrgsUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/findCityOrganizations");
    //定位获取pc下属区域行政机构
    static final String findCountyOrgsUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/findCountyOrganizationsByCityOrgId");
    //定位查找所在街道
    static final String areaCaptureUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/getAreaCapture");
    //定位获取pc下属街道行政机构
    static final String findStreetOrgsUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/findStreetOrganizationsByCountyOrgId");
    //注册查找所在街道
    static final String registerAreaCaptureUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/getRegisterAreaCapture");
    
    //重要通知
    static final String findNoticesUrl = toApiUrl("/api/clue/informationDubboService/findNoticesForPageForMobile");
    //信息列表
    static final String findInformationsUrl = toApiUrl("/api/clue/informationDubboService/findInformationsForPageForMobile");
    //附近信息
    static final String searchNearbyUrl = toApiUrl("/api/clue/informationDubboService/searchNearbyInformation");
    //申请信息收集
    static final String addInformationUrl = toApiUrl("/api/clue/informationDubboService/addInformationForMobile");
    //重新提交信息
    static final String reSubmitInformationUrl = toApiUrl("/api/clue/informationDubboService/reSubmitInformation");
    //根据parentInforId获取信息
    static final String getInformationByParentUrl = toApiUrl("/api/clue/informationDubboService/getInformationByParentInforId");
    //我发布的信息
    static final String findMyInformationsUrl = toApiUrl("/api/clue/informationDubboService/findInformationsForPageByUserId");
    //他的发布信息
    static final String findPublicInformationsUrl = toApiUrl("/api/clue/informationDubboService/findPublicInformationsForPageByUserId");
    //阅读信息
    static final String updateInfoViewsUrl = toApiUrl("/api/clue/informationDubboService/updateInforViews");
    //更新信息积分
    static final String updateScoreUrl = toApiUrl("/api/clue/informationDubboService/updateScoreById");
    //精彩推荐
    static final String findWonderfulUrl = toApiUrl("/api/clue/informationDubboService/findWonderfulRecommendList");
    //最近分享列表
    static final String findCompletedShareUrl = toApiUrl("/api/clue/informationDubboService/findCompletedShare");
    //根据id获取重要通知
    static final String getNoticeUrl = toApiUrl("/api/clue/informationDubboService/getNoticesById");
    //删除信息
    static final String deleteInformationUrl = toApiUrl("/api/clue/informationDubboService/updateInformationDelStateById");
    
    //发布畅言
    static final String addCasualTalkUrl = toApiUrl("/api/clue/casualTalkDubboService/addCasualTalkForMobile");
    //畅言列表
    static final String findCasualTalksUrl = toApiUrl("/api/clue/casualTalkDubboService/findCasualTalksForPageForMobile");
    //根据id获取畅言
    static final String getCasualTalkUrl = toApiUrl("/api/clue/casualTalkDubboService/getCasualTalksById");
    
    //添加评论
    static final String addCommentUrl = toApiUrl("/api/clue/commentDubboService/addComment");
    //对畅言添加评论
    static final String addCasualTalkCommentUrl = toApiUrl("/api/clue/commentDubboService/addCommentForCasualTalk");
    //根据信息id获取评论列表
    static final String findCommentsUrl = toApiUrl("/api/clue/commentDubboService/findCommentsByInfoIdForPage");
    //查看我的评论列表
    static final String findMyCommentsUrl = toApiUrl("/api/clue/commentDubboService/findMyCommentsByInfoIdForPage");
    
    //给信息添加赞
    static final String addPraiseUrl = toApiUrl("/api/clue/praiseDubboService/addPraise");
    //更新赞
    static final String updatePraiseUrl = toApiUrl("/api/clue/praiseDubboService/updatePraiseByUserIdAndInfoId");
    //给畅言添加赞
    static final String addCasualTalkPraiseUrl = toApiUrl("/api/clue/praiseDubboService/addPraiseForCasualTalk");
    //更新畅言赞
    static final String updateCasualTalkPraiseUrl = toApiUrl("/api/clue/praiseDubboService/updatePraiseForCasualTalkByUserIdAndInfoId");
    //查看我的赞列表
    static final String findPraisesUrl = toApiUrl("/api/clue/praiseDubboService/findPraisesByUserIdForPage");
    //查看我的畅言赞列表
    static final String findCasualTalkPraisesUrl = toApiUrl("/api/clue/praiseDubboService/findCasualTalkPraisesByUserIdForPage");
    //获取信息赞用户列表
    static final String findPraiseUsersUrl = toApiUrl("/api/clue/praiseDubboService/findPraisesUserListByInfoId");
    
    //关注重要通知
    static final String addConcernUrl = toApiUrl("/api/clue/concernDubboService/addConcern");
    //关注畅言
    static final String addCasualTalkConcernUrl = toApiUrl("/api/clue/concernDubboService/addConcernForCasualTalk");
    //更新关注
    static final String updateConcernUrl = toApiUrl("/api/clue/concernDubboService/updateConcernByUserIdAndInfoId");
    //更新畅言关注
    static final String updateCasualTalkConcernUrl = toApiUrl("/api/clue/concernDubboService/updateCasualTalkConcernByUserIdAndInfoId");
    //查看我的关注列表
    static final String findConcernsUrl = toApiUrl("/api/clue/concernDubboService/findConcernsByUserIdForPage");
    //查看我的畅言关注列表
    static final String findCasualTalkConcernsUrl = toApiUrl("/api/clue/concernDubboService/findCasualTalkConcernsByUserIdForPage");
    
    //删除评论
    static final String deleteCommentUrl = toApiUrl("/api/clue/commentDubboService/updateCommentDelStateById");
    //删除畅言评论
    static final String deleteCasualTalkCommentUrl = toApiUrl("/api/clue/commentDubboService/updateCasualTalkCommentDelStateById");
    //删除畅言
    static final String deleteCasualTalkUrl = toApiUrl("/api/clue/casualTalkDubboService/updateCasualTalkDelStateById");
    //我发表的畅言列表
    static final String findMyCasualTalksUrl = toApiUrl("/api/clue/casualTalkDubboService/findCasualTalksForPageForMobileByUserId");
    //他人发表的畅言列表
    static final String findPublicCasualTalksUrl = toApiUrl("/api/clue/casualTalkDubboService/findPublicCasualTalksForPageForMobileByUserId");
    
    //举报重要通知
    static final String reportInformationUrl = toApiUrl("/api/clue/informationDubboService/addInformationReport");
    //举报评论
    static final String reportCommentUrl = toApiUrl("/api/clue/commentDubboService/addCommentReport");
    
    //获取信息步骤
    static final String informationStepsUrl = toApiUrl("/api/clue/informationStepDubboService/getInformationStepsByParentInforId");
    //获取详细步骤
    static final String innerStepUrl = toApiUrl("/api/clue/informationStepDubboService/findInnerStepByStepId");
    //查看电话分类列表
    static final String companyPhonesUrl = toApiUrl("/api/clue/companyPhoneDubboService/findCompanyPhoneListForMobile");
    //根据单位名称查看电话列表
    static final String companyPhonesByNameUrl = toApiUrl("/api/clue/companyPhoneDubboService/findCompanyPhoneListByCompanyName");
    //便民服务列表
    static final String convenienceServicesUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findConvenienceServicesByMobileTypeNew");
    //活动列表
    static final String eventConfigurationsUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findEventConfigurationsByMobileTypeNew");
    //个性化配置
    static final String personalizedConfigUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findPersonalizedConfigurationByDepartmentNo");
    //全局配置
    static final String globalConfigUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findGlobalConfigByMobileType");
    
    //店铺特权
    static final String storeImagesUrl = toApiUrl("/api/clue/goodsConfigurationMobileDubboService/findStoreImageConfigurationListForMobileNew");
    //活动提示
    static final String activeTimeUrl = toApiUrl("/api/clue/goodsConfigurationMobileDubboService/getActiveTimeConfigurationByDepartmentNo");
    //兑换商品列表
    static final String goodsConfigurationsUrl = toApiUrl("/api/clue/goodsConfigurationMobileDubboService/findGoodsConfigurationListForMobile");
    //兑换商品
    static final String goodsConfigurationUrl = toApiUrl("/api/clue/goodsConfigurationMobileDubboService/getGoodsConfigurationById");
    //添加兑换记录
    static final String addExchangeRecordUrl = toApiUrl("/api/clue/exchangeRecordMobileDubboService/addExchangeRecordTwo");
    //查询兑换记录
    static final String findExchangeRecordsUrl = toApiUrl("/api/clue/exchangeRecordMobileDubboService/findExchangeRecordListForMobile");
    //获取个人积分
    static final String pointsStatisticsUrl = toApiUrl("/api/clue/pointsStatisticsDubboService/getPointsStatisticsForMobileByUserId");
    //查看个人所在当前部门的积分排行
    static final String findPointsStatisticsByUserUrl = toApiUrl("/api/clue/pointsStatisticsDubboService/findPointsStatisticsListForMobileByUserId");
    //查看积分排行列表
    static final String findPointsStatisticsUrl = toApiUrl("/api/clue/pointsStatisticsDubboService/findPointsStatisticsListForMobile");
    
    //获取消息盒子未读数量
    static final String unreadCountUrl = toApiUrl("/api/clue/umMessageBoxDubboService/getUmMessageBoxUnReadCountNew");
    //阅读消息
    static final String markReadUrl = toApiUrl("/api/clue/umMessageBoxDubboService/updateUmMessageBoxIsRead");
    //查询消息盒子列表
    static final String findMessageBoxUrl = toApiUrl("/api/clue/umMessageBoxDubboService/findUmMessageBoxForPageNew");
    //删除消息
    static final String deleteMessageUrl = toApiUrl("/api/clue/umMessageBoxDubboService/deleteUmMessageBoxById");
    
    //关于我们
    static final String aboutUsUrl = toApiUrl("/api/clue/systemNoticesDubboService/getAboutUs");
    
    //获取轮播图
    static final String themeContentByPointUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findThemeContentByPoint");
    
    //获取轮播图
    static final String themeContentByDeptUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findThemeContentByDepartmentNo");
    
    //运营首页公告列表
    static final String findOperationNoticesUrl = toApiUrl("/api/clue/operationNoticeDubboService/findOperationNoticeForPageForMobile");
    //运营首页根据id获取公告
    static final String operationNoticeUrl = toApiUrl("/api/clue/operationNoticeDubboService/getOperationNoticeById");
    //滚动信息
    static final String rollInformationUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findRollInformationByDepartmentNo");
    //首页发现记录统计


    static final String brokeStatisticsUrl = toApiUrl("/api/clue/informationDubboService/getBrokeStatisticsCount");

    //活动点击量
    static final String eventClickUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/eventConfigurationClick");
    //积分规则
    static final String pointsRuleUrl = toApiUrl("/api/clue/pointsStatisticsDubboService/getPointsruleByDepartmentNo");
    //查询信息列表
    static final String searchInformationsUrl = toApiUrl("/api/clue/informationDubboService/searchInformationsForPageForMobile");
    //查询畅言列表
    static final String searchCasualTalksUrl = toApiUrl("/api/clue/casualTalkDubboService/searchCasualTalksForPageForMobile");
    //用户签到
    static final String signInUrl = toApiUrl("/api/clue/userDubboService/userSignIn");
    //获取签到状态
    static final String todaySignStateUrl = toApiUrl("/api/clue/userDubboService/getTodaySignState");
    //历史反馈信息列表
    static final String feedbackListUrl = toApiUrl("/api/clue/userDubboService/findUserFeedBackListPageForMobile");

    //查询反馈历史
    static final String feedbackByIdUrl = toApiUrl("/api/clue/userDubboService/getUserFeedBackByIdForMobile");
    
    //查询主题-热点词列表
    static final String hotSearchUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findHotSearch");
    
    //搜索主题列表
    static final String searchThemeContentUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/searchThemeContentByDepartmentNoAndDescription");
    
    //添加关注
    static final String addFansUrl = toApiUrl("/api/clue/userDubboService/addUserFans");
    //删除关注
    static final String deleteFansUrl = toApiUrl("/api/clue/userDubboService/deleteUserFans");
    //个人档案公开等级
    static final String publicGradeUrl = toApiUrl("/api/clue/personalizedConfigurationDubboService/findPublicGrade");
    //我的关注列表
    static final String attentionListUrl = toApiUrl("/api/clue/userDubboService/findMyAttentionListByUserFansId");
    //我的粉丝列表
    static final String fansListUrl = toApiUrl("/api/clue/userDubboService/findMyFansListByUserId");
    //查询抽奖配置信息
    static final String lotteryAllocationUrl = toApiUrl("/api/clue/lotteryAllocationMobileDubboService/getLotteryAllocationByDepartmentNo");
    //添加抽奖记录
    static final String addLotteryRecordUrl = toApiUrl("/api/clue/lotteryAllocationMobileDubboService/addLotteryRecord");
    //抽奖记录列表
    static final String lotteryRecordsUrl = toApiUrl("/api/clue/lotteryAllocationMobileDubboService/findLotteryRecordListForMobile");
    //修改抽奖信息
    static final String updateLotteryRecordUrl = toApiUrl("/api/clue/lotteryAllocationMobileDubboService/updateLotteryRecord");
    //我的新勋章
    static final String newestMedalsUrl = toApiUrl("/api/clue/userDubboService/findNewestMedals");
    //我的全部勋章
    static final String allMedalsUrl = toApiUrl("/api/clue/userDubboService/findAllMedals");
    //分享成功
    static final String shareInformationUrl = toApiUrl("/api/clue/informationDubboService/shareInformation");
    
    
    
    //查看所有金币兑换比例
    static final String goldScaleRecordUrl = toApiUrl("/api/clue/goldMobileDubboService/getGoldScaleRecord");
    //积分请求缴费
    static final String addGoldStatisticsUrl = toApiUrl("/api/clue/goldMobileDubboService/addGoldStatistics");
    //获取金币统计
    static final String myGoldStatisticsUrl = toApiUrl("/api/clue/goldMobileDubboService/getMyGoldStatistics");
    //查看我的金币兑换记录/支出记录列表
    static final String goldChangeRecordsUrl = toApiUrl("/api/clue/goldMobileDubboService/findGoldChangeRecords");
    //兑吧商城兑换商品
    static final String duibaUrl = toApiUrl("/api/clue/duibaDubboService/jumpDuibaShoppingMall");
    //首页新闻列表
    static final String homeNewsUrl = toApiUrl("/api/clue/newsInformationDubboService/findHomeNewsInformationsForPage");
    //关注首页新闻信息
    static final String addNewsConcernUrl = toApiUrl("/api/clue/newsInformationDubboService/addNewsInformationConcern");
    //更新关注新闻信息
    static final String updateNewsConcernUrl = toApiUrl("/api/clue/newsInformationDubboService/updateNewsConcernByUserIdAndInfoId");
    //新闻列表
    static final String findNewsUrl = toApiUrl("/api/clue/newsInformationDubboService/findNewsInformationsForPage");
    //通过父信息查看新闻列表
    static final String findNewsByParentUrl = toApiUrl("/api/clue/newsInformationDubboService/findNewsInformationsByParentIdForPage");
    //我的新闻关注列表
    static final String myNewsConcernsUrl = toApiUrl("/api/clue/newsInformationDubboService/findMyNewsConcernsByUserIdAndTypeForPage");
    //我的新闻评论列表
    static final String myNewsCommentsUrl = toApiUrl("/api/clue/newsInformationDubboService/findMyNewsCommentsByInfoIdAndTypeForPage");
    //我的新闻评论删除
    static final String deleteNewsCommentUrl = toApiUrl("/api/clue/newsInformationDubboService/updateNewsCommentDelStateById");
    //首页新闻评论
    static final String addNewsCommentUrl = toApiUrl("/api/clue/newsInformationDubboService/addNewsInformationComment");
    //首页新闻评论列表
    static final String findNewsCommentsUrl = toApiUrl("/api/clue/newsInformationDubboService/findNewsCommentsByInfoIdAndTypeForPage");
    //获取用户签到统计
    static final String signInStatisticsUrl = toApiUrl("/api/clue/userDubboService/findUserSignInStatistics");


    //按地址查询信息列表
    static final String searchInformationsByAddressUrl = toApiUrl("/api/clue/informationDubboService/searchInformationsForPageForMobile");
    //重要公告提醒列表
    static final String reminderNoticeUrl = toApiUrl("/api/clue/operationNoticeDubboService/findReminderOperationNoticeForMobile");
    //获取信息统计信息
    static final String informationStatisticsUrl = toApiUrl("/api/clue/informationDubboService/getInformationStatisticsCountForMobile");
    //获取当日采集信息列表
    static final String todayInformationStatisticsUrl = toApiUrl("/api/clue/informationDubboService/findTodayInformationStatisticsByState");
    //获取下级机构信息列表
    static final String orgsByParentUrl = toApiUrl("/api/clue/areaAcquisitionDubboService/findOrganizationsByParentOrgId");

    //网格人员登录接口
    static final String gridDispatchUrl = toApiUrl("/api/clue/gridParticipantDubboService/gridParticipantDispatch");

    //网格人员登录接口获取服务器站点机构信息
    static final String orgsForYhUrl = toApiUrl("/api/clue/gridParticipantDubboService/findOrganizationsForYH");

    //根据父级机构查询下级
    static final String orgsByParentYhUrl = toApiUrl("/api/clue/gridParticipantDubboService/findOrganizationsByParentIdForYH");

    //添加网格人员
    static final String addGridParticipantUrl = toApiUrl("/api/clue/gridParticipantDubboService/addGridParticipant");

    //网格人员积分列表
    static final String gridScoreUrl = toApiUrl("/api/clue/gridParticipantDubboService/findGridParticipantScoreForMobile");

    /**
     * Public help-page URLs resolved against the cluecenter label rather than api. No request
     * method in this class uses them.
     */
    public static final String excelHelpUrl = toClueCenterUrl("/mobilehtml/leaderStatistics/excel.html");
    /**
     * Charts help page, resolved the same way as excelHelpUrl.
     */
    public static final String chartsHelpUrl = toClueCenterUrl("/mobilehtml/leaderStatistics/charts.html");
    /**
     * Readme help page, resolved the same way as excelHelpUrl.
     */
    public static final String readmeHelpUrl = toClueCenterUrl("/mobilehtml/leaderStatistics/readme.html");


}
