/*
 * Builds the "more" tab: a profile header filled from the application's shared user object
 * (`getMe()`) and a set of menu rows that open other activities, dialogs, or server requests.
 * `initUI` picks which menu layouts are visible from `Sex`: 0 shows the male layout, and any other
 * value shows the two female layouts. Server work goes through the application's `Net` object with
 * listener callbacks. A successful check-in or balance transfer overwrites fields on the shared
 * user, saves it, and asks `MainActivity` to redraw balances. `onAttach` must run before
 * `onCreateView`, because `initUI` reads `m_app` and `m_mainActivity`, which are set there.
 * `onResume` redraws the header and then checks notices, and after them events, to set the
 * new-item mark.
 */
package com.dalvolor.talk.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.InAppAdvertisementInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.BlockManageActivity;
import com.dalvolor.talk.ui.GongjiEventActivity;
import com.dalvolor.talk.ui.LogListActivity;
import com.dalvolor.talk.ui.LogListWomanActivity;
import com.dalvolor.talk.ui.MainActivity;
import com.dalvolor.talk.ui.ProfileActivity;
import com.dalvolor.talk.ui.QuestionActivity;
import com.dalvolor.talk.ui.RefundAgreementActivity;
import com.dalvolor.talk.ui.TermsActivity;
import com.dalvolor.talk.ui.WebViewActivity;
import com.dalvolor.talk.ui.dialog.AttentionCheckDialog;
import com.dalvolor.talk.ui.dialog.CashTransDialog;
import com.dalvolor.talk.ui.dialog.JewelTransDialog;
import com.dalvolor.talk.ui.dialog.PointTransDialog;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;
import com.dalvolor.talk.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * The host must be a `MainActivity`, because `onAttach` casts the activity to it. Any other host
 * fails with a `ClassCastException` when the fragment attaches.
 */
public class MoreFragment extends Fragment
{
	String TAG = "MoreFragment";

	private OnFragmentInteractionListener mListener;
	/**
	 * Filled asynchronously by `showAttentionPoint` once the server returns the check-in point
	 * value; until then it keeps its layout text.
	 */
	TextView m_txtCheckInPointConstInfo;
	private CircledNetworkImageView m_ivUser;
	private TextView m_tvUser;
	private ImageView m_ivSex;
	private TextView m_tvAge;
	private TextView m_tvProfileChange;
	private ImageView m_imvNoticeMark;
	private LinearLayout m_lyMaleMenu, m_lyFemaleMenu1, m_lyFemaleMenu2;

	private static final int VIDEO_DIRET_REQ = 10;
	private String[] videoLog;
	private ResponseCallback<KakaoLinkResponse> callback;
	private Handler _handlerForAuto = new Handler();

	/**
	 * Stays 0 until `getCheckInPointConst` succeeds. The check-in toast reads this field, so if
	 * that request failed, the toast reports 0 points even after a successful check-in.
	 */
	private int m_nCheckInPointConst = 0;
	private AlertDialogFragment m_dlgPointLack;
	private LinearLayout m_llInAppAdList;
	private ArrayList<InAppAdvertisementInfo> m_lstInAppAdList = new ArrayList<InAppAdvertisementInfo>();
	private MilktalkApplication m_app = null;
	private MainActivity m_mainActivity = null;
	private UserInfo m_peerUserInfoForMessaging = null;
	private String roomId = "";
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	public static MoreFragment newInstance()
	{
		MoreFragment fragment = new MoreFragment();
		return fragment;
	}

