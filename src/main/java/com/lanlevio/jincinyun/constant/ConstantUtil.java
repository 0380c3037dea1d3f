/*
 * Shared constants: response state codes read under STATE ("code"), values for
 * ApplicationController.netLimit, the fallback user id, JSON key names, HTTP error messages and
 * share titles.
 */
package com.lanlevio.jincinyun.constant;

public class ConstantUtil {
	
	public static final int INVALID_CODE        = -1;
    /**
     * Value of the "code" field for a successful response, as compared by SelectSchoolFragment.
     */
    public static final int DATA_OK       		= 1;
    public static final int DATA_NO_LOGIN       = 6;
    
    // 无网络返回 99999
    public static final int DATA_NET_ERROR      = 99999;
    /**
     * Returned by getUserId_2 when no user is set.
     */
    public static final String EMPTY_USER       = "0";
    
    /**
     * Values for ApplicationController.netLimit.
     */
    public static final int NET_TYPE_ALL        = 0;
    public static final int NET_TYPE_ONLY_WIFI  = 1;
    
    public final static String NCODE            = "nCode";
    public final static String INFO             = "strInfo";
    public final static String TEXT             = "strText";
    
    public final static String STATE            = "code";
    public final static String RETURN           = "return";
    public final static String RESPONSE         = "response";
    
    //HTTP错误
	public static final String HTTP_SVR_ERROR   = "服务器繁忙，请稍候重试...";
	public static final String HTTP_NET_ERROR   = "网络异常，请稍候重试...";

    public static final String device = "0";
    public static final String from = "app";
    public static final String enCodekey = "YOUR_KEY";

    public static final String share_title_car = "宣讲会";
    public static final String share_title_info = "最新职位";
    public static final String share_title_rec = "在线招聘";
    public static final String share_title_both = "双选会";
}
