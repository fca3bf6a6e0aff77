/*
 * Wraps the app's server endpoints: each public method builds a path, often a map of string
 * parameters, sends them through the shared HttpClientHelper by GET or POST, and turns the reply
 * into entity beans with Gson or into an int, boolean or string status. Replies arrive as a plain
 * Object that may be a JSONObject, a JSONArray, a String or null, so most methods branch on its
 * runtime type. Many methods treat a String reply of "-1" as a cue to log in once more: they raise
 * repeatTime, call refreshCookie, which calls login with credentials stored in AppConfig, and then
 * call themselves. The nested call sees repeatTime at 1 and does not retry again. Because
 * repeatTime lives on the instance, every call on one ApiClient reads and writes the same counter,
 * and AppContext.isLogOperation is a static flag that login sets and other calls clear.
 */
package com.jalderen.app.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garnobex.androidcharts.entity.DateValueEntity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalderen.app.common.CyptoUtils;
import com.jalderen.app.common.HttpClientHelper;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.context.AppException;
import com.jalderen.app.entity.AttentUser;
import com.jalderen.app.entity.CommentEntity;
import com.jalderen.app.entity.Modified;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.MyComment;
import com.jalderen.app.entity.Person;
import com.jalderen.app.entity.PersonalMessage;
import com.jalderen.app.entity.Plate;
import com.jalderen.app.entity.PlateStock;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.entity.SysMessage;
import com.jalderen.app.entity.Update;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app客户端对象，负责执行网络请求，以及解析返回结果，并封装成bean
 */
public class ApiClient {
	/**
	 * Cached cookie value; getCookie fills it from the "Cookie" preference the first time it finds
	 * it null.
	 */
	private String appCookie;
	/**
	 * Every request in this class goes through this helper, which both constructors create.
	 */
	public HttpClientHelper httpHelper = null;
	private boolean isHttps = false;
	/**
	 * Retry guard for the re-login path: 0 means no retry has happened in the current call chain,
	 * and 1 means one has, so a second "-1" ends the chain. Methods that reset it set it back to 0
	 * just before returning.
	 */
	private int repeatTime;		//-1情况下访问接口的次数

	/**
	 * Default constructor: builds a helper without the HTTPS flag, clears the static log-operation
	 * flag and starts the retry counter at 0.
	 */
	public ApiClient() {
		httpHelper = new HttpClientHelper();
		AppContext.isLogOperation = false;
		repeatTime=0;
	}
	
	/**
	 * Passes the HTTPS choice to the helper and records it; repeatTime keeps Java's int default of
	 * 0.
	 */
	public ApiClient(boolean ishttps) {
		httpHelper = new HttpClientHelper(ishttps);
		isHttps = ishttps;
	}

	/**
	 * 从配置中读取保存的cookie
	 * 
	 * @return
	 */
	private String getCookie(AppContext appContext) {
		// Reads preferences only when nothing is cached, so later calls reuse the first value
		// found.
		if (appCookie == null || appCookie == "") {
			appCookie = appContext.getPreferences("Cookie");
		}
		return appCookie;
	}

	/**
	 * 用户登录，获取登录结果
	 * 
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public int login(final String userName, final String pwd,final  String version,Context context) {
		// Raised before the request; most other calls in this class lower it again before their
		// own requests.
		AppContext.isLogOperation = true;
		String ajaxLoginUrl = "/user/loginEmail";
		Map<String, String> params = new HashMap<String, String>();
		// When the user name or password is empty, the map stays empty and the POST carries no
		// fields at all, version included. A null userName or pwd throws a NullPointerException
		// from equals.
		if (!userName.equals("") && !pwd.equals("")) {
			params.put("userName", userName);
			params.put("password", pwd);
			params.put("version", version);
		}
		// The cast assumes a String reply; a JSON reply from the helper throws ClassCastException
		// out of this method.
		String json = (String) httpHelper.getByPost(ajaxLoginUrl, params,context);// 登录请求
		// A null reply maps to -1. Any other text goes through Integer.parseInt, so a non-numeric
		// reply throws NumberFormatException to the caller.
		return json == null ? -1 : Integer.parseInt(json);
	}
	
	/**
	 * 注册用户信息
	 * @param user
	 * @return
	 */
	public int sign( Person user,Context context) {
		// Registration posts only the user name and password taken from the Person; the reply is
		// parsed the same way as in login, with null mapping to -1.
		AppContext.isLogOperation = false;
		String singnUrl = "/user/registUser";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", user.getUser_Name());
		params.put("password", user.getPwd());
		String result = (String) httpHelper.getByPost(singnUrl, params,context);// post请求
		return result==null?-1:Integer.parseInt(result);
	}
	
	/**
	 * 验证名称是否存在
	 * @param userName
	 * @return
	 */
	@SuppressWarnings("unused")
	public boolean checkUserName(String userName){
		// Uses the helper's two-argument POST, which takes no Context.
		String checkUrl = "/user/exists";
		boolean isExist = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		String json = (String) httpHelper.getByPost(checkUrl, params);// post请求
		// A null reply counts as "exists", so a failed request makes the name look taken.
		if(json == null)
			return true;
		// Only the exact text "true" yields true; "false" and any other text leave the result
		// false.
		if(json.equals("false"))
			isExist = false;
		if(json.equals("true"))
			isExist = true;
		return isExist;
		
	}
	
	/**
	 * 验证名称是否存在
	 * @param motifName
	 * @return
	 */
	@SuppressWarnings("unused")
	public boolean checkMotifName(String motifName,Context context){
		String checkUrl = "/motif/exists";
		boolean isExist = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("motifName", motifName);
		String result = (String) httpHelper.getByPost(checkUrl, params,context);// post请求
		// A reply of "0" means the name is free. Any other reply, and also a null reply, counts as
		// existing, so a failed request blocks the name.
		if(result != null){
			if(result.equals("0"))
				isExist = false;
			else
				isExist = true;
		}else{
			isExist = true;
		}
		return isExist;
	}

