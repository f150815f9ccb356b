/*
 * Shows one contact's details and offers actions on them. onCreate goes fullscreen, inflates the
 * layout and hides the navigation bar. It then takes the contact as a serialized map from the
 * intent, or, when there is none, loads it by user guid through the contact action. After that it
 * wires the click listeners and fills the views in initData, which shows a toast and finishes when
 * the map is empty or missing. onClick matches the clicked view against each field: back finishes,
 * the OA mail area opens the mail editor, the call rows dial the shown numbers, and the mail row
 * hands the address to a system chooser.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.io.Service;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MOAContactsDetailActivity extends MOABaseActivity implements View.OnClickListener
{
	@InjectView(R.id.moa_contact_detail_header_backbtn)
	ImageButton backBtn;
	@InjectView(R.id.moa_contact_detail_header_headImageView)
	RoundedImageView headIv;
	@InjectView(R.id.moa_contact_detail_header_name)
	TextView nameTv;
	@InjectView(R.id.moa_contact_detail_header_collection)
	LinearLayout collectionView;
	@InjectView(R.id.moa_contact_detail_header_micro_message)
	LinearLayout microMessageView;
	@InjectView(R.id.moa_contact_detail_header_oa_mail)
	LinearLayout oaMailView;
	@InjectView(R.id.moa_contact_detail_deptname)
	TextView deptTv;
	@InjectView(R.id.moa_contact_detail_title)
	TextView titleTv;
	@InjectView(R.id.moa_contact_detail_sex)
	TextView sexTv;
	@InjectView(R.id.moa_contact_detail_moible)
	TextView mobileTv;
	@InjectView(R.id.moa_contact_detail_office_shortNo)
	TextView officeShortNoTv;
	@InjectView(R.id.moa_contact_detail_home_phone)
	TextView homePhoneTv;
	@InjectView(R.id.moa_contact_detail_mail)
	TextView mailTv;
	@InjectView(R.id.moa_contact_detail_moible_call)
	RelativeLayout mobileCallBtn;
	@InjectView(R.id.moa_contact_detail_work_call)
	RelativeLayout officeCallBtn;
	@InjectView(R.id.moa_contact_detail_homephone_call)
	RelativeLayout homePhoneCallBtn;
	@InjectView(R.id.moa_contact_detail_mail_call)
	RelativeLayout mailBtn;// 发送邮箱

	ImageLoader imageLoader;

	/**
	 * This map is keyed by field names such as "UserGuid", "DisplayName" and "Email". onClick
	 * reads it again, so it must stay set after initData.
	 */
	HashMap<String, Object> userMap;
	MOAContactAction contactAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature and fullscreen flags are applied before super.onCreate and setLayout,
		// because Android accepts a window feature only before content is added.
		imageLoader = ImageLoader.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_contact_detail);
		getNbBar().hide();
		contactAction = new MOAContactAction(this);

		// A map passed in the intent takes precedence, and the guid lookup runs only without one.
		// If the lookup also yields null or an empty map, initData closes the activity.
		userMap = (HashMap<String, Object>)getIntent().getSerializableExtra("userMap");
		if (userMap == null)
		{
			String userGuid = getIntent().getStringExtra("userguid");
			userMap = contactAction.getUserDetailByGuid(userGuid);
		}

		backBtn.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		microMessageView.setOnClickListener(this);
		// When the flag is zero the chat area is hidden up front, and onClick checks the same flag
		// again before acting.
		if (MOABaseInfo.isWxxEnable() == 0)
		{
			microMessageView.setVisibility(View.GONE);
		}
		oaMailView.setOnClickListener(this);
		mobileCallBtn.setOnClickListener(this);
		officeCallBtn.setOnClickListener(this);
		homePhoneCallBtn.setOnClickListener(this);
		mailBtn.setOnClickListener(this);
		// The collection area gets a listener above but is hidden here, so its toast fires only if
		// something makes the area visible again.
		collectionView.setVisibility(View.GONE);
		initData();
	}

	void initData()
	{
		// Every key read below must be present with a non-null value, since calling toString on a
		// missing entry throws a NullPointerException.
		if (userMap != null && !userMap.isEmpty())
		{
			String url = MOACommonAction.getRealPhotoUrl(userMap.get("UserGuid").toString());
			imageLoader.displayImage(url, headIv, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg, R.drawable.img_man_head_bg, false, true));
			nameTv.setText(userMap.get("DisplayName").toString());
			deptTv.setText(contactAction.getOuNameByOuGuid(userMap.get("OUGuid").toString()));
			titleTv.setText(userMap.get("Title").toString());
			sexTv.setText(userMap.get("Sex").toString());
			// The three phone values pass through StringHelp.getNumberOnly before display, and the
			// call rows later dial exactly this displayed text.
			mobileTv.setText(StringHelp.getNumberOnly(userMap.get("Mobile").toString()));
			officeShortNoTv.setText(StringHelp.getNumberOnly(userMap.get("TelephoneOffice").toString()));
			homePhoneTv.setText(StringHelp.getNumberOnly(userMap.get("TelephoneHome").toString()));
			mailTv.setText(userMap.get("Email").toString());
		}
		else
		{
			// finish only schedules the activity to close. Control still returns to onCreate,
			// which has no steps left after initData.
			EpointToast.showShort(getActivity(), "信息获取失败,请同步数据");
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the injected fields, and a view that matches none
		// falls through with no effect.
		if (v == backBtn)
		{
			finish();
		}
		else
		{
			if (v == collectionView)
			{
				ToastUtil.toastShort(this, "收藏");
			}
			else
			{
				if (v == oaMailView)
				{
					// The mail editor receives a detail model prefilled with this contact's
					// display name and guid, plus the "写邮件" title.
					MOAEmailDetailModel detailInfo = new MOAEmailDetailModel();
					detailInfo.FROMDISPNAME = userMap.get("DisplayName").toString();
					detailInfo.FromUserGuid = userMap.get("UserGuid").toString();
					Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
					intent.putExtra("viewtitle", "写邮件");
					intent.putExtra("detailInfo", detailInfo);
					startActivity(intent);
				}
				else
				{
					if (v == mobileCallBtn)
					{
						callPhoneNo(mobileTv.getText().toString());
					}
					else
					{
						if (v == officeCallBtn)
						{
							callPhoneNo(officeShortNoTv.getText().toString());
						}
						else
						{
							if (v == homePhoneCallBtn)
							{
								callPhoneNo(homePhoneTv.getText().toString());
							}
							else
							{
								if (v == mailBtn)
								{
									sendSysEmail(userMap.get("Email").toString());
								}
								else
								{
									if (v == microMessageView)
									{
										// A flag above zero still refuses a chat with yourself,
										// detected by comparing the logged-in user's guid with the
										// contact's. A flag of zero or below shows the not-open
										// toast.
										if (MOABaseInfo.isWxxEnable() > 0)
										{
											if (MOABaseInfo.getUserGuid().equals(userMap.get("UserGuid").toString()))
											{
												EpointToast.showShort(getActivity(), "您无法与自己聊天");
											}
											else
											{
												if (MOABaseInfo.isWxxEnable() != 1 && MOABaseInfo.isWxxEnable() == 2)
												{
												}
											}

										}
										else
										{
											EpointToast.showShort(getActivity(), "功能未开放");
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 拨打电话号码
	 * 
	 * @param strNo 电话号码
	 */
	private void callPhoneNo(String strNo)
	{
		// A null or empty number is ignored, so tapping the row for a contact without that number
		// does nothing.
		if (strNo != null && !"".equals(strNo))
		{
			Service.Call(this, strNo);
		}

	}

	/**
	 * 发送邮件
	 * 
	 * @param strMail 收件人邮箱
	 */
	private void sendSysEmail(String strMail)
	{
		if (strMail != null && !"".equals(strMail))
		{
			// The recipient goes in EXTRA_EMAIL as a one-element array. No subject or body is set,
			// and the chooser lets the user pick the sending app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String[] emailReceiver = { strMail };

			intent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);

			startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
		}
	}
}
