package cn.sharesdk.onekeyshare;

import android.content.Context;

import com.jalderen.app.api.ApiClient;
import com.jalderen.app.context.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A plain stand-in for the outside ShareSDK sharing service (its one-key share sheet).
 * It keeps what it is given; show() takes the share as done and records it through
 * ApiClient.updateShareRecord on a worker thread. The last one shown is kept in lastShown.
 */
public class OnekeyShare {

	public static volatile OnekeyShare lastShown;

	public boolean disableSSO;
	public String title, titleUrl, text, imagePath, url, comment, site, siteUrl, motifId;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setMotifId(String motifId) {
		this.motifId = motifId;
	}

	/**
	 * 分享即视为成功，记录分享
	 */
	public void show(final Context context) {
		lastShown = this;
		final String userName = AppConfig.getAppConfig(context).get("userName");
		final String shareDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new Thread() {
			public void run() {
				try {
					new ApiClient().updateShareRecord(userName, shareDate, "1", motifId, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