	@SuppressWarnings("unused")
	public Person getPersonInfo(String id){
		// This starting value is always replaced: by the parsed bean for a JSONObject reply, or by
		// null otherwise.
		Person person = new Person();
		String infoUrl = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", id);
		Object object = httpHelper.getByPost(infoUrl, params);
		// Only an object reply is mapped to Person; an array, a String or null all give null.
		if(object instanceof JSONObject){
			JSONObject jsonObject = (JSONObject)object;
			Gson gson = new Gson();
			person = gson.fromJson(jsonObject.toString(), Person.class);
		}else{
			person = null;
		}
		return person;
	}
	
	/**
	 * 修改个人信息
	 * @param user
	 * @return
	 */
	public boolean updateUserInfo(Person user){
		String infoUrl = "/user/setUserPicture";
		boolean isOk = false;
		Map<String, String> params = new HashMap<String, String>();
		Gson gson = new Gson();
		// The whole Person is serialized by Gson and sent as a single "json" field.
		params.put("json", gson.toJson(user));
		Object result = httpHelper.getByPost(infoUrl, params);// post请求
		// Null means failure. Otherwise the reply's toString is compared with "0", so an object or
		// array reply also counts as failure.
		if(result==null){
			return false;
		}else if(result.toString().equals("0")){
			isOk = true;
		}else{
			isOk = false;
		}
		return isOk;
	}
	
	@SuppressWarnings("unused")
	public Motif getMotifInfo(String userId,String id){
		Motif motif = new Motif();
		String infoUrl = "/motif/getSimpleMotifList";
		Map<String, String> params = new HashMap<String, String>();
		// Clears the static flag before the request, as most list and detail calls here do.
		AppContext.isLogOperation=false;
		params.put("userName", userId);
		params.put("motifId", id);
		// Only a JSONObject reply becomes a Motif; anything else returns null.
		Object object = httpHelper.getByPost(infoUrl, params);
		if(object instanceof JSONObject){
			JSONObject jsonObject = (JSONObject)object;
			Gson gson = new Gson();
			motif = gson.fromJson(jsonObject.toString(), Motif.class);
		}else{
			motif = null;
		}
		return motif;
	}
	
