/*
 * Holds string constants for building server requests: scheme prefixes, two host names, the
 * selected host, and path fragments for user, motif, message, search, plate and share endpoints.
 * No method here combines them, and the class has no instance state.
 */
package com.jalderen.app.entity;

import java.io.Serializable;

/**
 * Serializable, yet every field is static, so serializing an instance writes no field values.
 */
public class Urls implements Serializable {
	
	/**
	 * Scheme prefixes end in "://", so a host can be appended directly.
	 */
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	public static final String DEV = "dev.stockapp.example";
	public static final String WWW = "www.stockapp.example";
	/**
	 * HOST is a compile-time constant equal to WWW; Java inlines such constants into the classes
	 * that read them, so changing it means recompiling those classes too.
	 */
	public static final String HOST = WWW;

	//版本号
	public static final String UPDATE_VERSION = "/versions/TaurusAppVersion.xml";
	/*
	 * API路径 
	 */
	public static final String URL_API_CHECK_NAME = "/user/exists";
	/**
	 * Paths begin with "/" so they can follow a host name without an added separator.
	 */
	public static final String URL_API_CHECK_MOTIF = "/motif/exists";
	/**
	 * This one, URL_API_DELMOTIF and URL_API_ALLPLATE start with /api, unlike most paths here.
	 */
	public static final String URL_API_PLATE_STOCK="/api/plate/stocks";
	public static final String URL_MY_COMMENTS_NUM = "/motif/ccoments";
	/**
	 * A trailing "/" here and on several other paths means any value appended to it lands as a
	 * further path segment.
	 */
	public static final String URL_API_ATTENT_STATE_UPDATE = "/motif/updateFollowStatus/";
	
	//注册
	public static final String URL_API_SIGN = "/user/registUser";
	//修改用户信息
	public static final String URL_API_UPDATEPERSON = "/user/setUserPicture";
	public static final String URL_API_USERPICTURE = "/user/getUserPicture";
	
	//获取系统消息
	public static final String URL_API_GETSYSINFO = "/message/sysMsg";
	//更新系统消息
	public static final String URL_API_UPDATESYSINFO = "/message/updateSysMsg";
	
	//用户登录
	public static final String URL_API_LOGIN = "/user/loginEmail";
	//激活
	public static final String URL_API_ACTIVE = "/active/isShenhua";
	//搜索股票列表
	public static final String URL_API_SEARCHSTOCK = "/stock/getStockByKeyword";
	//推荐关注人
	public static final String URL_API_PROMOTE = "/user/promotion";
	//创建好股
	public static final String URL_API_CREATEMOTIF = "/motif/createModif";
	//记录分享
	public static final String URL_API_SHAREMOTIF = "/user/recordShare";
	//修改好股
	public static final String URL_API_UPDATEMOTIF = "/motif/updateModif";
	//当天修改记录
	public static final String URL_API_UPDATEDAYCOMMENT = "/motif/createDayComment/";
	//获取活动图片
	public static final String URL_API_GETACTIONIMG = "/active/imgs";
	//创建修改记录
	public static final String URL_API_CREATEMODIFCOMMENT = "/motif/createModifComment/";
	//获取最新关注
    public static final String URL_API_FOLLOWLIST = "/motif/followlist";
    
    /**
     * Same string as URL_API_STOPN below, so both constants name one endpoint.
     */
    public static final String URL_API_MYMOTIF = "/motif/getSimpleMotifList";
    public static final String URL_API_ATTENTMOTIF = "/motif/followMotif/";
    public static final String URL_API_CANCELATTENTMOTIF = "/motif/cancelFollowMotif/";
    
    public static final String URL_API_TOPN = "/motif/getMotifList";//推荐好股
    public static final String URL_API_STOPN = "/motif/getSimpleMotifList";//推荐好股简要信息
  
    public static final String URL_API_MOTIFS ="/";    
    public static final String URL_API_REALRATE ="/motif/getGraph/" ;
    public static final String URL_API_OLDRATE ="/motif/commonMotif" ;
    public static final String URL_API_GETMODIFCOMMENT = "/motif/getModifCommentList/";

    public static final String URL_API_GETDAYCOMMENT = "/motif/getDayComment/";
    
    public static final String URL_API_GETMYATTENTMOTIF = "/motif/getMyFollowMotifList";
    public static final String URL_API_GETPERSONALINFO = "/message/getMessageList";
    
    public static final String URL_API_DELMOTIF = "/api/motif/handleMotif/";
    public static final String URL_API_LISTMOTIF = "/motif/listmotif";
    
    public static final String URL_API_SEARCHSMOTIF = "/motif/getModifStockWeight/";

    public static final String URL_API_MOTIFHISTORY = "/motif/changeHis/";

    public static final String URL_API_POINTMOTIF = "/motif/supportMotif/";
    public static final String URL_API_GETMOTIFSHAREURL = "/share/motif/";

	//搜索相关API, 对应URL
	public static final String URL_API_SEARCH_INDEX = "/search/index";
	public static final String URL_API_SEARCH_USER = "/search/nlist";
	public static final String URL_API_SEARCH_MOTIF = "/search/mlist";
	public static final String URL_API_SEARCH_BY_WAVE = "/search/motif/wave";
	/**
	 * Listed with the search paths but lives under /motif, not /search.
	 */
	public static final String URL_API_SEARCH_BY_PLATE = "/motif/label2motif";
	public static final String URL_API_SEARCH_BY_MOTIF = "/search/motif/toplabel";
    public static final String URL_API_SEARCH_BY_STATUE = "/search/motif/status"; //按状态搜索
	public static final String URL_API_SEARCH_PLATE = "/search/motif/label";	//行业分类(顶层)
	public static final String URL_API_SEARCHMOTIF = "/search/nmlist";
	public static final String URL_API_CHECKMOTIFNAME = "/motif/checkMotifName";
	public static final String URL_API_GETMODIFYMOTIF = "/motif/getModifyMotifInfo";

	public static final String URL_API_ALLPLATE = "/api/plate/allplates";
	
	public static final String URL_API_SHAKE_MOTIF = "/motif/random";		//摇一摇随机一条
	public static final String URL_API_Stock = "";
	
	public static final String URL_API_PERSON = "";		//个人信息
	public static final String WX_ISBINDED = "/wx/isBind";	//微信绑定状态

	private static final String URL_SPLITTER = "/";
	private static final String URL_UNDERLINE = "_";

}
