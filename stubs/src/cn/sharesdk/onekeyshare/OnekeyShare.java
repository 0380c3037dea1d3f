// Stand-in for the share SDK's one-key share: a plain dialog with the text and link and the platforms; nothing is sent anywhere.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
	private PlatformListFakeActivity.OnShareButtonClickListener shareListener = null;
	private String customerLabel = null;
	private View.OnClickListener customerListener = null;
	private String title = "";
	private String text = "";
	private String url = "";
	private String imageUrl = "";
	private String titleUrl = "";

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		this.shareListener = listener;
	}

	/** 自定义按钮：此处只列出其文字，图标不显示 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		this.customerLabel = label;
		this.customerListener = ocListener;
	}

	/** 没有授权过程，无需处理 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void show(Context context) {
		List<String> items = new ArrayList<String>();
		items.add("微信好友");
		items.add("微信朋友圈");
		items.add("QQ");
		if (customerLabel != null) {
			items.add(customerLabel);
		}
		// 分享内容：文字和链接
		TextView content = new TextView(context);
		content.setText(text + "\n" + url);
		new AlertDialog.Builder(context).setTitle(title).setView(content)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						View v = ((AlertDialog) dialog).getListView();
						if (which == 3) {
							if (customerListener != null) {
								customerListener.onClick(v);
							}
							return;
						}
						List<Object> checkPlatforms = new ArrayList<Object>();
						checkPlatforms.add(which == 0 ? new Wechat() : which == 1 ? new WechatMoments() : new QQ());
						if (shareListener != null) {
							shareListener.onClick(v, checkPlatforms);
						}
					}
				}).show();
	}
}
