/*
 * Reads an update description from an XML stream into one Update holding a version code, version
 * name, download URL and log text. parse walks the pull-parser events to the end of the document,
 * starts a record at an element named android and fills fields from the child elements that follow
 * it.
 */
package com.jalderen.app.entity;

import android.util.Xml;

import com.jalderen.app.common.StringUtils;
import com.jalderen.app.context.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Update {
	
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	public static final String UTF8 = "UTF-8";
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
	

	/**
	 * 解析xml获得更新数据
	 *  (同步)
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static Update parse(InputStream inputStream) throws IOException, AppException {
		// Stays null unless an android element is met, so a document without one makes parse
		// return null.
		Update update = null;
		//实例化
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			//开始解析
			xmlParser.setInput(inputStream, UTF8);
			//事件类型
			int evtType=xmlParser.getEventType();
			//一直循环，直到文档结束
			while(evtType!=XmlPullParser.END_DOCUMENT){
				//标签名称
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						// Tag names compare case-insensitively; a second android element starts a
						// new record and drops the earlier values.
						if(tag.equalsIgnoreCase("android")){
							update = new Update();
						}
						else if(update != null){
							if(tag.equalsIgnoreCase("versionCode")){
								// nextText reads the element's text and moves past its end tag; 0
								// is passed to StringUtils.toInt as the fallback.
								update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
							}
							else if(tag.equalsIgnoreCase("versionName")){
								update.setVersionName(xmlParser.nextText());
							}
							else if(tag.equalsIgnoreCase("downloadUrl")){
								update.setDownloadUrl(xmlParser.nextText());
							}
							else if(tag.equalsIgnoreCase("updateLog")){
								update.setUpdateLog(xmlParser.nextText());
							}
						}
						break;
				}
				//进入下一个元素并触发相应事件，继续处理其它元素直到文件尾为止
				evtType=xmlParser.next();
			}
			
		} catch (XmlPullParserException e) {
			// Parser errors become an AppException; IOExceptions pass out unchanged.
			throw AppException.xml(e);
			
		} finally{
			// The caller's stream is closed on every exit, including failures.
			inputStream.close();
		}
		
		return update;
		
	}
}