	public MoreFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// `attachToRoot` is false because the fragment manager adds the returned view to the
		// container itself.
		View w_view = inflater.inflate(R.layout.fragment_more, container, false);
		// Created before `initUI` runs, and stored so that `sendKakaoTalkLink` can hand it to the
		// share service. A failed send shows the SDK's error message as a long toast.
		callback = new ResponseCallback<KakaoLinkResponse>()
		{
			@Override
			public void onFailure(ErrorResult errorResult)
			{
				Toast.makeText(getActivity(), errorResult.getErrorMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(KakaoLinkResponse result)
			{
				// 템플릿 밸리데이션과 쿼터 체크가 성공적으로 끝남. 톡에서 정상적으로 보내졌는지 보장은 할 수 없다. 전송 성공 유무는 서버콜백 기능을 이용하거나, 반환된 result를 이용해야 한다.
			}
		};
		initUI(w_view);
		return w_view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept as a typed reference because the menu handlers call `MainActivity` methods directly
		// (`goto_charge`, `showPointCash`, `showNoticeMark`).
		m_mainActivity = (MainActivity) activity;
		// The application object owns the current user, the image loader and the network helper
		// that every part of this fragment uses.
		m_app = (MilktalkApplication) activity.getApplicationContext();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the header on every resume, so changes made to the shared user on other screens
		// appear when the user returns to this tab.
		m_tvUser.setText(m_app.getMe().NickName);
		if (m_app.getMe().Sex == 0)
		{
			m_ivSex.setBackgroundResource(R.drawable.ic_sex_mail_small);
			m_tvUser.setTextColor(getResources().getColor(R.color.male_color));
		} else
		{
			m_ivSex.setBackgroundResource(R.drawable.ic_sex_femail_small);
			m_tvUser.setTextColor(getResources().getColor(R.color.female_color));
		}
		// Status 0 sets the checking placeholder as the default image, and no photo URL is
		// requested. Any other status uses a sex-specific default and loads `PhotoURL` over it.
		if (m_app.getMe().ProfileCheckStatus == 0)
		{
			m_ivUser.setDefaultImageResId(R.drawable.ic_image_checking_right);
			m_ivUser.setImageUrl("", m_app.getImageLoader());
		} else
		{
			m_ivUser.setDefaultImageResId((m_app.getMe().Sex == 0) ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
			m_ivUser.setImageUrl(m_app.getMe().PhotoURL, m_app.getImageLoader());
		}

		// The age is followed by a Korean age suffix; an `Age` of 27, for example, prints as
		// "27세".
		m_tvAge.setText(String.format("%d세", m_app.getMe().Age));
		// Starts the notice request; `showEventMark` runs only from that request's success
		// callback.
		showNoticeMark();
	}

	private void initUI(View view)
	{
		m_ivUser = (CircledNetworkImageView) view.findViewById(R.id.iv_user);
		m_tvUser = (TextView) view.findViewById(R.id.tv_user);
		m_ivSex = (ImageView) view.findViewById(R.id.iv_sex);
		m_tvAge = (TextView) view.findViewById(R.id.tv_age);
		m_tvProfileChange = (TextView) view.findViewById(R.id.tv_profile_change);
		m_imvNoticeMark = (ImageView) view.findViewById(R.id.imv_notice_mark);
		m_ivUser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(m_mainActivity, WebViewActivity.class);
				// Opening the photo passes a "GIFURL" extra that depends on the profile status.
				// Status 0 passes a checking image, status 2 passes a sex-specific no-picture
				// image, and any other value passes the user's own `PhotoURL`.
				if (m_app.getMe().ProfileCheckStatus == 0)
				{
					intent.putExtra("GIFURL", "http://app-host.example/images/common/image_checking.png");
				} else if (m_app.getMe().ProfileCheckStatus == 2)
				{
					intent.putExtra("GIFURL", (m_app.getMe().Sex == 0) ? "http://app-host.example/images/common/main_img_nopicture_m.png" :
							"http://app-host.example/images/common/main_img_nopicture_w.png");
				} else
				{
					intent.putExtra("GIFURL", m_app.getMe().PhotoURL);
				}
				startActivity(intent);
			}
		});
		// Mirrors `onResume` for the first draw. The menu visibility below is set only here, so a
		// change of `Sex` takes effect only when the view is created again.
		m_tvUser.setText(m_app.getMe().NickName);
		m_tvUser.setTextColor((m_app.getMe().Sex == 0) ? getResources().getColor(R.color.male_color) :
				getResources().getColor(R.color.female_color));
		m_ivSex.setBackgroundResource((m_app.getMe().Sex == 0) ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
		m_tvAge.setText(String.format("%d세", m_app.getMe().Age));
		m_tvProfileChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goProfileActivity();
			}
		});

		RelativeLayout m_rlyGongji = (RelativeLayout) view.findViewById(R.id.rly_gongji);
		m_rlyGongji.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(m_mainActivity, GongjiEventActivity.class);
				startActivity(intent);
			}
		});

		m_lyMaleMenu = (LinearLayout) view.findViewById(R.id.ly_male_menu);
		m_lyFemaleMenu1 = (LinearLayout) view.findViewById(R.id.ly_female_menu1);
		m_lyFemaleMenu2 = (LinearLayout) view.findViewById(R.id.ly_female_menu2);
		// Only the rows inside the visible layouts can be tapped, even though listeners are
		// attached to every row below.
		if (m_app.getMe().Sex == 0)
		{
			m_lyMaleMenu.setVisibility(View.VISIBLE);
			m_lyFemaleMenu1.setVisibility(View.GONE);
			m_lyFemaleMenu2.setVisibility(View.GONE);
		} else
		{
			m_lyMaleMenu.setVisibility(View.GONE);
			m_lyFemaleMenu1.setVisibility(View.VISIBLE);
			m_lyFemaleMenu2.setVisibility(View.VISIBLE);
		}

		// 남성 : 충전
		LinearLayout w_llCharge = (LinearLayout) view.findViewById(R.id.ll_charge);
		w_llCharge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The male and female charge rows share this `MainActivity` call, so charging
				// behaves the same for both.
				m_mainActivity.goto_charge();
			}
		});

		// 남성 : 적립금리스트
		LinearLayout w_llPointList = (LinearLayout) view.findViewById(R.id.ll_pointlist);
		w_llPointList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent w_i = new Intent(m_mainActivity, LogListActivity.class);
				startActivity(w_i);
			}
		});

		// 남성 : 1:1 문의
		LinearLayout w_llQuery = (LinearLayout) view.findViewById(R.id.ll_query);
		w_llQuery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(m_mainActivity, QuestionActivity.class);
				startActivity(intent);
			}
		});

		// 여성 : 충전
		LinearLayout w_llCharge1 = (LinearLayout) view.findViewById(R.id.ll_charge1);
		w_llCharge1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_mainActivity.goto_charge();
			}
		});

		// 여성 : 환불약관
		LinearLayout w_llRefund = (LinearLayout) view.findViewById(R.id.ll_refund);
		w_llRefund.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent w_i = new Intent(m_mainActivity, RefundAgreementActivity.class);
				// With `NO_HISTORY`, the refund agreement screen is not kept on the back stack
				// once the user leaves it.
				w_i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(w_i);
			}
		});

		// 여성 : 적립금리스트
		LinearLayout w_llPointList1 = (LinearLayout) view.findViewById(R.id.ll_pointlist1);
		w_llPointList1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// This row sits in the female menu, which shows for any `Sex` other than 0. Only
				// `Sex` 1 opens the women's log list; any other non-zero value falls through to
				// `LogListActivity`.
				if (m_app.getMe().Sex == 1)
				{
					Intent w_i = new Intent(m_mainActivity, LogListWomanActivity.class);
					startActivity(w_i);
				} else
				{
					Intent w_i = new Intent(m_mainActivity, LogListActivity.class);
					startActivity(w_i);
				}
			}
		});

		// 여성 : 1:1 문의
		LinearLayout w_llQuery1 = (LinearLayout) view.findViewById(R.id.ll_query1);
		w_llQuery1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(m_mainActivity, QuestionActivity.class);
				startActivity(intent);
			}
		});

		// 여성 : 캐쉬를 포인트로 전환
		LinearLayout w_llPointTrans = (LinearLayout) view.findViewById(R.id.ll_point_trans);
		w_llPointTrans.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog receives the shared user and reports the amount the user chose.
				// `onCashToPoint` sends that amount to the server unchanged.
				PointTransDialog dialog = new PointTransDialog(m_mainActivity, m_app.getMe(), new PointTransDialog.PointTransDialogListener()
				{

					@Override
					public void onPointTrans(int cash)
					{
						onCashToPoint(cash);
					}
				});
				dialog.show();
			}
		});

		// 여성 : 포인트를 캐쉬로 전환
		LinearLayout w_llCashTrans = (LinearLayout) view.findViewById(R.id.ll_cash_trans);
		w_llCashTrans.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener method keeps the name `onPointTrans` here, but it carries a point
				// amount and routes it to `onPointToCash`.
				CashTransDialog dialog = new CashTransDialog(m_mainActivity, m_app.getMe(), new CashTransDialog.CashTransDialogListener()
				{

					@Override
					public void onPointTrans(int point)
					{
						onPointToCash(point);
					}
				});
				dialog.show();
			}
		});

		// 여성 : 보석캐쉬전환
		LinearLayout w_llJewelTrans = (LinearLayout) view.findViewById(R.id.ll_jewel_trans);
		w_llJewelTrans.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The chosen jewel count goes to `onJewelToCash`, which updates cash and jewels
				// from the server reply.
				JewelTransDialog dialog = new JewelTransDialog(m_mainActivity, m_app.getMe(), new JewelTransDialog.JewelTransDialogListener()
				{

					@Override
					public void onJewelTrans(int jewel)
					{
						onJewelToCash(jewel);
					}
				});
				dialog.show();
			}
		});

		// 남여 : 서비스소개 및 약관
		LinearLayout w_llUsageGuide = (LinearLayout) view.findViewById(R.id.ll_information);
		w_llUsageGuide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent w_i = new Intent(m_mainActivity, TermsActivity.class);
				startActivity(w_i);
			}
		});

		// 남여 : 버전확인
		LinearLayout w_llVersionCheck = (LinearLayout) view.findViewById(R.id.ll_updatecheck);
		w_llVersionCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// First tries the market URI for this package. If no installed app handles it,
				// `startActivity` throws `ActivityNotFoundException`, and the web store page for
				// the same package opens instead.
				String appPackageName = m_mainActivity.getPackageName();
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		// 남여 : 카카오톡 공유하기
		LinearLayout w_llKakao = (LinearLayout) view.findViewById(R.id.ll_kakao_share);
		w_llKakao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sendKakaoTalkLink();
			}
		});
		TextView tvKakaoShare_comment = (TextView) view.findViewById(R.id.txt_referrer_pointconst_info);
		// The referral hint is built in three spans: black prefix, red amount, black suffix. The
		// amount is the fixed text "500" rather than a server value, unlike the check-in hint.
		int redColor = m_mainActivity.getResources().getColor(R.color.text_red_color);
		Spannable w_sp1 = new SpannableString("카톡으로 친구를 끌어들이면 ");
		w_sp1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spannable w_sp2 = new SpannableString("500");
		w_sp2.setSpan(new ForegroundColorSpan(redColor), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spannable w_sp3 = new SpannableString("포인트 지급!");
		w_sp3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
		w_sp.append(w_sp2);
		w_sp.append(w_sp3);
		tvKakaoShare_comment.setText(w_sp);

		// 남여 : 기프티콘
		LinearLayout w_llGifticon = (LinearLayout) view.findViewById(R.id.ll_gifticon);
		w_llGifticon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(m_mainActivity, "서비스 준비 중입니다.", Toast.LENGTH_SHORT).show();
			}
		});

		// 남여 : 출석체크 & 포인트
		LinearLayout w_llPresentCheck = (LinearLayout) view.findViewById(R.id.ll_present_check);
		w_llPresentCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				attentionCheck();
			}
		});
		// 남여 : 출석체크 문자열 표시
		m_txtCheckInPointConstInfo = (TextView) view.findViewById(R.id.txt_checkin_pointconst_info);
		// Fires a request while the view is being built; the text view is updated later, from the
		// callback.
		showAttentionPoint();

		// 남/여 : 아이디 차단 관리
		LinearLayout w_llBlockMan = (LinearLayout) view.findViewById(R.id.ll_block);
		w_llBlockMan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent w_i = new Intent(m_mainActivity, BlockManageActivity.class);
				startActivity(w_i);
			}
		});
	}

	private void goProfileActivity()
	{
		Intent w_i = new Intent(m_mainActivity, ProfileActivity.class);
		w_i.putExtra("action", 1);
		startActivity(w_i);
	}

	private void attentionCheck()
	{
		// Sends the user id only. On success, the server's point balance replaces the local
		// `Points`, the user is saved, and `MainActivity` redraws balances before the dialog
		// appears.
		m_app.getNet().checkIn(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener()
		{
			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.CheckInResult w_result = (Net.CheckInResult) p_result;
				m_app.getMe().Points = w_result.Point;
				m_app.getMe().save(m_mainActivity);
				m_mainActivity.showPointCash();

				AttentionCheckDialog dialog = new AttentionCheckDialog(m_mainActivity, new AttentionCheckDialog.AttentionCheckDialogListener()
				{
					@Override
					public void onOk()
					{
						// The toast appears only after the dialog's OK and uses the earlier
						// fetched constant, not a value from the check-in reply. If the constant
						// fetch returned 100, for example, the message says 100 points.
						String w_strCheckInSuccess = String.format("출석체크를 하여 %d포인트를 받았습니다.", m_nCheckInPointConst);
						Toast.makeText(m_mainActivity, w_strCheckInSuccess, Toast.LENGTH_LONG).show();
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
				// On failure, local points stay as they were and only the server's message is
				// shown.
				Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showAttentionPoint()
	{
		m_app.getNet().getCheckInPointConst(m_mainActivity, new Net.OnResponseListener()
		{
			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.GetCheckInPointConstResult w_result = (Net.GetCheckInPointConstResult) p_result;
				// Stored so that the check-in success toast can report the same number shown in
				// this hint.
				m_nCheckInPointConst = w_result.CheckInPoint;
				int redColor = m_mainActivity.getResources().getColor(R.color.text_red_color);
				Spannable w_sp1 = new SpannableString("매일 출석체크를 해주시면 ");
				w_sp1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Only the number is red. With a `CheckInPoint` of 50, for example, the text reads
				// "매일 출석체크를 해주시면 50포인트를 드립니다." with "50" highlighted.
				Spannable w_sp2 = new SpannableString(String.valueOf(m_nCheckInPointConst));
				w_sp2.setSpan(new ForegroundColorSpan(redColor), 0, w_sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Spannable w_sp3 = new SpannableString("포인트를 드립니다.");
				w_sp3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, w_sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableStringBuilder w_sp = new SpannableStringBuilder(w_sp1);
				w_sp.append(w_sp2);
				w_sp.append(w_sp3);
				m_txtCheckInPointConstInfo.setText(w_sp);
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
				Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showNoticeMark()
	{
		// The arguments 4 and false are passed to `getNoticeAll` as given. A failed request is
		// ignored, which leaves the mark as it was and skips the event check.
		m_app.getNet().getNoticeAll(m_mainActivity, 4, false, new Net.OnResponseListener()
		{
			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.GetNoticeResult w_result = (Net.GetNoticeResult) p_result;
				// Shows the mark at the first notice that has no saved date or whose `RegTime` is
				// after the saved date, then stops. The mark is hidden only when the loop reaches
				// the last index with every notice already seen. For example, with three notices
				// where the second is newer than its saved date, the mark shows and the third is
				// never read. An empty list leaves the mark unchanged.
				for (int i = 0; i < w_result.Notices.size(); i++)
				{
					// control notice mark in main menu item
					Date w_savedDateId = Util.loadNoticeIdLastRegdate(m_mainActivity, w_result.Notices.get(i).id);
					if (w_savedDateId == null)
					{
						m_imvNoticeMark.setVisibility(View.VISIBLE);
						m_mainActivity.showNoticeMark(true);
						break;      // not saved
					} else
					{
						if (w_result.Notices.get(i).RegTime.after(w_savedDateId))
						{
							m_imvNoticeMark.setVisibility(View.VISIBLE);
							m_mainActivity.showNoticeMark(true);
							break;  // updated notice
						} else
						{
							if (i == w_result.Notices.size()-1)
							{
								m_imvNoticeMark.setVisibility(View.GONE);
								m_mainActivity.showNoticeMark(false);
								break;  // all checked notices
							}
						}
					}
				}
				// Runs after the notice loop, so an unseen event can turn the mark back on after
				// the notices cleared it.
				showEventMark();
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
			}
		});
	}

	private void showEventMark()
	{
		// Uses the same test as the notice loop but never hides the mark. Once shown, the mark
		// stays on for this pass, and a failed request changes nothing.
		m_app.getNet().getEventList(m_mainActivity, 4, m_app.getMe().UserId, false, new Net.OnResponseListener()
		{
			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.GetEventResult w_result = (Net.GetEventResult) p_result;
				for (int i = 0; i < w_result.Events.size(); i++)
				{
					// control notice mark in main menu item
					Date w_savedDateId = Util.loadEventIdLastRegdate(m_mainActivity, w_result.Events.get(i).id);
					if (w_savedDateId == null)
					{
						m_imvNoticeMark.setVisibility(View.VISIBLE);
						m_mainActivity.showNoticeMark(true);
						break;      // not saved
					} else
					{
						if (w_result.Events.get(i).RegTime.after(w_savedDateId))
						{
							m_imvNoticeMark.setVisibility(View.VISIBLE);
							m_mainActivity.showNoticeMark(true);
							break;  // updated event
						}
					}
				}

			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
			}
		});
	}

	/**
	 * The reply carries both balances, so local `Points` and `Cash` are overwritten with the
	 * server's values rather than adjusted by the amount sent.
	 */
	private void onCashToPoint(int cash)
	{
		m_app.getNet().transCashToPoint(m_mainActivity, m_app.getMe().UserId, cash, new Net.OnResponseListener()
		{

			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
				m_app.getMe().Points = w_result.Point;
				m_app.getMe().Cash = w_result.Cash;
				m_app.getMe().save(m_mainActivity);
				m_mainActivity.showPointCash();

				// `%,d` adds grouping separators from the default locale; in a comma-grouping
				// locale, 12345 prints as "12,345".
				Toast.makeText(m_mainActivity, String.format("%,d캐시가 포인트로 전환되었습니다.", cash), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
				// On failure, no local balance is touched, so the displayed values still match the
				// last saved state.
				Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void onPointToCash(int point)
	{
		// Mirrors `onCashToPoint` in the other direction; both balances come from the reply, and
		// the toast formats the point amount with grouping.
		m_app.getNet().transPointToCash(m_mainActivity, m_app.getMe().UserId, point, new Net.OnResponseListener()
		{

			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
				m_app.getMe().Points = w_result.Point;
				m_app.getMe().Cash = w_result.Cash;
				m_app.getMe().save(m_mainActivity);
				m_mainActivity.showPointCash();

				Toast.makeText(m_mainActivity, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
				Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same flow as the other transfers, but it overwrites cash and jewels: the reply carries no
	 * points, so Points stay. The jewel toast uses %d, so it has no digit grouping.
	 */
	private void onJewelToCash(int jewel)
	{
		// The jewel count from the dialog is sent unchanged with the user id. A failure only shows
		// the server message and leaves cash and jewels as they were.
		m_app.getNet().transJewelToCash(m_mainActivity, m_app.getMe().UserId, jewel, new Net.OnResponseListener()
		{

			@Override
			public void onSuccess(Net.ResponseResult p_result)
			{
				Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
				m_app.getMe().Cash = w_result.Cash;
				m_app.getMe().Jewel = w_result.Jewel;
				m_app.getMe().save(m_mainActivity);
				m_mainActivity.showPointCash();

				Toast.makeText(m_mainActivity, String.format("보석 %d개가 캐시로 전환되었습니다.", jewel), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String p_strErrorMsg)
			{
				Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void sendKakaoTalkLink()
	{
		// Every share points at the same fixed store page; only the description changes per user.
		String app_link = "https://play.google.com/store/apps/details?id=com.com.milk.talk";
		String title = "[ HOT한 영상채팅앱 밀크톡]\n친구야 같이 하자~";
		// Puts the sender's nickname inside angle brackets, so recipients see exactly what to type
		// as the referrer at sign-up.
		String content = String.format("가입 시 추천인에 <%s> 입력하시면 500P+가입축하 포인트 지급!", m_app.getMe().NickName);

		// A feed template with one content block (title, icon image, link and description) and a
		// single button whose web and mobile links both open the same store page.
		FeedTemplate params = FeedTemplate
				.newBuilder(ContentObject.newBuilder(title,
						"http://app-host.example/images/common/app/kakao_icon_400.png",
						LinkObject.newBuilder().setWebUrl(app_link)
								.setMobileWebUrl(app_link).build())
						.setDescrption(content)
						.build())
				.addButton(new ButtonObject("설치하고 포인트받기", LinkObject.newBuilder()
						.setWebUrl(app_link)
						.setMobileWebUrl(app_link)
						.build()))
				.build();

		// Uses the callback built in `onCreateView`, so this must only be called after the view
		// exists; before that, `callback` is still null.
		KakaoLinkService.getInstance().sendDefault(getActivity(), params, callback);
	}

	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}
}
