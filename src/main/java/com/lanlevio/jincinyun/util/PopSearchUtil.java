/*
 * Shows a region-picker popup below an anchor view, reached through one shared instance. The first
 * showSelectPop inflates the layout and sizes it to the screen width and the height under the
 * header. It then adds one clickable chip per province to the FlowLayout and wires the fixed
 * options. Each choice sends its label to the handler registered with setHandleSetTextBtnClick and
 * dismisses the popup. Every dismissal resets the anchor arrow image. The popup is rebuilt only
 * after the back key clears it.
 */
package com.lanlevio.jincinyun.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.widget.FlowLayout;

public class PopSearchUtil{
	// 自定义弹出窗口
	public static PopSearchUtil popUtil=null;
	ImageView imgView;
	private FlowLayout mFlowLayout;
	private HandleSetTextBtnClick handlerSetText=null;
	/**
	 * Each label becomes one chip, in this order, and its text is what the handler receives.
	 */
	private String[] proData={"湖南","吉林","上海","湖北","江西",
			"北京","天津","河北","山西","内蒙古",
			"辽宁","黑龙江","江苏","浙江","安徽",
			"福建","山东","河南","广东","广西",
			"海南","重庆","四川","贵州","云南",
			"西藏","陕西","甘肃","青海","宁夏",
			"新疆"};
	/**
	 * Reused across shows. It is null before the first show and after a back-key dismissal, and
	 * null means the next show rebuilds the whole view.
	 */
	PopupWindow dialog=null;
	View mViewPopup=null;
	Activity mActivity=null;
	TextView txtOurSchool;
	TextView txtOurPro;
	TextView txtAllCountry;
	TextView txtBJ;
	TextView txtSH;
	TextView txtGD;
	public interface HandleSetTextBtnClick {
		public void excute(String strRet);
	}

	public static PopSearchUtil getInstance() {
		if(popUtil==null) {
			popUtil=new PopSearchUtil();
		}
		return popUtil;
	}

	public void showSelectPop(Activity activity,View view,ImageView img) {
		imgView=img;
		mActivity=activity;
		// imgView and mActivity are replaced on every call. The dismiss listener reads imgView, so
		// it resets whichever image the latest call passed in.
		if(dialog==null) {
			mViewPopup=LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.pop_select_pro,null);
			int widthPx=DensityUtil.getScreenWidthPx(mActivity);
			int heightPx=DensityUtil.getScreenHeightPx(mActivity);
			double width=(widthPx)*1.0;
			// Height is the screen height minus 50dp and the status bar. For example, if dip2px
			// gives 150 and the status bar is 72 on a 1920-pixel screen, the result is 1920 - 150
			// - 72 = 1698.
			double height=(heightPx)*1.0-DensityUtil.dip2px(activity, 50.0F)-getStatusBarHeight(activity);
			dialog = new PopupWindow(mViewPopup, (int)width,(int) height,true);
			dialog.setBackgroundDrawable(new BitmapDrawable());
			mViewPopup.setFocusable(true);
			mViewPopup.setFocusableInTouchMode(true);
			dialog.setFocusable(true);
			// The back key dismisses the popup and also clears dialog, forcing a rebuild on the
			// next show. Option clicks only dismiss, so the built popup is kept.
			mViewPopup.setOnKeyListener(new View.OnKeyListener() {  
				@Override  
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret=false;
					if(keyCode==KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						dialog=null;
						ret=true;  
					}
					return ret;
				}
			});

			// Runs on every dismissal path: back key, option click or chip click.
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					imgView.setImageResource(R.drawable.img_header_flag_down);
				}
			});
			mFlowLayout = (FlowLayout) mViewPopup.findViewById(R.id.flow_layout);
			for (int i = 0; i < proData.length; i++) {
				String value = proData[i];
				this.addTextView(value);
			}
			txtOurSchool=(TextView) mViewPopup.findViewById(R.id.txtOurSchool);
			txtOurPro=(TextView) mViewPopup.findViewById(R.id.txtOurPro);
			txtAllCountry=(TextView) mViewPopup.findViewById(R.id.txtAllCountry);
			txtBJ=(TextView) mViewPopup.findViewById(R.id.txtBJ);
			txtSH=(TextView) mViewPopup.findViewById(R.id.txtSH);
			txtGD=(TextView) mViewPopup.findViewById(R.id.txtGD);
			txtOurSchool.setOnClickListener(viewOnClickListener);
			txtOurPro.setOnClickListener(viewOnClickListener);
			txtAllCountry.setOnClickListener(viewOnClickListener);
			txtBJ.setOnClickListener(viewOnClickListener);
			txtSH.setOnClickListener(viewOnClickListener);
			txtGD.setOnClickListener(viewOnClickListener);
		}
		dialog.showAsDropDown(view);
	}

	/**
	 * Maps each fixed option id to its label. The popup is dismissed even when no handler is
	 * registered.
	 */
	View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txtOurSchool:
				if(handlerSetText!=null) {
					handlerSetText.excute("本校");
				}
				dialog.dismiss();
				break;
			case R.id.txtOurPro:
				if(handlerSetText!=null) {
					handlerSetText.excute("本省");
				}
				dialog.dismiss();
				break;
			case R.id.txtAllCountry:
				if(handlerSetText!=null) {
					handlerSetText.excute("全国");
				}
				dialog.dismiss();
				break;
			case R.id.txtBJ:
				if(handlerSetText!=null) {
					handlerSetText.excute("北京");
				}
				dialog.dismiss();
				break;
			case R.id.txtSH:
				if(handlerSetText!=null) {
					handlerSetText.excute("上海");
				}
				dialog.dismiss();
				break;
			case R.id.txtGD:
				if(handlerSetText!=null) {
					handlerSetText.excute("广东");
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses mActivity and mFlowLayout, so it is valid only once showSelectPop has set them. Each
	 * chip sends its own label.
	 */
	public void addTextView(final String tvName) {
		TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.flowtext,mFlowLayout, false);
		tv.setText(tvName);
		mFlowLayout.addView(tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(handlerSetText!=null) {
					handlerSetText.excute(tvName);
				}
				dialog.dismiss();
			}
		});
	}

	public void setHandleSetTextBtnClick(HandleSetTextBtnClick handler){
		handlerSetText=handler;
	}

	/**  
	 * 获得状态栏的高度  
	 * @param context  
	 * @return  
	 */  
	public static int getStatusBarHeight(Context context) {    
		// Reads the internal status_bar_height resource id by reflection. Any failure returns 0,
		// and the popup height then subtracts only the 50dp.
		int statusHeight = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;   
	}  
}