	/**
	 * 获取所有的模板列表
	 * @return
	 */
	@SuppressWarnings("unused")
	public List<Motif> getMotifList(Context context){
		List<Motif> motifList = new ArrayList<Motif>();
		String motifListUrl = "/motif/getSimpleMotifList";
		Map<String, String> params = new HashMap<String, String>();
		// HashMap allows a null value, so "userName" is always present in the map with no value;
		// range is fixed at "2".
		params.put("userName", null);
		params.put("range", "2");
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(motifListUrl, params,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				// getInt throws JSONException when "count" is missing; the catch below then
				// returns the initial empty list.
				int count = jsonObject.getInt("count");
				double maxYield = 0;
				// Missing or JSON-null yield fields default to 0 rather than throwing.
				if(!jsonObject.isNull("maxYield")){
					maxYield = jsonObject.getDouble("maxYield");
				}
				double maxFiveYield = 0;
				if(!jsonObject.isNull("maxFiveYield")){
					maxFiveYield = jsonObject.getDouble("maxFiveYield");
				}
				if(jsonObject != null){
					Gson gson = new Gson();
					motifList = gson.fromJson(jsonObject.getJSONArray("motifs").toString(), 
          			new TypeToken<ArrayList<Motif>>(){}.getType());
					// The two maxima are stored only on the first element. For example, count 3
					// and maxYield 0.25 set get(0).getMaxYield() to 0.25, while the other motifs
					// keep their parsed values. If count is positive but the motifs array is
					// empty, get(0) throws, and the empty list is returned through the catch.
					if(count>0){
						motifList.get(0).setMaxYield(maxYield);
						motifList.get(0).setMaxFiveYield(maxFiveYield);
						
					}
				}else{
					motifList = null;
				}
			}else if(object instanceof String){
				// First "-1": count the retry, log in again, and repeat the same request. Any
				// other text, or a second "-1", gives null. A JSONArray or null reply matches
				// neither branch and returns the initial empty list.
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					// The recursive call resets repeatTime to 0 before it returns; the reset below
					// then runs again for the outer call.
					motifList =  getMotifList(context);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
	}
	
	/**
	 * 修改模板
	 * @param motif
	 * @return
	 */
	public int updateMotif(Motif motif,Context context){
		String creUrl = "/motif/updateModif";
		Map<String, String> params = new HashMap<String, String>();
		Gson gson = new Gson();
		// The motif is serialized whole into the "json" field; a null reply maps to -1 and the
		// rest is parsed as an int.
		params.put("json", gson.toJson(motif));
		String result = (String) httpHelper.getByPost(creUrl, params,context);// post请求
		return result==null?-1:Integer.parseInt(result);
	}
	
	/**
	 * 获取模板列表
	 * @return
	 */
	@SuppressWarnings("unused")
	public List<Motif> getTopNMotif(){
		List<Motif> motifList = new ArrayList<Motif>();
		String motifListUrl = "/motif/getMotifList";
		// Plain GET without Context. A single JSONObject reply is parsed as one Motif and wrapped
		// in a one-element list; any other reply gives null. There is no try block, so a
		// JsonSyntaxException reaches the caller.
		Object object = httpHelper.getByGet(motifListUrl);
		if(object instanceof JSONObject){
			JSONObject jsonObject = (JSONObject)object;
			Gson gson = new Gson();
			motifList.add(gson.fromJson(jsonObject.toString(), 
              	new TypeToken<Motif>(){}.getType()));
		}else {
			motifList = null;
		}
		return motifList;
	}
	
	/**
	 * 获取前5的模板
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Motif> getTopFiveMotif(Context context ,int orderType){
		List<Motif> motifList = new ArrayList<Motif>();
		AppContext.isLogOperation=false;
		try{
			// The query fixes start=0, end=10, range=1 and withDraw=0; only orderType varies. The
			// list is read from the reply's "motifs" array.
			Object object = httpHelper.getByGet("/motif/getSimpleMotifList?start=0&end=10&orderType="+orderType+"&range=1&withDraw=0",context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				Gson gson = new Gson();
				motifList = gson.fromJson(jsonObject.getJSONArray("motifs").toString(), 
	          		new TypeToken<ArrayList<Motif>>(){}.getType());
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  getTopFiveMotif(context,orderType);
				}else{
					motifList = null;
				}
			}else{
				motifList = null;
			}
		}catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
	}
	
	/**
	 * 获取所有的行业信息
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	public ArrayList<Plate> getAllPlateInfo() {
		ArrayList<Plate> allPlate = new ArrayList<Plate>();
		ArrayList<Plate> plateList;
		String wsdlUrl = "/api/plate/allplates";
		Map<String, String> params = new HashMap<String, String>();
		JSONArray jsonArray;
		try {
			// POST with an empty map and no Context; only a JSONArray reply is parsed, and
			// anything else gives null.
			Object object = httpHelper.getByPost(wsdlUrl, params);// post请求
			if(object instanceof JSONArray){
				jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	plateList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Plate>>(){}.getType());
	            	allPlate = plateList;
	            	// Each plate's code is overwritten with its numeric id as text; for example,
	            	// id 12 gives plateCode "12".
	            	for(Plate plate :allPlate){
	            		plate.setPlateCode(""+plate.getId());
	            	}
				}
			}else{
				allPlate = null;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return allPlate;
	}
	
	/**
	 * 获取行业中所包含的股票
	 * 
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public List<PlateStock> getPlateStockInfo(String id) {
		List<PlateStock> allStock = new ArrayList<PlateStock>();
		JSONArray jsonArray;
		List<PlateStock> stockList;
		String wsdlUrl = "/api/plate/stocks";
		Map<String, String> params = new HashMap<String, String>();
		// The id argument is sent under the "plateName" key.
		params.put("plateName", id);
		try {
			Object object = httpHelper.getByPost(wsdlUrl, params);// post请求
			if(object instanceof JSONArray){
				jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	stockList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<PlateStock>>(){}.getType());
	            	allStock = stockList;
				
				}
			}else{
				allStock = null;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return allStock;
	}
	
	
	/**
	 * 获取行业中所包含的股票
	 * 
	 * @return
	 */
	public List<Stock> getStockInfo(String id) {
		List<Stock> stockList = new ArrayList<Stock>();
		// Flattens plate-stock rows into Stock beans. A null result from the lookup gives an empty
		// list, so callers receive null only if the lookup throws.
		List<PlateStock> palteStockList = this.getPlateStockInfo(id);
		if(palteStockList == null)
			return stockList;
		Stock stock;
		// Copies four fields per row: code, name, stock id and trading status; list order follows
		// the server array.
		for(PlateStock palteStock : palteStockList){
			stock = new Stock();
			stock.setCode(palteStock.getStockCode());
			stock.setName(palteStock.getStockName());
			stock.setStockId(palteStock.getStockId());
			stock.setTransStatus(palteStock.getTransStatus());
			stockList.add(stock);
		}
		return stockList;
	}
	
	/**
	 * 获取历史调仓信息
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Stock> getMotifHistory(String id,Context context){
		List<Stock> historyList = new ArrayList<Stock>();
		// The motif id is appended to the path. Only an array reply is parsed; any other reply
		// gives null, while an exception leaves whichever list was assigned last.
		String wsdlUrl = "/motif/changeHis/"+id;
		try {
			Object object = httpHelper.getByGet(wsdlUrl,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				Gson gson = new Gson();
				historyList = gson.fromJson(jsonArray.toString(), 
	              new TypeToken<ArrayList<Stock>>(){}.getType());
			}else{
				historyList = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return historyList;
		
	}
	
	/**
	 * 通过关键字获取相应的结果
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Stock> getStockBykey(String key){
		List<Stock> stockList = new ArrayList<Stock>();
		// The keyword is concatenated directly into the query string. A JSONArray reply becomes
		// the list, and any other reply gives null.
		String wsdlUrl = "/stock/getStockByKeyword?keyword="+key;
		try {
			Object object = httpHelper.getByGet(wsdlUrl);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;

				Gson gson = new Gson();
				stockList = gson.fromJson(jsonArray.toString(), 
	              new TypeToken<ArrayList<Stock>>(){}.getType());
			}else{
				stockList = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return stockList;
		
	}
	
	/**
	 * 获取历史调仓信息图表
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<DateValueEntity> getRealRate(String id,Context context){
		List<DateValueEntity> realList = new ArrayList<DateValueEntity>();
		// Requests graph type 0 with time=1 and reads the "realRate" array from an object reply.
		String wsdlUrl = "/motif/getGraph/"+id+"?type=0&time=1";
		try {
			Object object = httpHelper.getByGet(wsdlUrl,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				Gson gson = new Gson();
				realList = gson.fromJson(jsonObject.getJSONArray("realRate").toString(), 
		        new TypeToken<ArrayList<DateValueEntity>>(){}.getType());
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					realList = getRealRate(id,context);
				}else{
					realList = null;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			realList = null;
		}
		//每次使用完后，必须把值设为0
		repeatTime = 0;
		return realList;
	}
	
	/**
	 * 获取历史调仓信息图表
	 * @param id
	 * @return
	 */
	@SuppressWarnings({ "unchecked"})
	public List<DateValueEntity> getOldRate(String id,Context context){
		List<DateValueEntity> realList = new ArrayList<DateValueEntity>();
		// Type 2 is expected to come back as a bare array, not wrapped in an object; a null reply
		// falls through and returns the initial empty list.
		String wsdlUrl = "/motif/getGraph/"+id+"?type=2";
		try {
			Object object = httpHelper.getByGet(wsdlUrl,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				Gson gson = new Gson();
				realList = gson.fromJson(jsonArray.toString(), 
	              new TypeToken<ArrayList<DateValueEntity>>(){}.getType());
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					realList = getOldRate(id,context);
				}else{
					realList = null;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return realList;
	}
	
	/**
	 * 获取版本信息
	 */
	public Update checkVersion(AppContext context) throws AppException {
		// Downloads the version descriptor from a fixed absolute address as a stream and hands it
		// to Update.parse.
		try {
			String updateUrl = "https://dev.app-updates.example/versions/TaurusAppVersion.xml";
			InputStream inputStream = httpHelper.getByGetInputStream(updateUrl,context);
			return Update.parse(inputStream);
		} catch (Exception e) {
			// AppException instances pass through unchanged; every other failure is wrapped by
			// AppException.network, so callers catch only one exception type.
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 模板创建
	 * @return
	 */
	public int createMotif(String jsonStr,Context context) throws AppException{
		Map<String, String> params = new HashMap<String, String>();
		// Stays 0 only if nothing below assigns it; every completed path sets it.
		int backInt = 0;
		String creUrl = "/motif/createModif";
		try{
			params.put("json", jsonStr);
			String result = (String) httpHelper.getByPost(creUrl, params,context);// post请求
			// A null reply gives -1. On a first "-1" the method logs in again and retries once; a
			// second "-1" is parsed and returned as -1.
			if(result != null){
				if(result.equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					backInt = createMotif(jsonStr,context);
				}else{
					// A non-numeric reply throws NumberFormatException here, which the catch
					// rethrows as a network AppException.
					backInt = Integer.parseInt(result);
				}
			}else{
				backInt = -1;
			}
		}catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return backInt;
	}

	
	/**
	 * 根据模板ID进行搜索
	 * 
	 * @return
	 */
	public Motif searchMotifDetail(String id,Context context) throws AppException {
		Motif motif = new Motif();
		AppContext.isLogOperation=false;
		try{
			// Fetches the motif with its stock weights by id in the path.
			String wsdlUrl = "/motif/getModifStockWeight/"+id;
			Object object = httpHelper.getByGet(wsdlUrl,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				Gson gson = new Gson();
				motif = gson.fromJson(jsonObject.toString(), Motif.class);
				// When the parsed motif carries a non-blank user photo URL, the bitmap is
				// downloaded synchronously in this same call, so this method blocks on a second
				// network request.
				if (motif != null) {
					String motifPhotoUrl = motif.getUserPhoto();
					if (!(motifPhotoUrl == null || "".equals(motifPhotoUrl
							.trim()))) {
						final Bitmap bitmap = HttpClientHelper
								.getHttpBitmap(motifPhotoUrl);
						motif.setMotifPhotoBitmap(bitmap);
					}
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motif = searchMotifDetail(id,context);
				}else{
					motif = null;
				}
			}
		}catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motif;
	}
	
	
	/**
	 * 具体业务功能获取用户头像图片
	 * @param userName
	 * @return
	 */
	public Bitmap getUserPicture(String userName,Context context){
		Bitmap userPic = null;
		String picUrlStr = "/user/getUserPicture";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		try{
			// The cast assumes an object reply. A String reply throws ClassCastException and a
			// null reply throws NullPointerException at getString; both are caught and the method
			// returns null.
			JSONObject jsonObject = (JSONObject)httpHelper.getByPost(picUrlStr,params,context);
			String picUrl = jsonObject.getString("pictureUrl");
			// An empty picture URL returns null without trying a download.
			if(StringUtils.isEmpty(picUrl))
				return null;
			userPic = HttpClientHelper.getHttpBitmap(picUrl);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return userPic;
	}
	
	/**
	 * 删除模板信息
	 * 
	 * @param motifId
	 * @return
	 */
	public int delMotif(String motifId,Context context) {
		String result = null;
		// Deletion is a GET with type=1 and the id in the path.
		String delUrl = "/api/motif/handleMotif/"+motifId+"?type=1";
		try{
			result = (String) httpHelper.getByGet(delUrl, context);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The parse sits outside the try, so a non-numeric reply throws NumberFormatException to
		// the caller; a null reply gives -1.
		return result==null?-1:Integer.parseInt(result);
	}
	
	/**
	 * 获取股指信息
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String,ArrayList<Motif>> getIndex(String startDate,Context context) {
		Map<String,ArrayList<Motif>> index = new HashMap<String,ArrayList<Motif>>();
		ArrayList<Motif> tmpList = null;
		String wsdlUrl = "/motif/commonMotif?startDate="+startDate;
		try {
			Object object = httpHelper.getByGet(wsdlUrl,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				Gson gson = new Gson();
				// The three index arrays are read in order and stored under "sh", "sz" and "th".
				// If a later array is missing, JSONException stops the sequence after the earlier
				// keys are stored, so the map can be partly filled.
				tmpList = gson.fromJson(jsonObject.getJSONArray("上证指数").toString(), 
	              new TypeToken<ArrayList<Motif>>(){}.getType());
				index.put("sh",tmpList);
				tmpList = gson.fromJson(jsonObject.getJSONArray("沪深300指数").toString(), 
	              new TypeToken<ArrayList<Motif>>(){}.getType());
				index.put("sz",tmpList);
				tmpList = gson.fromJson(jsonObject.getJSONArray("深证指数").toString(), 
	              new TypeToken<ArrayList<Motif>>(){}.getType());
				index.put("th",tmpList);
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					index = getIndex(startDate,context);
				}else{
					index = null;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return index;
	}
	
	/**
	 * 获取修改历史信息
	 * @param motifId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Modified> getModifyMotifInfo(String motifId,Context context){
		List<Modified> modifiedList = new ArrayList<Modified>();
		AppContext.isLogOperation=false;
		// The motif id travels in the query string.
		String modifyUrl = "/motif/getModifyMotifInfo?motifId="+motifId;
		// This empty array is never read; the branch below replaces it before use.
		JSONArray jsonArray = new JSONArray();
		try {
			Object object = httpHelper.getByGet(modifyUrl,context);
			if(object instanceof JSONArray){
				jsonArray = (JSONArray)object;
				Gson gson = new Gson();
				modifiedList = gson.fromJson(jsonArray.toString(), 
	              new TypeToken<ArrayList<Modified>>(){}.getType());
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					modifiedList = getModifyMotifInfo(motifId,context);
				}else{
					modifiedList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return modifiedList;
	}
	
	@SuppressWarnings("unused")
	private void refreshCookie(Context context){
		// Logs in again to refresh the session: reads the stored user name and version, and
		// decodes the stored password with CyptoUtils and the key given here.
		AppConfig appConfig = AppConfig.getAppConfig(context);
		//重新登录以更新cookie
		String userName = appConfig.get("userName");
		String pwd = CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", appConfig.get("pwd")); 
		String version = appConfig.get("version");
		// The login result is ignored. The caller simply repeats its request and judges the new
		// reply.
		login(userName, pwd,version ,context);
	}

	/**
	 * 关注模板
	 * @param motifId
	 * @return
	 */
	public int attentMotif(String motifId,Context context) {
		String result = null;
		// Follows by POSTing an empty map with the id in the path; a null reply gives -1, and
		// other text is parsed, so a non-numeric reply throws.
		String attentUrl = "/motif/followMotif/"+motifId;
		Map<String, String> params = new HashMap<String, String>();
		result = (String) httpHelper.getByPost(attentUrl,params,context);// post请求
		return result==null?-1:Integer.parseInt(result);
	}
	/**
	 * 取消关注模板
	 * @param motifId
	 * @return
	 */
	public int cancelAttentMotif(String motifId,Context context) {
		String result = null;
		// Mirror of attentMotif on the unfollow path, with the same reply parsing.
		String cancelAttentUrl = "/motif/cancelFollowMotif/"+motifId;
		Map<String, String> params = new HashMap<String, String>();
		result = (String) httpHelper.getByPost(cancelAttentUrl,params,context);// post请求
		return result==null?-1:Integer.parseInt(result);
	}
	
	/*
	 * 微信是否绑定
	 */
	public boolean isBinded(String userName){
		String requestUrl = "/wx/isBind";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		// Two-argument POST without Context; there is no re-login retry here.
		String result = (String) httpHelper.getByPost(requestUrl, params);// post请求
		boolean isBind = false;
		// Here "0" means bound (true). Any other reply, or null, means not bound.
		if(result!=null){
			if(result.equals("0"))
				isBind = true;
			else
				isBind = false;
		}else{
			isBind = false;
		}
		return isBind;
	}

	/**
	 * 获取用户的牛模板信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Motif> getUserMotif(Context context,String userId){
		List<Motif> motifList = new ArrayList<Motif>();
		// Posts the user id and reads the "motifs" array of an object reply.
		String motifListUrl = "/search/nmlist";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(motifListUrl, params,context);
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				// getJSONArray throws when "motifs" is absent, so the null branch below is reached
				// only by the check, and a missing key ends in the catch with the empty list.
				JSONArray jsonArray = json.getJSONArray("motifs");
				if(jsonArray != null){
					Gson gson = new Gson();
					motifList = gson.fromJson(jsonArray.toString(), 
	          			new TypeToken<ArrayList<Motif>>(){}.getType());
				}else{
					motifList = null;
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  getUserMotif(context,userId);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return motifList;
	}
	
	/**
	 * 加载更多
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> getMoreMotif(Context context,String start,String end,String Type){
		List<Motif> motifList = new ArrayList<Motif>();
		// Paging window and type are posted as form fields; only a bare array reply is parsed.
		String moreUrl = "/motif/listmotif";
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", start);
		params.put("end", end);
		params.put("type", Type);
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(moreUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	motifList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Motif>>(){}.getType());
					}else{
						motifList =  null;
					}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  getMoreMotif(context,start,end,Type);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return motifList;
	}
	
	/**
	 * 加载关注列表动态
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> getAttentMotif(Context context,String start,String end){
		List<Motif> motifList = new ArrayList<Motif>();
		// Paging values are built into the query string with fixed type=0 and orderType=1, and
		// posted with an empty map.
		String attentUrl = "/motif/getMyFollowMotifList?type=0&start="+start+"&end="+end+"&orderType=1";
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(attentUrl, params,context);
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				if(json != null){
					Gson gson = new Gson();
					motifList = gson.fromJson(json.getJSONArray("motifs").toString(), 
	          			new TypeToken<ArrayList<Motif>>(){}.getType());
				}else{
					motifList = null;
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  getAttentMotif(context,start,end);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
	}
	
	/**
	 * 加载更多
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public List<AttentUser> getAttentUsers(Context context,String start,String end,String motifId){
		List<AttentUser> userList = new ArrayList<AttentUser>();
		// Posts the window and motif id. An array reply becomes the follower list.
		String moreUrl = "/motif/followlist";
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", start);
		params.put("end", end);
		params.put("motifId", motifId);
		try {
			Object object = httpHelper.getByPost(moreUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	userList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<AttentUser>>(){}.getType());
					}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					userList =  getAttentUsers(context,start,end,motifId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return userList;
	}
	
	/**
	 * 搜索首页

	 * @param context
	 * @param key
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unused" })
	public Map<String, Object> getSearchIndex(Context context,String key){
		@SuppressWarnings("rawtypes")
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The reply object must hold both "user" and "motif" arrays. If either is missing, the
		// catch runs and the map stays empty, because both puts come after the two parses.
		String moreUrl = "/search/index";
		Map<String, String> params = new HashMap<String, String>();
		params.put("qName", key);
		@SuppressWarnings("unchecked")
		ArrayList<Person> users = new ArrayList<Person>();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayList<Motif> motifs = new ArrayList();
		try {
			Object object = httpHelper.getByPost(moreUrl, params,context);
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				if(json != null){
					Gson gson = new Gson();
					users = gson.fromJson(json.getJSONArray("user").toString(), 
	          			new TypeToken<ArrayList<Person>>(){}.getType());
					motifs = gson.fromJson(json.getJSONArray("motif").toString(), 
		          			new TypeToken<ArrayList<Motif>>(){}.getType());
					resultMap.put("user", users);
					resultMap.put("motif", motifs);
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					resultMap =  getSearchIndex(context,key);
				}
			}
		}catch (Exception e) {
			// Also reset here, in case the exception came out of the recursive retry.
			repeatTime=0;
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return resultMap;
		
	}
	
	
	/**
	 * 搜索用户
	 * @param context
	 * @param key 关键字
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unused" })
	public List<Person> getSearchUserList(Context context,String key,String start,String end){
		@SuppressWarnings("rawtypes")
		List<Person> resultList = new ArrayList<Person>();
		// Posts keyword and window; an array reply becomes Person beans, and any other String
		// leaves an empty list.
		String moreUrl = "/search/nlist";
		Map<String, String> params = new HashMap<String, String>();
		params.put("qName", key);
		params.put("start", start);
		params.put("end", end);
		try {
			Object object = httpHelper.getByPost(moreUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				Gson gson = new Gson();
				if(jsonArray != null){
					resultList = gson.fromJson(jsonArray.toString() , 
              			new TypeToken<ArrayList<Person>>(){}.getType());
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					resultList =  getSearchUserList(context,key,start,end);
				}
			}
		}catch (Exception e) {
			repeatTime=0;
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return resultList;
		
	}
	
	/**
	 * 搜索模板

	 * @param context
	 * @param key 关键字
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unused" })
	public List<Motif> getSearchMotifList(Context context,String key,String start,String end){
		@SuppressWarnings("rawtypes")
		List<Motif> resultList = new ArrayList<Motif>();
		// Same flow as getSearchUserList, but the reply array is parsed as Motif beans.
		String moreUrl = "/search/mlist";
		Map<String, String> params = new HashMap<String, String>();
		params.put("qName", key);
		params.put("start", start);
		params.put("end", end);
		try {
			Object object = httpHelper.getByPost(moreUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				Gson gson = new Gson();
				if(jsonArray != null){
					resultList = gson.fromJson(jsonArray.toString() , 
	          			new TypeToken<ArrayList<Motif>>(){}.getType());
				}
			}else if(object instanceof String){
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					resultList =  getSearchMotifList(context,key,start,end);
				}
			}
		}catch (Exception e) {
			repeatTime=0;
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return resultList;
		
	}
	/**
	 * 给模板点赞
	 * @param motifId
	 * @return
	 */
	public int pointMotif(String motifId,Context context) {
		String result = null;
		// Like is POSTed with an empty map; a null reply gives -1, and other text is parsed as an
		// int.
		String supportUrl = "/motif/supportMotif/"+motifId;
		Map<String, String> params = new HashMap<String, String>();
		result = (String) httpHelper.getByPost(supportUrl, params,context);// post请求
		return result==null?-1:Integer.parseInt(result);
	}
	
	/**
	 * 修改用户头像
	 * @param file
	 * @param baseStr
	 * @return
	 */
	public int updateUserPicture(File file,String baseStr,Context context){
		int isOk = -1;
		String picUrlStr = "/user/setUserPicture";
		Map<String, String> params = new HashMap<String, String>();
		// Uploads the file with baseStr through the helper's upload call, to the same path that
		// updateUserInfo posts to. A null reply gives -1, and other text is parsed, so a
		// non-numeric reply throws.
		String result = (String) httpHelper.uploadFileByPost(picUrlStr,params,file, baseStr,context);
		if(result==null){
			return isOk;
		}
		isOk = Integer.parseInt(result);
		return isOk;
	}
	
	/**
	 * 点击摇一摇
	 * @return
	 */
	public Motif getShakeMotif(Context context){
		Motif motif = null;
		// Posts an empty map and parses a single random motif from an object reply.
		String shakeUrl = "/motif/random";
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(shakeUrl, params,context);
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				if(json != null){
					Gson gson = new Gson();
					motif = gson.fromJson(json.toString(), Motif.class);
					// Reads the motif's own photo, not the user photo used in searchMotifDetail,
					// and downloads it in the same call when it is non-blank.
					String motifPhotoUrl = motif.getMotifPhoto();
					if (!(motifPhotoUrl == null || "".equals(motifPhotoUrl
							.trim()))) {
						final Bitmap bitmap = HttpClientHelper
								.getHttpBitmap(motifPhotoUrl);
						motif.setMotifPhotoBitmap(bitmap);
					}
				}
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motif = getShakeMotif(context);
				}else{
					motif = null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motif;
	}
	
	/**
	 * 更新关注日期
	 * @param motifId
	 * @return
	 */
	public boolean UpdateAttentState(String motifId,Context context){
		boolean isAction = false;
		String attentUrl = "/motif/updateFollowStatus/"+motifId;
		String json = null;
		try{
			// Every exception is swallowed, leaving json null, so failure looks the same as a
			// false reply.
			json = (String)httpHelper.getByGet(attentUrl,context);
		}catch (Exception e) {}
		// Only the exact text "true" counts; calling equals on the literal also handles a null
		// json.
		if("true".equals(json)){
			isAction = true;
		}else{
			isAction = false;
		}
		
		return isAction;
		
	}
	
	/**
	 * 更新分享记录
	 * @param userName
	 * @param shareDate
	 * @param shareAppType
	 * @param motifId
	 * @return
	 */
	public int updateShareRecord(String userName,String shareDate,String shareAppType,String motifId,Context context){
		int isOk = -1;
		// Empty user name: no request is sent and the result is -1.
		if(!StringUtils.isEmpty(userName)){
			String shareUrl = "/user/recordShare";
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", userName);
			params.put("shareDate", shareDate);
			params.put("shareAppType", shareAppType);
			params.put("motifId", motifId);
			String result = (String) httpHelper.getByPost(shareUrl,params,context);
			if(result==null){
				return isOk;
			}
			isOk = Integer.parseInt(result);
		}
		return isOk;
	}
	
	/**
	 * 根据标签查询热门牛模板
	 * @param type
	 * @param orderType
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> searchByTopLabel(int type,int orderType,int start,int end,Context context){
		List<Motif> motifList = new ArrayList<Motif>();
		// Filters are placed in the query string while the POST body is an empty map. Only an
		// array reply is parsed; other text gives null.
		String topUrl = "/search/motif/toplabel?type="+type+"&orderType="+orderType+"&start="+start+"&end="+end;
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(topUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	motifList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Motif>>(){}.getType());
				}else{
					motifList =  null;
				}
			}else if(object instanceof String){
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  searchByTopLabel(type,orderType,start,end,context);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
		
	}
	
	/**
	 * 根据大盘波动查询牛模板
	 * @param type
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> searchByWave(int type,int start,int end,Context context){
		List<Motif> motifList = new ArrayList<Motif>();
		// Same pattern as searchByTopLabel, with type and the paging window in the query.
		String topUrl = "/search/motif/wave?type="+type+"&start="+start+"&end="+end;
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(topUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	motifList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Motif>>(){}.getType());
                }else{
                	motifList = null;
                }
			}else if(object instanceof String){
				
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  searchByWave(type,start,end,context);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
		
	}
	
	/**
	 * 根据牛熊状态查询牛模板
	 * @param type
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> searchByStatue(int type,int start,int end,Context context){
		List<Motif> motifList = new ArrayList<Motif>();
		// Same pattern as searchByWave on the status path.
		String topUrl = "/search/motif/status?type="+type+"&start="+start+"&end="+end;
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(topUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	motifList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Motif>>(){}.getType());
                }else{
                	motifList = null;
                }
			}else if(object instanceof String){
				
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  searchByStatue(type,start,end,context);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
		
	}

	/**
	 * 根据板块获取标签下股票的模板列表
	 * @param label
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Motif> searchByPlate(String label,int start,int end,Context context){
		List<Motif> motifList = new ArrayList<Motif>();
		// The label is concatenated into the query as it is, alongside the paging window.
		String topUrl = "/motif/label2motif?label="+label+"&start="+start+"&end="+end;
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(topUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	motifList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Motif>>(){}.getType());
                }else{
                	motifList = null;
                }
			}else if(object instanceof String){
				
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					motifList =  searchByPlate(label,start,end,context);
				}else{
					motifList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return motifList;
		
	}
	
	/**
	 * 获取板块标签列表
	 * @return
	 */
	@SuppressWarnings({ "unlikely-arg-type", "unchecked" })
	public List<Plate> getPlateList(Context context){
		List<Plate> plateList = new ArrayList<Plate>();
		// Empty-body POST; an array reply becomes Plate beans, and any other String leaves the
		// empty list rather than null.
		String plateUrl = "/search/motif/label";
		Map<String, String> params = new HashMap<String, String>();
		AppContext.isLogOperation=false;
		try {
			Object object = httpHelper.getByPost(plateUrl, params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	plateList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<Plate>>(){}.getType());
                }
			}else if(object instanceof String){
				
				if((object.toString().equals("-1"))&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					plateList = getPlateList(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		return plateList;
		
	}
	
	/**
	 * 判断推广积分
	 * @return
	 */
	public int getPromote(){
		// Clears the flag, then posts an empty map without Context. A null reply gives -1, and
		// other text is parsed, so a non-numeric reply throws.
		AppContext.isLogOperation=false;
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = (String) httpHelper.getByPost("/user/promotion",params);
		return jsonString==null?-1:Integer.parseInt(jsonString);
	}
	
	/**
	 * Returns the "Content" field of an object reply. A String reply (ClassCastException), a null
	 * reply or a missing key are caught and leave "".
	 */
	public String getDayComment(String motifId,Context context){
		Map<String, String> params = new HashMap<String, String>();
		String comment = "";
		// The motif id is sent both in the path and as a form field.
		params.put("motifId",motifId);
		try{
			JSONObject jsonObject = (JSONObject)httpHelper.getByPost("/motif/getDayComment/"+motifId,params,context);
			comment = jsonObject.getString("Content");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	public int updateDayComment(String content,String motifId,Context context){
		int isOk = -1;
		// Empty content: no request is sent and the result is -1.
		if(!StringUtils.isEmpty(content)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("content",content);
			params.put("motifId",motifId);
			String result= (String) httpHelper.getByPost("/motif/createDayComment/"+motifId,params,context);
			if(result==null){
				return isOk;
			}
			isOk = Integer.parseInt(result);
		}
		return isOk;
	}
	
	
	/**
	 * 获取模板评论列表
	 * @param motifId
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public  Map<String, Object> getMotifComments(Context context,String motifId,String start,String end){
		List<CommentEntity> commentList = new ArrayList<CommentEntity>();
		// Fetches a page of comments and attaches each commenter's avatar bitmap.
		String sortUrl = "/motif/getModifCommentList/"+motifId;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Bitmap> photoMap = new HashMap<String, Bitmap>();
		Bitmap userPhoto = null;
		params.put("start", start);
		params.put("end", end);
		params.put("motifId", motifId);
		try {
			Object object = httpHelper.getByPost(sortUrl, params,context);
			// An object reply fills the map with "comments" and "count". A bare array reply fills
			// commentList only, so the returned map stays empty while the avatars are still
			// loaded.
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				if(jsonObject != null){
					Gson gson = new Gson();
	            	commentList = gson.fromJson(jsonObject.getJSONArray("comments").toString(), 
	            			new TypeToken<ArrayList<CommentEntity>>(){}.getType());
	            	resultMap.put("comments", commentList);
					resultMap.put("count", jsonObject.getString("count"));
                }
			}else if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	commentList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<CommentEntity>>(){}.getType());
                }
			}else if(object instanceof String){
				String result = object.toString();
				if(result.equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					// After a retry the map comes from the nested call, which has already loaded
					// avatars; this outer call's commentList stays empty, so the loop below does
					// nothing.
					resultMap = getMotifComments(context,motifId,start,end);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//每次使用完后，必须把值设为0
		repeatTime=0;
		// Avatars are cached per user name for this call only. For comments by A, B, A, two
		// picture requests run and the third comment reuses A's bitmap. When getUserPicture
		// returns null, the cache holds null, so that user is requested again on the next comment.
		if(commentList!=null)
			for(CommentEntity entity : commentList){
				String userName = entity.getUserName();
				if(photoMap.get(userName)==null){
					userPhoto = getUserPicture(userName,context);
					photoMap.put(userName, userPhoto);
					entity.setUserHeadPic(userPhoto);
				}else{
					entity.setUserHeadPic(photoMap.get(userName));
				}
			}
		return resultMap;
	}
	
	//创建模板评论
	public int createMotifComment(String content,String motifId,Context context){
		int isOk = -1;
		// Empty content: no request is sent and the result is -1. Otherwise the reply is parsed
		// like updateDayComment's.
		if(!StringUtils.isEmpty(content)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("content",content);
			params.put("motifId",motifId);
			String result= (String) httpHelper.getByPost("/motif/createModifComment/"+motifId,params,context);
			if(result==null){
				return isOk;
			}
			isOk = Integer.parseInt(result);
		}
		return isOk;
	}
	
	/**
	 * Returns the share reply as text. A JSON reply fails the cast and is caught, giving "", while
	 * a null reply is returned as null.
	 */
	public String getMotifShareUrl(String motifId,String comment,Context context){
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = "";
		params.put("motifId", motifId);
		params.put("comment", comment);
		try {
			Object shareUrlJson = httpHelper.getByPost("/share/motif/" + motifId,params,context);
			jsonString = (String)shareUrlJson;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	
	/**
	 * 获取系统信息列表
	 * @param context
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unlikely-arg-type" })
	public List<SysMessage> getSysMessage(Context context){
		List<SysMessage> messageList = new ArrayList<SysMessage>();
		// No re-login retry here: any String reply gives null. An object reply is read from its
		// "comments" array, and an array reply is parsed directly.
		String sysMsgUrl = "/message/sysMsg";
		try {
			Map<String, String> params = new HashMap<String, String>();
			Object object = httpHelper.getByPost(sysMsgUrl,params,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				if(jsonObject != null){
					Gson gson = new Gson();
					messageList = gson.fromJson(jsonObject.getJSONArray("comments").toString(), 
	          			new TypeToken<ArrayList<SysMessage>>(){}.getType());
				}
			}else if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray!=null){
					Gson gson = new Gson();
	            	messageList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<SysMessage>>(){}.getType());
                }
			}else if(object instanceof String){
				messageList = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return messageList;
	}
	
	/**
	 * 获取私信列表
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unlikely-arg-type"})
	public Map<String, Object> getPersonalMessage(Context context){
		// An object reply yields "totalNum", "unReadNum" and "messageList" entries; getInt throws
		// if either count is missing, leaving the map empty.
		Map<String, Object> map = new HashMap<String, Object>();
		List<PersonalMessage> messageList = new ArrayList<PersonalMessage>();
		String messageUrl = "/message/getMessageList";
		try {
			Map<String, String> params = new HashMap<String, String>();
			Object object = httpHelper.getByPost(messageUrl,params,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				if(jsonObject != null){
					int totalNum = jsonObject.getInt("totalNum");
					int unReadNum = jsonObject.getInt("unReadNum");
					Gson gson = new Gson();
					messageList = gson.fromJson(jsonObject.getJSONArray("messageList").toString(), 
              			new TypeToken<ArrayList<PersonalMessage>>(){}.getType());
					map.put("totalNum", totalNum);
					map.put("unReadNum", unReadNum);
					map.put("messageList", messageList);
				}
			}else if(object instanceof JSONArray){
				// An array reply is parsed, but the list is never stored, so the caller gets the
				// empty map. A String reply gives null.
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray != null){
					Gson gson = new Gson();
	            	messageList = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<PersonalMessage>>(){}.getType());
                }
			}else if(object instanceof String){
				map = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * 更新系统信息已读状态
	 * @param id
	 * @return
	 */
	public int updateSysMessage(Context context,String id){
		// Empty id: no request is sent and the result is -1.
		int isOk = -1;
		if(!StringUtils.isEmpty(id)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("id",id);
			String result= (String) httpHelper.getByPost("/message/updateSysMsg",params,context);
			if(result==null){
				return isOk;
			}
			isOk = Integer.parseInt(result);
		}
		return isOk;
	}
	
	/**
	 * 检查事件图片地址是否变化，变化更新并且返回更新的url
	 * @param context
	 * @return
	 */
	public List<String> getActionImg(Context context){
		// Fetches activity image URLs and keeps the "urls" preference in step with them.
		List<String> urlList = new ArrayList<String>();
		String imgUrl = "/active/imgs";
		String flag = null;
		AppContext.isLogOperation=false;
		try {
			Map<String, String> params = new HashMap<String, String>();
			Object object = httpHelper.getByPost(imgUrl,params,context);
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				// In the object form, the comma-separated "imgs" string updates the preference,
				// but urlList stays empty, so the caller receives no URLs from this branch.
				if(jsonObject != null&&jsonObject.getBoolean("isHave")){
					flag = jsonObject.getString("imgs");
					String[] tmp = flag.split(",");
					String str = AppConfig.getAppConfig(context).get("urls");
					if(str!=null){
						for(String s : tmp){
							// The check is a substring test on the stored string. For stored
							// "ab.png", the piece "b.png" counts as present. With stored "a.png"
							// and reply "a.png,b.png", the preference becomes "a.png,b.png".
							if(!str.contains(s)){
								AppConfig.getAppConfig(context).setPreferences("urls", flag);
							}
						}
					}else{
						AppConfig.getAppConfig(context).setPreferences("urls", flag);
					}
				}
			}
			if(object instanceof String){
				flag = object.toString();
				if(flag.equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					urlList = getActionImg(context);
				}else{
					// In the String form, any reply other than a first "-1" is treated as the URL
					// list itself: it is split on commas, synced to the preference the same way,
					// and every piece is returned in order.
					String[] tmp = flag.split(",");
					String str = AppConfig.getAppConfig(context).get("urls");
					if(str!=null){
						for(String s : tmp){
							if(!str.contains(s)){
								AppConfig.getAppConfig(context).setPreferences("urls", flag);
							}
						}
					}else{
						AppConfig.getAppConfig(context).setPreferences("urls", flag);
					}
					for(String s : tmp){
						urlList.add(s);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return urlList;
	}
	
	/**
	 * 是否参与审话活动
	 * @param param
	 * @return 状态码
	 */
	public int isActive(Context context,int... param){
		String js =null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The first vararg, when given, is sent as "shenhua"; extra values are ignored, and
			// none means an empty body.
			if(param.length>0){
				params.put("shenhua",StringUtils.toString(param[0]));
			}
			Object object = httpHelper.getByPost("/active/isShenhua",params, context);
			if(object instanceof JSONObject){
				JSONObject rs = (JSONObject) object;
				js = rs.getString("status");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No status (non-object reply or failure) gives 0. The parse sits outside the try, so a
		// non-numeric status throws NumberFormatException.
		return js == null ? 0 : Integer.parseInt(js);
	}
	
	/**
	 * 获取模板评论数量，返回评论数组
	 * @param ids
	 * @param context
	 * @return
	 */
	public List<MyComment> getCommentsNum(Context context,String ids){
		List<MyComment> list = new ArrayList<MyComment>();
		try{
			Map<String, String> params = new HashMap<String, String>();
			params.put("motifIds", ids);
			// All ids go in a single "motifIds" field, so one request returns the counts for every
			// listed motif.
			Object object = httpHelper.getByPost("/motif/ccoments",params,context);
			if(object instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)object;
				if(jsonArray!=null){
					Gson gson = new Gson();
	            	list = gson.fromJson(jsonArray.toString(), 
	            			new TypeToken<ArrayList<MyComment>>(){}.getType());
                }
			}else if(object instanceof String){
				if(object.toString().equals("-1")&&repeatTime==0){
					repeatTime++;
					refreshCookie(context);
					list = getCommentsNum(context,ids);
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
