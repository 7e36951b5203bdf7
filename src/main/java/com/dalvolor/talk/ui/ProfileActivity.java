/*
 * Lets the user create, view or edit their own profile on one screen, with the mode taken from the
 * launching intent's "action" extra. initData reads that mode and the current user, then initUI
 * binds the views and fills them either from the stored user or with signup defaults. For an
 * existing user it also fetches fresh profile data from the server. A photo comes from the camera,
 * the gallery or a default image and is recorded in m_strImageFileName. onSave checks the form,
 * uploads a new photo if there is one, then doSave sends either an update for an existing user or
 * a signup for a new one.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.AdInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.data.VideoChatChargeInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.AgeSelectDialog;
import com.dalvolor.talk.ui.dialog.SelectPhotoDialog;
import com.dalvolor.talk.ui.dialog.TokenSelectDialog;
import com.dalvolor.talk.ui.widget.CircleImageView;
import com.dalvolor.talk.util.GpsInfo;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.xmpp.XmppEndPointService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Single-screen activity whose behaviour depends on m_nAction, which is set in initData before any
 * view is bound.
 */
public class ProfileActivity extends Activity {
	/**
	 * Values for the "action" intent extra; a missing extra or missing intent falls back to
	 * ACTION_CREATE_PROFILE.
	 */
	public static final int ACTION_CREATE_PROFILE = 0;
	public static final int ACTION_SHOW_PROFILE = 1;
	public static final int ACTION_CHANGE_NICKNAME = 2;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SELECT_FROM_GALLERY = 1;
	private static final int TAKE_PICTURE_CAMERA = 2;

	private MilktalkApplication m_app;

	private UserInfo m_userInfo;
	/**
	 * Screen mode, one of the ACTION_ constants; it controls the title, referrer field, back
	 * arrow, back-key handling and whether the sex buttons are clickable.
	 */
	private int m_nAction;
	/**
	 * Set on the first signup attempt and cleared only when signup fails, so repeated Save taps
	 * cannot send a second signup while one is in flight.
	 */
	private boolean isSaveClicked = false;
	/**
	 * Photo state read by onSave: "" means no new photo, "empty" means the default image was
	 * picked, and any other value is a local file path to upload.
	 */
	private String m_strImageFileName = "";

	private LinearLayout m_llPointCash;
	private LinearLayout m_llSexSelect;
	private LinearLayout m_llProfileAgree;
	private LinearLayout ly_cash;
	private LinearLayout ly_jewel;
	private LinearLayout ly_age_select;
	private LinearLayout ly_token_select;
	private LinearLayout m_llVideoChatCharge;
	private LinearLayout m_lyVideoConnect;
	private LinearLayout m_lyVoiceConnect;
	private LinearLayout m_lyComment;
	private Button m_btnFemail;
	private Button m_btnMail;
	private Button m_chkNotifySound;
	private Button m_chkNotifyVibrate;
	private Button m_btnVideo;
	private Button m_btnVoice;

	private CheckBox m_chkAgreement1;
	private CheckBox m_chkAgreement2;
	private CheckBox m_chkAgreement3;

	private TextView m_tvAbroad;
	private TextView m_tvCounty;
	private TextView m_tvSound;
	private TextView m_tvVibrate;
	private TextView m_txtPoints;
	private TextView m_txtCash;
	private TextView m_txtJewel;
	private TextView m_txtNickName;
	private TextView tv_age_select;
	private TextView tv_token_select;
	private TextView tv_title;
	private TextView tv_agreement1;
	private TextView tv_agreement2;
	private TextView tv_agreement3;

	private LinearLayout llReferrer;
	private EditText etReferrer;
	private View vwDivideLineReferer;


	private View divide_point_cash;
	private View divide_point_jewel;
	private RadioButton m_rbAbroad;
	private RadioButton m_rbCountry;

	private Spinner m_spVideoChatCharge;

	private CircleImageView m_ivProfile;

	/**
	 * Nickname and sex as loaded in initData, compared against the form by isSexNicknameUpdated.
	 */
	private String m_strOriginalNickName;
	private int m_nOriginalSex;
	/**
	 * Set from the profile-info response; when positive, its value is formatted into a message
	 * string.
	 */
	private int m_nProfileUpdateCharge;

	private ImageView iv_back;

	/**
	 * Preferences file that holds "USER_ADID", which is sent with signup and with the referrer
	 * join request.
	 */
	private SharedPreferences prefs;

