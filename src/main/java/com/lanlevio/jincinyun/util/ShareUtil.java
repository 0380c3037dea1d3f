/*
 * Opens the OnekeyShare dialog for a link. Both methods set the title, text, link and a fixed icon
 * image URL under IMG_SERVER_URL, turn off SSO authorisation, and show the dialog on the held
 * activity. toShare also adds a custom favourites button with its own click listener. The instance
 * registers itself as the share-button listener, so onClick runs when the user picks a platform
 * and records which platform was chosen.
 */
package com.lanlevio.jincinyun.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.ApplicationController;

import java.util.HashMap;
import java.util.List;

public class ShareUtil implements PlatformListFakeActivity.OnShareButtonClickListener {
	private static final String TAG = "ShareUtil";
	/**
	 * Supplies the resources for the favourites icon and hosts the share dialog.
	 */
	private Activity activity = null;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void toShare(String strSharedUrl,String strTitle,String strText,View.OnClickListener ocListener) {
		OnekeyShare oks = new OnekeyShare();
		// 设置分享事件回调（注：回调放在不能保证百分百可靠性，随时可能被挂掉或者杀掉）
		oks.setOnShareButtonClickListener(this);
		//自定义收藏按钮
		Bitmap bm =ImgUtil.getImageSrc(activity.getResources(), R.drawable.shared_attention, activity);
		// The same bitmap serves as both logo images of the custom button, and ocListener handles
		// its clicks.
		oks.setCustomerLogo(bm, bm, "我的收藏", ocListener);
		// 关闭sso授权  
		oks.disableSSOWhenAuthorize(); 
		// title标题：新浪微信不需要此参数，微信朋友圈是分享标题
		oks.setTitle(strTitle);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(strText);
		// url：仅在微信（包括好友、朋友圈、收藏）和QQ空间使用，否则可以不提供
		oks.setUrl(strSharedUrl);
		// imageUrl：推荐使用网络图片。
		oks.setImageUrl(ApplicationController.IMG_SERVER_URL+"/public/images/app/icon.png");
		// titleUrl：推荐与url同样的url
		oks.setTitleUrl(strSharedUrl);
		// 启动分享GUI
		oks.show(activity);
	}
	
	/**
	 * Same setup as toShare, without the custom favourites button.
	 */
	public void toShareOther(String strSharedUrl,String strTitle,String strText) {
		OnekeyShare oks = new OnekeyShare();
		// 设置分享事件回调（注：回调放在不能保证百分百可靠性，随时可能被挂掉或者杀掉）
		oks.setOnShareButtonClickListener(this);
		// 关闭sso授权  
		oks.disableSSOWhenAuthorize(); 
		// title标题：新浪微信不需要此参数，微信朋友圈是分享标题
		oks.setTitle(strTitle);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(strText);
		// url：仅在微信（包括好友、朋友圈、收藏）和QQ空间使用，否则可以不提供
		oks.setUrl(strSharedUrl);
		// imageUrl：推荐使用网络图片。
		oks.setImageUrl(ApplicationController.IMG_SERVER_URL+"/public/images/app/icon.png");
		// titleUrl：推荐与url同样的url
		oks.setTitleUrl(strSharedUrl);
		// 启动分享GUI
		oks.show(activity);
	}

	/**
	 * Reads only the first selected platform, so an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void onClick(View v, List<Object> checkPlatforms) {
		// 取第一个选中的平台
		Object checkPlatform = checkPlatforms.get(0);
	
		//记录分享平台：微信好友、微信朋友圈、QQ
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("type", "Position");
		// Wechat, WechatMoments and QQ get a platform label. Any other platform leaves the map
		// holding only "type".
		if(checkPlatform  instanceof Wechat) {
			map.put("platform", "微信好友");
		}else if(checkPlatform  instanceof WechatMoments) {
			map.put("platform", "微信朋友圈");
		}else if(checkPlatform  instanceof QQ) {
			map.put("platform", "QQ");
		}
	}

}