	/**
	 * initData must run before initUI, because initUI reads m_nAction and m_userInfo straight
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		prefs = getSharedPreferences("Milk_Prefs", Context.MODE_PRIVATE);

		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		initData();
		initUI();
	}

	/**
	 * In create mode Back does nothing, so signup cannot be skipped. In change-nickname mode Back
	 * opens the home screen instead of returning to the previous screen. Any other mode uses the
	 * normal back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (m_nAction == ACTION_CREATE_PROFILE) {
			return;
		} else if (m_nAction == ACTION_CHANGE_NICKNAME){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Initialize UI
	 */
	private void initUI() {
		/* iv_back */
		tv_title = (TextView)findViewById(R.id.title);
		// Back arrow closes the screen without saving; it is hidden in create mode.
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* LinearLayout */
		ly_cash = (LinearLayout)findViewById(R.id.ly_cash);
		divide_point_cash = (View)findViewById(R.id.divide_point_cash);

		ly_jewel = (LinearLayout)findViewById(R.id.ly_jewel);
		divide_point_jewel = (View)findViewById(R.id.divide_point_jewel);

		m_llPointCash = (LinearLayout) findViewById(R.id.ll_point_cash);

		/* Points & Cash & Jewel */
		m_txtPoints = (TextView) findViewById(R.id.txt_points);
		m_txtCash = (TextView) findViewById(R.id.txt_cash);
		m_txtJewel = (TextView) findViewById(R.id.txt_jewels);

		/* Age */
		ly_age_select = (LinearLayout)findViewById(R.id.ly_age_select);
		// Age and motto are chosen only through dialogs that write into these text views, which
		// onSave later checks for emptiness.
		ly_age_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgePopup();
			}
		});
		tv_age_select = (TextView)findViewById(R.id.tv_age_select);

		/* Token */
		ly_token_select = (LinearLayout)findViewById(R.id.ly_token_select);
		ly_token_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTokenPopup();
			}
		});
		tv_token_select = (TextView)findViewById(R.id.tv_token_select);

		m_txtNickName = (TextView) findViewById(R.id.nickname);

		m_chkNotifySound = (Button) findViewById(R.id.memos);
		m_chkNotifyVibrate = (Button) findViewById(R.id.memov);

		m_spVideoChatCharge = (Spinner) findViewById(R.id.sp_videochat_charge);

		m_llProfileAgree = (LinearLayout)findViewById(R.id.profile_agree);

		m_chkAgreement1 = (CheckBox) findViewById(R.id.agreement1);
		m_chkAgreement2 = (CheckBox) findViewById(R.id.agreement2);
		m_chkAgreement3 = (CheckBox) findViewById(R.id.agreement3);

		tv_agreement1 = (TextView)findViewById(R.id.tv_agreement1);
		tv_agreement2 = (TextView)findViewById(R.id.tv_agreement2);
		tv_agreement3 = (TextView)findViewById(R.id.tv_agreement3);

		m_ivProfile = (CircleImageView) findViewById(R.id.niv_user);

		m_tvCounty = (TextView)findViewById(R.id.tv_country);
		m_rbCountry = (RadioButton)findViewById(R.id.iv_country);
		m_tvAbroad = (TextView)findViewById(R.id.tv_abroad);
		m_rbAbroad = (RadioButton)findViewById(R.id.iv_abroad);

		m_tvSound = (TextView)findViewById(R.id.tv_sound);
		m_tvVibrate = (TextView)findViewById(R.id.tv_vibrate);

		m_lyVideoConnect = (LinearLayout)findViewById(R.id.ly_video_connect);
		m_lyVoiceConnect = (LinearLayout)findViewById(R.id.ly_voice_connect);
		m_lyComment = (LinearLayout)findViewById(R.id.ly_comment);

		Button w_btnTakeCamera = (Button) findViewById(R.id.btn_take_photo);
		w_btnTakeCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoSelect();
			}
		});

		Button w_btnTakeGallary = (Button) findViewById(R.id.btn_gallary_photo);
		w_btnTakeGallary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onGalleryButtonClicked();
			}
		});

		m_llSexSelect = (LinearLayout) findViewById(R.id.sex);

		// Female and male act as a two-way toggle: each click selects one, deselects the other and
		// swaps the background. onSave and doSave read the sex from these selected states.
		m_btnFemail = (Button) findViewById(R.id.btn_female);
		m_btnFemail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_woman);
				m_btnFemail.setSelected(true);
				m_btnMail.setSelected(false);
			}
		});

		m_btnMail = (Button) findViewById(R.id.btn_man);
		m_btnMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_man);
				m_btnFemail.setSelected(false);
				m_btnMail.setSelected(true);
			}
		});

		LinearLayout lly_nickname = (LinearLayout) findViewById(R.id.lly_nickname);
		lly_nickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only tells the user that nickname changes are limited when UserStatus is 1.
				// doSave enforces the actual block.
				if (m_userInfo.UserStatus == 1) {
					Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button w_btnCountry = (Button) findViewById(R.id.btn_country);
		w_btnCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Country and abroad behave like a radio pair; clicking the one already checked
				// changes nothing. doSave maps abroad to 2 and country to 1.
				boolean isChecked = m_rbCountry.isChecked();
				if (!isChecked) {
					m_rbCountry.setChecked(true);
					m_tvCounty.setSelected(true);
					m_rbAbroad.setChecked(false);
					m_tvAbroad.setSelected(false);
				}
			}
		});

		Button w_btnAbroad = (Button) findViewById(R.id.btn_abroad);
		w_btnAbroad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = m_rbAbroad.isChecked();
				if (!isChecked) {
					m_rbCountry.setChecked(false);
					m_tvCounty.setSelected(false);
					m_rbAbroad.setChecked(true);
					m_tvAbroad.setSelected(true);
				}
			}
		});

		Button w_btnSound = (Button) findViewById(R.id.btn_sound);
		w_btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onSoundBtnSelect();
			}
		});

		Button w_btnVibrate = (Button) findViewById(R.id.btn_vibrate);
		w_btnVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onVibrateBtnSelect();
			}
		});

		m_btnVideo = (Button) findViewById(R.id.btn_mempo);
		m_btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isSelected = m_btnVideo.isSelected();

				// Flips the selected state of the video button; doSave and signup read it as the
				// direct-video notification flag.
				m_btnVideo.setSelected(!m_btnVideo.isSelected());
			}
		});

		m_btnVoice = (Button) findViewById(R.id.btn_voice);
		m_btnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isSelected = m_btnVoice.isSelected();

				// Same toggle for voice; it feeds NotifyDVoice and the signup voice flag.
				m_btnVoice.setSelected(!m_btnVoice.isSelected());
			}
		});
		m_llVideoChatCharge = (LinearLayout) findViewById(R.id.ll_videochat_charge);

		m_llProfileAgree.setVisibility(m_userInfo.isValid() ? View.GONE : View.GONE);

		ImageView w_imgvwClose = (ImageView) findViewById(R.id.close);
		w_imgvwClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		Button w_btnSave = (Button) findViewById(R.id.save);
		w_btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onSave();
			}
		});

		// Index 0 of the spinner holds a placeholder entry, so every charge index from
		// VideoChatChargeInfo is shifted by one when it is selected further down.
		ArrayList<String> w_lstCharges = VideoChatChargeInfo.getChargeArray();
		w_lstCharges.add(0, "선택");

		ArrayAdapter<String> w_adapterCharges = new ArrayAdapter<String>(this, R.layout.item_profile_spinner, w_lstCharges);
		w_adapterCharges.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_spVideoChatCharge.setAdapter(w_adapterCharges);

		llReferrer = (LinearLayout)findViewById(R.id.llReferrer);
		etReferrer = (EditText)findViewById(R.id.referrer);
		vwDivideLineReferer = (View)findViewById(R.id.divide_line_referer);

		// Create mode allows choosing sex, shows the referrer field and hides the back arrow. Show
		// mode locks sex and shows the connect and comment sections.
		if (m_nAction == ACTION_CREATE_PROFILE) {
			m_btnFemail.setClickable(true);
			m_btnMail.setClickable(true);
			tv_title.setText("회원가입");
			llReferrer.setVisibility(View.VISIBLE);
			vwDivideLineReferer.setVisibility(View.VISIBLE);
			iv_back.setVisibility(View.GONE);
		}
		if (m_nAction == ACTION_SHOW_PROFILE) {
			m_btnFemail.setClickable(false);
			m_btnMail.setClickable(false);
			tv_title.setText("프로필");
			llReferrer.setVisibility(View.GONE);
			vwDivideLineReferer.setVisibility(View.GONE);
			iv_back.setVisibility(View.VISIBLE);
			m_lyVideoConnect.setVisibility(View.VISIBLE);
			m_lyVoiceConnect.setVisibility(View.VISIBLE);
			m_lyComment.setVisibility(View.VISIBLE);
		}

		// Each agreement label opens UseRuleActivity with a "type" extra of 1, 2 or 3 for the
		// matching text.
		tv_agreement1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		tv_agreement2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		tv_agreement3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});

		// Setting profile interface
		if(m_userInfo.isValid()) {
			// A valid user gets the points and cash panel and a form filled from the stored
			// profile.
			m_llPointCash.setVisibility(View.VISIBLE);

			/* Setting UI */
			if (m_userInfo.Sex == 0) {
				ly_cash.setVisibility(View.GONE);
				divide_point_cash.setVisibility(View.GONE);

				ly_jewel.setVisibility(View.GONE);
				divide_point_jewel.setVisibility(View.GONE);

			} else {
				ly_cash.setVisibility(View.VISIBLE);
				divide_point_cash.setVisibility(View.VISIBLE);

				ly_jewel.setVisibility(View.GONE);
				divide_point_jewel.setVisibility(View.GONE);
			}

			// "%,d" adds grouping separators for the default locale, so 12345 is shown as
			// "12,345". Jewels are shown without grouping.
			m_txtPoints.setText(String.format("%,d", m_userInfo.Points));
			m_txtCash.setText(String.format("%,d", m_userInfo.Cash));
			m_txtJewel.setText(String.format("%d", m_userInfo.Jewel));

			m_txtNickName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_userInfo.UserStatus == 1) {
						Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// On any touch, if the nickname field still holds the saved nickname and changes are
			// allowed, it is cleared so the hint about the point cost shows. Returning false lets
			// the view handle the touch as normal.
			m_txtNickName.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (m_userInfo.UserStatus != 1) {
						if (m_txtNickName.getText().toString().equals(m_userInfo.NickName)) {
							m_txtNickName.setText("");
							m_txtNickName.setHint(getResources().getString(R.string.msg_point_reduce_when_nickname_change));
						}
					}
					return false;
				}
			});

			m_llSexSelect.setBackgroundResource(m_userInfo.Sex == 0? R.drawable.bg_sex_select_man : R.drawable.bg_sex_select_woman);
			m_btnMail.setSelected(m_userInfo.Sex == 0);
			m_btnFemail.setSelected(m_userInfo.Sex == 1);
			tv_age_select.setText(m_userInfo.Age+"");
			tv_token_select.setText(m_userInfo.Motto);
			// The +1 skips the placeholder at index 0: a charge at list index 2 selects spinner
			// row 3.
			m_spVideoChatCharge.setSelection(VideoChatChargeInfo.getChargePointIndex(m_userInfo.VideoChatCharge) + 1);
			m_txtNickName.setText(m_userInfo.NickName);
			m_chkNotifySound.setSelected(m_userInfo.NotifySound);
			m_tvSound.setSelected(m_userInfo.NotifySound);
			m_chkNotifyVibrate.setSelected(m_userInfo.NotifyVibrate);
			m_tvVibrate.setSelected(m_userInfo.NotifyVibrate);

			m_btnVideo.setSelected(m_userInfo.NotifyDVideo);
			m_btnVoice.setSelected(m_userInfo.NotifyDVoice);

			llReferrer.setVisibility(View.GONE);

			// Country 1 checks the country button; every other value, 2 included, checks abroad.
			m_rbCountry.setChecked(m_userInfo.Country == 1);
			m_tvCounty.setSelected(m_userInfo.Country == 1);
			m_rbAbroad.setChecked(m_userInfo.Country != 1);
			m_tvAbroad.setSelected(m_userInfo.Country != 1);

			// ProfileCheckStatus 0 shows the under-review image, 2 shows the default picture for
			// the user's sex, and any other value loads PhotoURL.
			if (m_userInfo.ProfileCheckStatus == 0) { // checking
				Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
			} else if (m_userInfo.ProfileCheckStatus == 2) { // default picture
				Glide.with(this).load(m_userInfo.Sex == 0? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w).into(m_ivProfile);
			} else {
				Glide.with(this).load(m_userInfo.PhotoURL).into(m_ivProfile);
			}

		} else {
			// New users start with no sex chosen, an empty nickname, all four notification toggles
			// on, agreements unchecked and the charge row hidden.
			m_llPointCash.setVisibility(View.GONE);

			m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_default);

			m_btnMail.setSelected(false);
			m_btnFemail.setSelected(false);

			m_txtNickName.setText("");
			m_chkNotifySound.setSelected(true);
			m_tvSound.setSelected(true);
			m_chkNotifyVibrate.setSelected(true);
			m_tvVibrate.setSelected(true);

			m_btnVideo.setSelected(true);
			m_btnVoice.setSelected(true);

			m_chkAgreement1.setChecked(false);
			m_chkAgreement2.setChecked(false);
			m_chkAgreement3.setChecked(false);

			m_llVideoChatCharge.setVisibility(View.GONE);

			llReferrer.setVisibility(View.VISIBLE);
		}

		if (m_userInfo.isValid()) {
			// Refreshes the already-filled form from the server. On success it overwrites the
			// local fields, redraws the same views, saves the user and tells the main activity to
			// refresh its balances. On failure it only shows the error, so the form keeps the
			// stored values.
			m_app.getNet().getProfileInfo(this, m_userInfo.UserId, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.GetProfileInfoResult w_result = (Net.GetProfileInfoResult)p_result;
					m_userInfo.Points = w_result.Point;
					m_userInfo.Cash = w_result.Cash;
					m_userInfo.Jewel = w_result.UserInfo.Jewel;

					m_txtPoints.setText(String.format("%,d", m_userInfo.Points));
					m_txtCash.setText(String.format("%,d", m_userInfo.Cash));
					m_txtJewel.setText(String.format("%d", m_userInfo.Jewel));

					m_userInfo.NickName = w_result.UserInfo.NickName;
					m_userInfo.Sex = w_result.UserInfo.Sex;
					m_userInfo.Age = w_result.UserInfo.Age;
					m_userInfo.Motto = w_result.UserInfo.Motto;
					m_userInfo.VideoChatCharge = w_result.UserInfo.VideoChatCharge;
					m_userInfo.PhotoURL = w_result.UserInfo.PhotoURL;
					m_userInfo.Country = w_result.UserInfo.Country;
					m_userInfo.ProfileCheckStatus = w_result.UserInfo.ProfileCheckStatus;
					m_userInfo.UserStatus = w_result.UserInfo.UserStatus;
					m_llSexSelect.setBackgroundResource(m_userInfo.Sex == 0? R.drawable.bg_sex_select_man : R.drawable.bg_sex_select_woman);
					m_btnMail.setSelected(m_userInfo.Sex == 0);
					m_btnFemail.setSelected(m_userInfo.Sex == 1);
					tv_age_select.setText(m_userInfo.Age+"");
					tv_token_select.setText(m_userInfo.Motto);
					m_spVideoChatCharge.setSelection(VideoChatChargeInfo.getChargePointIndex(m_userInfo.VideoChatCharge) + 1);
					m_txtNickName.setText(m_userInfo.NickName);
					if (m_userInfo.UserStatus == 1) {
						// Removing the key listener stops keyboard input into the nickname field
						// while changes are locked.
						m_txtNickName.setKeyListener(null);
					}

					m_nProfileUpdateCharge = w_result.ProfileUpdateCharge;
					if (m_nProfileUpdateCharge > 0) {
						String.format("* 닉네임변경시 %d포인트 차감됩니다.", m_nProfileUpdateCharge);
					}

					m_rbCountry.setChecked(m_userInfo.Country == 1);
					m_tvCounty.setSelected(m_userInfo.Country == 1);
					m_rbAbroad.setChecked(m_userInfo.Country != 1);
					m_tvAbroad.setSelected(m_userInfo.Country == 1 ? false : true);

					if (m_userInfo.ProfileCheckStatus == 0) { // checking
						Glide.with(ProfileActivity.this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
					} else if (m_userInfo.ProfileCheckStatus == 2) { // default picture
						Glide.with(ProfileActivity.this).load(m_userInfo.Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w).into(m_ivProfile);
					} else {
						Glide.with(ProfileActivity.this).load(m_userInfo.PhotoURL).into(m_ivProfile);
					}

					// Saves the refreshed values so later screens read the server's data.
					m_userInfo.save(ProfileActivity.this);
					m_app.g_mainActivity.showPointCash();
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	/**
	 * Show Age Popup
	 */
	private void showAgePopup() {
		// Cancel leaves the current age text unchanged; Done replaces it with the chosen string,
		// which doSave later parses as an integer.
		AgeSelectDialog dlg = new AgeSelectDialog(this, new AgeSelectDialog.AgeSelectDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onDone(String age) {
				tv_age_select.setText(age);
			}
		});
		dlg.show();
	}


	/**
	 * Show Token Popup
	 */
	private void showTokenPopup() {
		/* Get All motto */
		m_app.getDbManager().getMottos();

		// The dialog's entries come from the local database's motto list; Done writes the chosen
		// motto into the form.
		TokenSelectDialog dlg = new TokenSelectDialog(this, new TokenSelectDialog.TokenSelectDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onDone(String token) {
				tv_token_select.setText(token);
			}
		});
		dlg.setListData(m_app.getDbManager().getMottos());
		dlg.show();
	}

	/**
	 * Show Photo Select Popup
	 */
	private void showPhotoSelect() {
		// Routes each of the three photo choices to its handler.
		SelectPhotoDialog dlg = new SelectPhotoDialog(this, new SelectPhotoDialog.SelectPhotoDialogListener() {
			@Override
			public void onCamera() {
				onCameraButtonClicked();
			}

			@Override
			public void onGallery() {
				onGalleryButtonClicked();
			}

			@Override
			public void onDefault() {
				onDefaultImageClicked();
			}
		});
		dlg.show();
	}

	/**
	 * Selects the default picture. On success it only sets m_strImageFileName to "empty", so
	 * onSave skips the upload and doSave sends "empty". The resource is still resolved to a path,
	 * and the toast and early return show when that fails.
	 */
	private void onDefaultImageClicked() {
		Uri uri = Util.getImageUri(getApplicationContext(), R.drawable.bg_default_person);
		String w_strPath = Util.getPath(this, uri);
		if (w_strPath == null) {
			Toast.makeText(this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
			return;
		}

		// For a non-GIF path the image is decoded within a 1000×1000 bound and size-limited, and
		// the preview is set to the default for the chosen sex. A GIF path skips both this and the
		// sex check.
		if (!Util.isGif(w_strPath)) {
			Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
			String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
			if (w_strLimitedImageFilePath != null) {
				w_strPath = w_strLimitedImageFilePath;
			}

			// Returning here leaves m_strImageFileName unchanged, so a default image cannot be
			// picked before a sex is selected.
			if (!m_btnMail.isSelected() && !m_btnFemail.isSelected()) {
				Toast.makeText(this, R.string.msg_select_sex, Toast.LENGTH_LONG).show();
				return;
			}

			Glide.with(this).load(m_btnMail.isSelected() ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w).into(m_ivProfile);
		}

		String w_strFileName = w_strPath.substring(w_strPath.lastIndexOf('/') + 1);

		m_strImageFileName = "empty";
	}

	/**
	 * Process Notification group - sound button click
	 */
	private void onSoundBtnSelect() {
		// Toggles the sound button and its label together so both always show the same state;
		// doSave reads only the button.
		boolean isChecked = m_chkNotifySound.isSelected();
		if (isChecked) {
			m_chkNotifySound.setSelected(false);
			m_tvSound.setSelected(false);
		} else {
			m_chkNotifySound.setSelected(true);
			m_tvSound.setSelected(true);
		}
	}

	/**
	 * Process Notification group - vibrate button click
	 */
	private void onVibrateBtnSelect() {
		// Same paired toggle for vibrate.
		boolean isChecked = m_chkNotifyVibrate.isSelected();
		if (isChecked) {
			m_chkNotifyVibrate.setSelected(false);
			m_tvVibrate.setSelected(false);
		} else {
			m_chkNotifyVibrate.setSelected(true);
			m_tvVibrate.setSelected(true);
		}
	}

	/**
	 * Results with any code other than RESULT_OK are ignored, so cancelling the picker or camera
	 * keeps the earlier photo choice.
	 */
	@Override
	public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
	{
		// Gallery result: the content URI is resolved to a file path, and when that fails the
		// toast shows and nothing changes.
		if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY) {
			Uri w_uri = p_data.getData();
			String w_strPath = Util.getPath(this, w_uri);
			if (w_strPath == null) {
				Toast.makeText(this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
				return;
			}

			// Non-GIF images are bounded to 1000×1000 and replaced by a size-limited copy when one
			// can be made. GIFs are uploaded as they are and get no review preview or notice.
			if (!Util.isGif(w_strPath)) {
				Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
				String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
				if (w_strLimitedImageFilePath != null) {
					w_strPath = w_strLimitedImageFilePath;
				}

				Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
				Toast.makeText(this, "프로필 사진이 검수대기중입니다. 검수 완료 시 쪽지함으로 알림이 발송됩니다.", Toast.LENGTH_SHORT).show();
			}

			String w_strFileName = w_strPath.substring(w_strPath.lastIndexOf('/') + 1);

			// Storing the path makes onSave upload this file.
			m_strImageFileName = w_strPath;
		} else if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA) {
			Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
			Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
			Toast.makeText(this, "프로필 사진이 검수대기중입니다. 검수 완료 시 쪽지함으로 알림이 발송됩니다.", Toast.LENGTH_SHORT).show();
			String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
			if (w_strLimitedImageFilePath != null) {
				String w_strFileName = w_strLimitedImageFilePath.substring(w_strLimitedImageFilePath.lastIndexOf('/') + 1);
				m_strImageFileName = w_strLimitedImageFilePath;
			} else {
				String w_strFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());
				FileOutputStream w_out = null;
				try {
					File w_file = new File(w_strFilePath);
					w_file.createNewFile();
					w_out = new FileOutputStream(w_file);
					w_bmpGallery.compress(Bitmap.CompressFormat.JPEG, 100, w_out);
					w_out.flush();
					w_out.close();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
					// On a write failure the toast shows and m_strImageFileName still points at
					// the raw capture.
					return;
				} finally {
					// Closes the stream again if the try block threw before its own close; a
					// second close on an already closed stream is harmless.
					if (w_out != null) {
						try {
							w_out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				String w_strFileName = w_strFilePath.substring(w_strFilePath.lastIndexOf('/') + 1);
				m_strImageFileName = w_strFilePath;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending photo path so a camera or gallery round trip survives recreation of
		// the activity.
		outState.putString("ImageFileName", m_strImageFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		m_strImageFileName = savedInstanceState.getString("ImageFileName");
	}

	/**
	 * Besides returning the target File, this sets m_strImageFileName to the same path as a side
	 * effect, and onActivityResult relies on that path. Returns null only if building the path
	 * throws.
	 */
	private File createImageFile() {
		File w_fFileForCapturedImage = null;
		String w_strImageFileName = "captured_" + System.currentTimeMillis();
		try {
			m_strImageFileName = Util.getTempFolderPath() + "/" + w_strImageFileName + ".jpg";
			w_fFileForCapturedImage = new File(m_strImageFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return w_fFileForCapturedImage;
	}

	private void onGalleryButtonClicked() {
		Intent w_i = new Intent();
		w_i.setType("image/*");
		w_i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(w_i, SELECT_FROM_GALLERY);

	}

	/**
	 * The camera writes into a FileProvider URI whose authority is the package name plus
	 * ".provider", and that authority must match the provider declared for the app. The read grant
	 * is added to the intent.
	 */
	private void onCameraButtonClicked() {
		File w_fFileForCapturedImage = createImageFile();
		if (w_fFileForCapturedImage == null) {
			Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();
		} else {
			Intent w_iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri fromFile =FileProvider.getUriForFile(this, getApplicationContext().getPackageName()  +".provider", w_fFileForCapturedImage);
			w_iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
			w_iTakePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivityForResult(w_iTakePicture, TAKE_PICTURE_CAMERA);
		}
	}

	/**
	 * One shared OkHttp client, used only by setReferrerJoin.
	 */
	OkHttpClient client = new OkHttpClient();

	/**
	 * Reads the mode, defaulting to create when the extra or the intent is missing. It also keeps
	 * the current user and the original nickname and sex, which the form is later compared
	 * against.
	 */
	private void initData() {
		m_app = (MilktalkApplication) getApplicationContext();

		m_nAction = ACTION_CREATE_PROFILE;
		Intent w_i = getIntent();
		if (w_i != null) {
			m_nAction = w_i.getIntExtra("action", ACTION_CREATE_PROFILE);
		}

		m_userInfo = m_app.getMe();
		m_strOriginalNickName = m_userInfo.NickName;
		m_nOriginalSex = m_userInfo.Sex;
	}

	/**
	 * Returns true when the nickname text or the sex differs from the values in initData. Sex is 0
	 * when the sex layout is selected and 1 otherwise, e.g. same nickname, original 1, layout
	 * unselected gives false.
	 */
	private boolean isSexNicknameUpdated() {
		String w_strNewNickname = m_txtNickName.getText().toString();
		int w_nSex = m_llSexSelect.isSelected() ? 0 : 1;

		return !(m_strOriginalNickName.equals(w_strNewNickname) && m_nOriginalSex == w_nSex);
	}

	/**
	 * Checks run in a fixed order and the first failure returns with a toast: sex, age, motto, a
	 * non-empty nickname, then a nickname of at least 2 characters.
	 */
	private void onSave() {
		if (!m_btnMail.isSelected() && !m_btnFemail.isSelected()) {
			Toast.makeText(this, R.string.msg_select_sex, Toast.LENGTH_LONG).show();
			return;
		}
		if (tv_age_select.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.msg_select_age, Toast.LENGTH_LONG).show();
			return;
		}
		if (tv_token_select.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.msg_select_motto, Toast.LENGTH_LONG).show();
			return;
		}
		if (m_txtNickName.getText() == null || m_txtNickName.getText().length() == 0) {
			Toast.makeText(this, R.string.msg_input_nickname, Toast.LENGTH_LONG).show();

			return;
		}
		if (m_txtNickName.getText().toString().length() < 2) {
			Toast.makeText(this, R.string.msg_nickname_too_short, Toast.LENGTH_LONG).show();
			return;
		}

		// The photo marker picks the path: "empty" and "" go straight to doSave, and any file path
		// is uploaded first so doSave gets the server URL. If the upload fails, nothing is saved.
		if (m_strImageFileName.equals("empty")) {
			doSave("empty");
		} else if (m_strImageFileName.equals("")) {
			doSave("");
		} else {
			m_app.getNet().uploadFile(this, m_app.getMe().UserId, m_strImageFileName, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.UploadFileResult w_result = (Net.UploadFileResult)p_result;
					doSave(w_result.FileUrl);
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Builds the profile from the form. Sex is 0 for male, otherwise 1; country is 2 for abroad,
	 * otherwise 1. The age text must parse as an integer, which holds when it came from the age
	 * dialog or a stored age.
	 */
	private void doSave(final String p_strImageFileUrl) {
		final int w_nSex = m_btnMail.isSelected() ? 0 : 1;
		final int w_nCountry = m_rbAbroad.isChecked() ? 2 : 1;
		final String strAge = tv_age_select.getText().toString();
		final int w_nAge = Integer.parseInt(strAge);
		final String w_strMotto = tv_token_select.getText().toString();
		final String w_strNickName = m_txtNickName.getText().toString();

		// Existing user: changes go into a copy so that m_userInfo stays untouched unless the
		// server accepts the update.
		if (m_userInfo.isValid()) {
			final UserInfo w_userInfo = new UserInfo();

			w_userInfo.copy(m_userInfo);

			w_userInfo.Sex = w_nSex;
			w_userInfo.Age = w_nAge;
			w_userInfo.Motto = w_strMotto;
			w_userInfo.NickName = w_strNickName;
			// The video-chat charge is always sent as 1700; the spinner selection is not read
			// here.
			w_userInfo.VideoChatCharge = 1700;
			w_userInfo.NotifySound = m_chkNotifySound.isSelected();
			w_userInfo.NotifyVibrate = m_chkNotifyVibrate.isSelected();
			w_userInfo.NotifyDVideo = m_btnVideo.isSelected();
			w_userInfo.NotifyDVoice = m_btnVoice.isSelected();
			final String w_photo_url = m_userInfo.PhotoURL;

			// No new photo is sent as "empty" when the user has no photo URL and as "no_change"
			// otherwise. A URL or "empty" from onSave passes through unchanged.
			if (p_strImageFileUrl.equals("")) {
				if (m_app.getMe().PhotoURL.equals("")) {
					w_userInfo.PhotoURL = "empty";
				} else {
					w_userInfo.PhotoURL = "no_change";
				}
			} else {
				w_userInfo.PhotoURL = p_strImageFileUrl;
			}

			// A locked user (UserStatus 1) cannot save a different nickname; the request is never
			// sent.
			if(m_userInfo.UserStatus == 1 && !m_userInfo.NickName.equals(w_strNickName)) {
				Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit),
						Toast.LENGTH_SHORT).show();
				return;
			}

			w_userInfo.Country = w_nCountry;

			m_app.getNet().setUserInfo(this, w_userInfo, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					// After success the local user takes the sent values plus the server's points
					// and final nickname, then saves them and closes the screen.
					Net.SetUserInfoResult w_result = (Net.SetUserInfoResult)p_result;

					m_userInfo.copy(w_userInfo);
					m_userInfo.Points = w_result.Points;
					m_userInfo.NickName = w_result.Nickname;
					// "empty" marks the default picture (status 2), "" restores the previous
					// status and photo URL, and an uploaded URL sets status 0, under review.
					if (p_strImageFileUrl.equals("empty")) {
						m_userInfo.ProfileCheckStatus = 2;
					} else if (p_strImageFileUrl.equals("")) {
						m_userInfo.ProfileCheckStatus = m_app.getMe().ProfileCheckStatus;
						m_userInfo.PhotoURL = w_photo_url;
					} else {
						m_userInfo.ProfileCheckStatus = 0;
					}
					m_userInfo.save(ProfileActivity.this);

					finish();
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// New user: signup runs at most once at a time because of isSaveClicked.
			if (!isSaveClicked) {
				isSaveClicked = true;

				// Location is read first because signup sends m_userInfo.Latitude and Longitude.
				// The local message database is cleared before the account is created.
				getMyLocation();
				m_app.getDbManager().removeAllMessages();

				String w_strCurVersion = "0.0";
				try {
					w_strCurVersion = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If the version name cannot be read or is "0.0", "0" or empty, the app_version
				// string resource is used instead.
				if ( w_strCurVersion.equals("0.0") || w_strCurVersion.equals("0") || w_strCurVersion.isEmpty()){
					w_strCurVersion = getResources().getString(R.string.app_version);
				}

				final String referrerPath, referrerId;

				// The referrer path is always "solo"; with an empty field the id sent is the
				// literal string "null".
				if (etReferrer.getText().toString().isEmpty()) {
					referrerPath = "solo";
					referrerId = "null";
				} else {
					referrerPath = "solo";
					referrerId = etReferrer.getText().toString();
				}

				final String w_pImageUrl = p_strImageFileUrl;

                Calendar today = Calendar.getInstance();
                int year = today.get(Calendar.YEAR);
                int month = today.get(Calendar.MONTH) + 1;
                int day = today.get(Calendar.DATE);
                int hour = today.get(Calendar.HOUR);
                int min = today.get(Calendar.MINUTE);
                int sec = today.get(Calendar.SECOND);

                // The product of month, day, hour, minute and second is scaled by
                // m_app.m_mac_time. For example, 3·4·5·6·7 = 2520 times that factor. When any
                // field is 0, such as second 0 or hour 0 on the 12-hour clock, the result is 0.
                long mac_time = ((month * day * hour * min * sec) * m_app.m_mac_time);

                String w_phone_info = Util.getPhoneInfo();
				// The ad id comes from preferences and may be null. The literal 4 and the video
				// and voice flags of 1 or 0 are positional arguments of Net.signup.
				m_app.getNet().signup(this, Util.getDeviceId(this), prefs.getString("USER_ADID", null), m_app.getGcmToken(), Util.getPhoneNumber(this), w_strNickName, w_nSex, w_nAge, w_strMotto, mac_time,
						m_userInfo.Latitude, m_userInfo.Longitude, referrerId, referrerPath, w_strCurVersion, p_strImageFileUrl, w_nCountry,
						m_btnVideo.isSelected() ? 1 : 0, 4, w_phone_info, m_btnVoice.isSelected() ? 1 : 0, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.SignupResult w_result = (Net.SignupResult)p_result;

						// The signed-up user is built from the server's id, sex, nickname and
						// points plus the form values. UserStatus starts at 0 and message
						// notifications at true.
						m_userInfo.UserId = w_result.UserId;
						m_userInfo.Sex = w_result.Sex;
						m_userInfo.Age = w_nAge;
						m_userInfo.Motto = w_strMotto;
						m_userInfo.NickName = w_result.Nickname;
						m_userInfo.VideoChatCharge = 1700;
						m_userInfo.NotifySound = m_chkNotifySound.isSelected();
						m_userInfo.NotifyVibrate = m_chkNotifyVibrate.isSelected();
						m_userInfo.NotifyDVideo = m_btnVideo.isSelected();
						m_userInfo.NotifyDVoice = m_btnVoice.isSelected();
						m_userInfo.Points = w_result.Points;
						m_userInfo.PhotoURL = w_pImageUrl;
						m_userInfo.Country = w_nCountry;
						m_userInfo.UserStatus = 0;
						// No photo, or the default one, gives status 2; an uploaded URL gives
						// status 0, under review.
						if (w_pImageUrl.isEmpty() || w_pImageUrl.equals("empty")) {
							m_userInfo.ProfileCheckStatus = 2;
						} else {
							m_userInfo.ProfileCheckStatus = 0;
						}

						m_userInfo.NotifyMessage = true;

						m_userInfo.save(ProfileActivity.this);

						// Stores the default last-read dates for notices and events for the new
						// account.
						Util.saveDefaultNoticeLastRegdate(ProfileActivity.this);
						Util.saveDefaultEventLastRegdate(ProfileActivity.this);

						// Sends the device info once more under the new user id; both outcomes are
						// ignored.
						setPhoneInfo(m_userInfo.UserId);

						// Ad settings from the signup response are written to static AdInfo
						// fields, which the rest of the app reads.
						AdInfo.EXIT_AD = w_result.ExitAd;
						AdInfo.ZZALBE_DETAIL_AD_INTERVAL = w_result.ZzalAdInterval;
						AdInfo.BANNER_AD = w_result.BannerAd;

						// Start XMPP service
						if (m_app.getXmppEndPoint() != null && !m_app.getXmppEndPoint().isConnected()) {
							m_app.startService(new Intent(m_app, XmppEndPointService.class));
						}

						// Display the signup bonus points
						if (m_userInfo.Points != 0) {
							String ws_point = Util.make3sep(String.valueOf(m_userInfo.Points));
							String w_str = String.format("가입 축하 포인트 %sP 지급되었습니다.", ws_point);
							if(w_result.Sex == 0) {
								Toast.makeText(ProfileActivity.this, w_str, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ProfileActivity.this, w_str, Toast.LENGTH_LONG).show();
							}
						}
						// Shown only when the server names a referrer and reports a positive
						// payout to them.
						if(!w_result.ReferrerName.isEmpty() && w_result.ReferrerPaidPoint > 0) {
							String w_strReferrerInfo = String.format("%s님에게 %d포인트를 지급하였습니다.", w_result.ReferrerName, w_result.ReferrerPaidPoint);
							Toast.makeText(ProfileActivity.this, w_strReferrerInfo, Toast.LENGTH_LONG).show();
						}
						// The screen closes inside setReferrerJoin's callbacks. If this call
						// throws before its request is queued, the activity stays open.
						try {
							setReferrerJoin(System.getProperty("talk.url", "http://partner.example") + "/api_acc/acc_data.php");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						// Clearing the flag lets the user tap Save again to retry signup.
						isSaveClicked = false;
						Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Fire-and-forget report of device info; both callbacks ignore the result.
	 */
	private void setPhoneInfo(int p_user_id) {
		String w_info = Util.getPhoneInfo();

		m_app.getNet().setPhoneInfo(this, p_user_id, w_info, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {

			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	/**
	 * With a location fix, any latitude of 40.0 or more is replaced by a fixed coordinate pair.
	 * Without a fix, the settings prompt is shown and the coordinates keep their earlier values.
	 */
	private void getMyLocation() {
		GpsInfo gps = new GpsInfo(this);
		if (gps.isGetLocation()) {
			m_userInfo.Latitude = (float) gps.getLatitude();
			m_userInfo.Longitude = (float) gps.getLongitude();
			if (m_userInfo.Latitude >= 40.0) {
				m_userInfo.Latitude = 37.38887f;
				m_userInfo.Longitude = 126.6634f;
			}
		} else {
			gps.showSettingsAlert();
		}
	}

	/**
	 * Sends a GET to the given URL with TYPE=J, the stored ad id (empty when absent) and the new
	 * user id. Both callbacks close the activity whatever the result, so signup ends here. The
	 * callbacks run on an OkHttp worker thread.
	 */
	private void setReferrerJoin(String url) throws IOException {
		HttpUrl httpUrl = HttpUrl.parse(url)
				.newBuilder()
				.addQueryParameter("TYPE", "J")
				.addQueryParameter("ADID", prefs.getString("USER_ADID", ""))
				.addQueryParameter("UID", String.valueOf(m_app.getMe().UserId))
				.build();
		Request request = new Request.Builder().url(httpUrl).build();
		client.newCall(request).enqueue(new Callback(){

			@Override
			public void onFailure(Call call, IOException e) {
				finish();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Reading the body to a string consumes it and closes the response.
				response.body().string();
				finish();
			}

		});
	}
}
