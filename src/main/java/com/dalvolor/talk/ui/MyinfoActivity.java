/*
 * Shows the signed-in user's own account screen and wires its menu rows to server calls and to
 * other screens. onCreate locks portrait and calls initialization, which caches the application
 * object, prepares the KakaoLink callback, starts the event-title request for Sex 1 users and then
 * runs initUI. initUI fills the profile header from m_app.getMe() and picks the menu set by Sex.
 * Every server result is written back into that shared UserInfo and saved, and showPointCash then
 * redraws the balance. onResume refetches the user record on each return to the screen, so
 * balances changed elsewhere show up here.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalvolor.talk.ui.dialog.AttentionCheckDialog;
import com.dalvolor.talk.ui.dialog.CashTransDialog;
import com.dalvolor.talk.ui.dialog.PointTransDialog;
import com.dalvolor.talk.ui.fragment.MoreFragment;
import com.dalvolor.talk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvolor.talk.ui.widget.CircledNetworkImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads and writes the one UserInfo returned by m_app.getMe(), which the application object
 * shares, so changes saved here are seen by any other screen that reads it.
 */
public class MyinfoActivity extends Activity {
    String			TAG = "MoreFragment";

    private     Context     context;
    private static final int VIDEO_DIRET_REQ = 10;
    private Handler _handlerForAuto = new Handler();
    /**
     * Used only in the text of the check-in toast. The points actually credited come from the
     * server's CheckInResult.
     */
    private int m_nCheckInPointConst = 100;

    private TextView	m_tvUser;    // 닉네임
    private ImageView	m_ivSex;    // 성별
    private TextView	m_tvAge;    // 나이
    private TextView	m_tv_motto;    // 주제말
    private TextView	m_tvProfileChange;	// 프로필 수정
    private ImageView		m_imvNoticeMark;
    private CircledNetworkImageView m_ivUser;
    TextView m_txtCheckInPointConstInfo;
    private LinearLayout		m_llInAppAdList;
    private LinearLayout		m_lyMaleMenu;
    private LinearLayout		m_lyFemaleMenu1;
    private LinearLayout		m_lyFemaleMenu2;

    private ArrayList<InAppAdvertisementInfo> m_lstInAppAdList = new ArrayList<InAppAdvertisementInfo>();

    
    private ImageView ivPointIcon;
    private TextView tvPoint;
	private ImageButton ibBack;
	private ImageButton ibProfile;
    private AlertDialogFragment					m_dlgPointLack;
    private String []videoLog;
    private     MilktalkApplication				m_app = null;
    private     UserInfo						m_peerUserInfoForMessaging = null;
    /**
     * Set in initialization before any click can reach sendKakaoTalkLink, which passes it to
     * KakaoLinkService.
     */
    private ResponseCallback<KakaoLinkResponse> callback;
    private String roomId = "";
    private TextView tvVersion;
    private String eventTitle = "";
    /**
     * One client for the event-title request. It is held as a field so the call runs on that
     * client's own connection pool and dispatcher.
     */
    OkHttpClient client = new OkHttpClient();

    private MoreFragment.OnFragmentInteractionListener mListener;

    /**
     * setContentView must run before initialization, because initialization and initUI look up
     * every view with findViewById and would get null without it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //세로화면 고정
        initialization();

    }

    /**
     * onResume also runs right after the first onCreate, so the user record is fetched once on
     * open and again each time the user comes back, such as after a charge or profile screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * Because the super call is skipped there, the portrait lock requested in onCreate has no
     * effect on that one API level.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // android version 8.0 (API 26) 예외처리
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * m_app must be assigned before initUI and before the Sex check, because both read
     * m_app.getMe(). The event request started here finishes on its own later; the screen does not
     * wait for it.
     */
    private void initialization(){
        context = this;
        // The label shows this hard-coded text, not the package's versionName from the manifest.
        String versionName="1.2.8";

        tvVersion = (TextView)findViewById(R.id.tv_version);
        tvVersion.setText("version " + versionName);
    	ibBack = (ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyinfoActivity.this.finish();
                overridePendingTransition(0, 0);
			}
		});
		ibProfile = (ImageButton)findViewById(R.id.ibProfile);
		ibProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                goProfileActivity();
			}
		});
        // On failure the SDK's error message is shown as a long toast. Success needs no action,
        // because the KakaoTalk app takes over the share.
        callback = new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Toast.makeText(MyinfoActivity.this, errorResult.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }
        };

        m_app = (MilktalkApplication) getApplicationContext();
        // Only Sex 1 users ask for an event title. For others the event row stays as the layout
        // defines it.
        if(m_app.getMe().Sex == 1){
            try {
                // The base address is read from the JVM system property talk.url, with the literal
                // second argument used when the property is unset.
                setEventName(System.getProperty("talk.url", "http://service.example") + "/index.php/api/getEventName");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        initUI();
    }

    /**
     * Builds a GET request for the given URL and enqueues it, so the method returns at once and
     * the result arrives on an OkHttp worker thread.
     */
    private void setEventName(String url) throws IOException {
        HttpUrl authorizedUrl = HttpUrl.parse(url)
                .newBuilder()
                .build();


        Request request=new Request.Builder()
                .url(authorizedUrl)
                .build();

        // If the request fails, nothing changes on screen and eventTitle keeps its previous value.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response)throws IOException {
                // A non-success status closes the response so its connection is released. The
                // event row is left untouched.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // string() reads the whole body and closes it. The text is stored in a field so
                // the UI runnable and the later click handler use the same title.
                eventTitle = response.body().string();
                // OkHttp calls back on a worker thread; views must be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvEvent = (TextView)findViewById(R.id.tv_event);
                        tvEvent.setText(eventTitle);
                        LinearLayout w_ll_event = (LinearLayout)findViewById(R.id.ll_event);
                        // An empty body hides the row. Any other text shows it; for example, a
                        // body of "Spring" shows that title and opens the event page on a tap.
                        if(!eventTitle.equals("")) {
                            w_ll_event.setVisibility(View.VISIBLE);
                            w_ll_event.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MyinfoActivity.this, WebViewEventActivity.class);
                                    intent.putExtra("title", eventTitle);
                                    // The page address is the talk.url base plus a fixed path plus
                                    // the user id, so each user's page is keyed by UserId.
                                    intent.putExtra("link_url", System.getProperty("talk.url", "http://service.example") + "/index.php/freechat/page/" + m_app.getMe().UserId);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            w_ll_event.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads m_app, so it must run after initialization assigns it. It also binds ivPointIcon and
     * tvPoint, which showPointCash needs, before calling it.
     */
    private void initUI(){
    	ivPointIcon = (ImageView)findViewById(R.id.ivPointIcon);
    	tvPoint = (TextView)findViewById(R.id.tvPoint);
    	
		m_ivUser = (CircledNetworkImageView) findViewById(R.id.iv_user);
        m_tvUser = (TextView) findViewById(R.id.tv_user);    // 닉네임
        m_ivSex = (ImageView) findViewById(R.id.iv_sex);    // 성별
        m_tvAge = (TextView) findViewById(R.id.tv_age);    // 나이
        m_tv_motto = (TextView) findViewById(R.id.tv_motto);    // 주제말
        m_tvProfileChange = (TextView)findViewById(R.id.tv_profile_change);	// 프로필변경
        m_imvNoticeMark = (ImageView)findViewById(R.id.imv_notice_mark);

        // Tapping the avatar opens a web view of an image chosen by ProfileCheckStatus. Status 0
        // shows the checking image, status 2 shows a no-picture image chosen by Sex, and any other
        // value shows the user's own PhotoURL.
        m_ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyinfoActivity.this, WebViewActivity.class);
                if (m_app.getMe().ProfileCheckStatus == 0) {
                    intent.putExtra("GIFURL", "http://service.example/images/common/image_checking.png");
                }else if(m_app.getMe().ProfileCheckStatus == 2){
                    intent.putExtra("GIFURL", m_app.getMe().Sex == 0 ? "http://service.example/images/common/main_img_nopicture_m.png" : "http://service.example/images/common/main_img_nopicture_w.png");
                }else {
                    intent.putExtra("GIFURL", m_app.getMe().PhotoURL);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        
    	// The header is filled once from the cached UserInfo. getUserInfo later refreshes only the
    	// balance, so a nickname changed on the server shows here only when the screen is created
    	// again.
    	m_tvUser.setText(m_app.getMe().NickName);
        m_ivSex.setImageResource(m_app.getMe().Sex == 0 ? R.drawable.main_profile_icon_gender_m : R.drawable.main_profile_icon_gender_w);
        m_tvAge.setText(String.format("%d세", m_app.getMe().Age));
        m_tv_motto.setText(m_app.getMe().Motto);

        // Sex 0 gets the charge row and no refund row. Any other value gets the woman-only block,
        // refund, both transfer dialogs and a hidden charge row.
        if(m_app.getMe().Sex == 0){
            m_ivSex.setImageResource(R.drawable.main_profile_icon_gender_m);
        	LinearLayout w_llCharge = (LinearLayout)findViewById(R.id.ll_charge);
    		w_llCharge.setVisibility(View.VISIBLE);
    		w_llCharge.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				goto_charge();
    			}
    		});
            LinearLayout w_llRefund = (LinearLayout)findViewById(R.id.ll_refund);
            w_llRefund.setVisibility(View.GONE);

        }else{
        	m_ivSex.setImageResource(R.drawable.main_profile_icon_gender_w);
            LinearLayout w_llWoman = (LinearLayout)findViewById(R.id.ll_weman);
            w_llWoman.setVisibility(View.VISIBLE);

            LinearLayout w_llRefund = (LinearLayout)findViewById(R.id.ll_refund);
            w_llRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent w_i = new Intent( MyinfoActivity.this, RefundAgreementActivity.class);
                    // NO_HISTORY drops the refund screen from the back stack once the user leaves
                    // it, so Back from a later screen skips it.
                    w_i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(w_i);
                    overridePendingTransition(0, 0);
                }
            });
            LinearLayout w_llPointTrans = (LinearLayout)findViewById(R.id.ll_point_trans);
            w_llPointTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the live UserInfo and reports the chosen cash amount, which
                    // onCashToPoint then sends to the server.
                    PointTransDialog dialog = new PointTransDialog(MyinfoActivity.this, m_app.getMe(), new PointTransDialog.PointTransDialogListener() {
                        @Override
                        public void onPointTrans(int cash) {
                            onCashToPoint(cash);
                        }
                    });
                    dialog.show();
                }
            });

            LinearLayout w_llCashTrans = (LinearLayout)findViewById(R.id.ll_cash_trans);
            w_llCashTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is named onPointTrans here too, but this one carries a point
                    // amount and routes it to onPointToCash.
                    CashTransDialog dialog = new CashTransDialog( MyinfoActivity.this, m_app.getMe(), new CashTransDialog.CashTransDialogListener() {
                        @Override
                        public void onPointTrans(int point) {
                            onPointToCash(point);
                        }
                    });
                    dialog.show();
                }
            });

            // 충전 메뉴 숨김
            LinearLayout w_llCharge = (LinearLayout)findViewById(R.id.ll_charge);
            w_llCharge.setVisibility(View.GONE);
        }
        // Status 0 shows the bundled checking drawable with an empty URL, so no photo is loaded.
        // Any other status loads PhotoURL through the app's shared ImageLoader, with the
        // no-picture drawable for that Sex shown until the load succeeds.
        if(m_app.getMe().ProfileCheckStatus == 0){
            m_ivUser.setDefaultImageResId(R.drawable.ic_image_checking_right);
			m_ivUser.setImageUrl("", m_app.getImageLoader());
        }else{
            m_ivUser.setDefaultImageResId(m_app.getMe().Sex == 0 ? R.drawable.main_img_nopicture_m : R.drawable.main_img_nopicture_w);
			m_ivUser.setImageUrl(m_app.getMe().PhotoURL, m_app.getImageLoader());
        }

        showPointCash();
        
        // The log screen depends on Sex: Sex 1 opens LogListWomanActivity and any other value
        // opens LogListActivity.
        LinearLayout w_llPointList1 = (LinearLayout)findViewById(R.id.ll_pointlist1);
    	w_llPointList1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(m_app.getMe().Sex == 1){
					Intent w_i = new Intent(MyinfoActivity.this, LogListWomanActivity.class);
					startActivity(w_i);
					overridePendingTransition(0, 0);
				}else{
					Intent w_i = new Intent(MyinfoActivity.this, LogListActivity.class);
					startActivity(w_i);
					overridePendingTransition(0, 0);
				}
			}
		});
    	
    	LinearLayout w_llQuery1 = (LinearLayout)findViewById(R.id.ll_query1);
    	w_llQuery1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent w_i = new Intent( MyinfoActivity.this, QuestionActivity.class );
				startActivity(w_i);
                overridePendingTransition(0, 0);
			}
		});
    	LinearLayout w_llPresentCheck = (LinearLayout)findViewById(R.id.ll_present_check);
    	w_llPresentCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attentionCheck();
			}
		});
    	LinearLayout w_llGifticon = (LinearLayout)findViewById(R.id.ll_gifticon);
    	w_llGifticon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping this row only shows a "service in preparation" toast.
				Toast.makeText(MyinfoActivity.this, "서비스 준비 중입니다.", Toast.LENGTH_SHORT).show();
			}
		});
    	
    	LinearLayout w_llVersionCheck = (LinearLayout)findViewById(R.id.ll_updatecheck);
		w_llVersionCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				try {
					// It first tries the market: scheme, which only a store app handles. If none
					// is installed, startActivity throws ActivityNotFoundException and the catch
					// opens the same listing as a web page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(0, 0);
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    overridePendingTransition(0, 0);
				}
			}
		});
		LinearLayout w_llKakao = (LinearLayout)findViewById(R.id.ll_kakao_share);
		w_llKakao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendKakaoTalkLink();
			}
		});
    	Button m_rlyGongji = (Button) findViewById(R.id.btn_gongji);
    	m_rlyGongji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyinfoActivity.this, GongjiEventActivity.class);
				startActivity(intent);
                overridePendingTransition(0, 0);
			}
		});
    	
    	Button w_llUsageGuide = (Button)findViewById(R.id.btn_information);
    	w_llUsageGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent w_i = new Intent( MyinfoActivity.this, TermsActivity.class );
				startActivity(w_i);
                overridePendingTransition(0, 0);
			}
		});

    }
    
    /**
     * The server returns the new totals, and both Points and Cash are overwritten with them rather
     * than adjusted locally by cash. This keeps the cached balance equal to the server's.
     */
    private void onCashToPoint(final int cash) {
        m_app.getNet().transCashToPoint(this,
                m_app.getMe().UserId,
                cash,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
                        m_app.getMe().Points = w_result.Point;
                        m_app.getMe().Cash = w_result.Cash;
                        // Saving to storage before redrawing keeps the stored copy in step with
                        // what the screen shows. The toast's %,d groups digits, so 1500 reads as
                        // 1,500 in a locale that uses commas.
                        m_app.getMe().save(context);
                        showPointCash();
                        Toast.makeText(context, String.format(
                                "%,d캐시가 포인트로 전환되었습니다.", cash), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(context, p_strErrorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Mirrors onCashToPoint in the other direction. Both totals come from the server's
     * TransferCashResult, and a failure only shows the server's message, leaving the cached
     * balances unchanged.
     */
    private void onPointToCash(final int point) {
        m_app.getNet().transPointToCash(this,
                m_app.getMe().UserId,
                point,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.TransferCashResult w_result = (Net.TransferCashResult) p_result;
                        m_app.getMe().Points = w_result.Point;
                        m_app.getMe().Cash = w_result.Cash;
                        m_app.getMe().save(context);
                        showPointCash();
                        Toast.makeText(context, String.format(
                                "%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(context, p_strErrorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 출석 체크
 	private void attentionCheck(){
 		// Only Points is taken from the response here. Cash is not touched by a check-in.
 		m_app.getNet().checkIn(this,
                 m_app.getMe().UserId,
 				new Net.OnResponseListener() {
                     @Override
                     public void onSuccess(Net.ResponseResult p_result) {
                         Net.CheckInResult w_result = (Net.CheckInResult) p_result;
                         m_app.getMe().Points = w_result.Point;
                         m_app.getMe().save(MyinfoActivity.this);
                         showPointCash();

                         // The dialog is shown after the balance is already saved and redrawn. Its
                         // OK button only adds a toast.
                         AttentionCheckDialog dialog = new AttentionCheckDialog(MyinfoActivity.this, new AttentionCheckDialog.AttentionCheckDialogListener() {
                             @Override
                             public void onOk() {
                                 String w_strCheckInSuccess = String.format("출석체크를 하여 %d포인트를 받았습니다.", m_nCheckInPointConst);
                                 Toast.makeText(MyinfoActivity.this, w_strCheckInSuccess, Toast.LENGTH_LONG).show();
                             }
                         });
                         dialog.show();
                     }

                     @Override
                     public void onFailure(String p_strErrorMsg) {
                         Toast.makeText(MyinfoActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                     }
                 });
 	}

    /**
     * The single balance label shows Points with the point icon for Sex 0 users and Cash with the
     * cash icon for any other Sex. It reads whatever is currently in the shared UserInfo.
     */
    public void showPointCash() {

        if(m_app.getMe().Sex == 0){
            ivPointIcon.setBackgroundResource(R.drawable.main_topbar_icon_point);
            tvPoint.setText(String.format("%,d", m_app.getMe().Points));
        }
        else{
            ivPointIcon.setBackgroundResource(R.drawable.main_topbar_icon_cash);
            tvPoint.setText(String.format("%,d", m_app.getMe().Cash));
        }
    }

    /**
     * Asks the server how charging should work for this user and branches on result.status. On
     * failure nothing happens.
     */
    public void goto_charge() {
		m_app.getNet().getChargeStatus(this,
                m_app.getMe().UserId,
                m_app.getMe().NickName,
                4,
				new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.ChargeStatusResult result = (Net.ChargeStatusResult) p_result;
                        // For status 1 and 2 the user id is appended directly to the server's
                        // link_url, so the server must send a URL that ends where the id belongs.
                        // Status 1 opens it in the app's charge web view with the title hidden.
                        if (result.status == 1) {
                            Intent intent = new Intent(MyinfoActivity.this, ChargeWebActivity.class);
                            intent.putExtra("link_url", result.link_url + m_app.getMe().UserId);
                            intent.putExtra("title_visible", "GONE");
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                        } else if(result.status == 2){
                            // Status 2 hands the same URL to whatever app handles ACTION_VIEW for
                            // it, normally a browser outside this app.
                            String link_url = result.link_url + m_app.getMe().UserId;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url)));
                        } else {
                            // Any status other than 1 or 2, including 0, falls back to the
                            // built-in ChargeOneActivity.
                            Intent intent = new Intent(MyinfoActivity.this, ChargeOneActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {

                    }
                });

    }

    /**
     * Builds a KakaoLink feed message: a title, an image, a link to the store listing, a
     * description and one install button that reuses that link.
     */
    private void sendKakaoTalkLink() {
        String	app_link = "https://play.google.com/store/apps/details?id=com.com.milk.talk";
        String title = "[ HOT한 영상채팅앱 밀크톡]\n친구야 같이 하자~";
        // The user's current nickname is placed in the description as the referral name that
        // invitees are asked to enter.
        String content = String.format("가입 시 추천인에 <%s> 입력하시면 500P+가입축하 포인트 지급!", m_app.getMe().NickName);
        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder(title,
                        "http://service.example/images/common/milktalk/kakao_icon_400.png",
                        LinkObject.newBuilder().setWebUrl(app_link)
                                .setMobileWebUrl(app_link)
                                .build())
                        .setDescrption(content)
                        .build())
                .addButton(new ButtonObject("설치하고 포인트받기", LinkObject.newBuilder().setWebUrl(app_link)
                        .setMobileWebUrl(app_link)
                        .build()))
                .build();

        // The result arrives through the callback field set up in initialization, which toasts
        // only on failure.
        KakaoLinkService.getInstance().sendDefault(this, params, callback);
    }

    /**
     * Opens ProfileActivity with action 1, so it shows the user's own profile.
     */
    private void goProfileActivity() {
        Intent w_i = new Intent(this, ProfileActivity.class);
        w_i.putExtra("action", 1);    // my profle
        startActivity(w_i);
        overridePendingTransition(0, 0);
    }

    /**
     * Copies seven fields from the server record into the shared UserInfo and saves it. Sex, Age,
     * Motto and PhotoURL are not refreshed by this call.
     */
    public void getUserInfo() {
    	m_app.getNet().getUserInfo(this,
                m_app.getMe().UserId,
                new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

                        m_app.getMe().Points = w_result.UserInfo.Points;
                        m_app.getMe().Cash = w_result.UserInfo.Cash;
                        m_app.getMe().Jewel = w_result.UserInfo.Jewel;
                        m_app.getMe().UserStatusDate = w_result.UserInfo.UserStatusDate;
                        m_app.getMe().ProfileCheckStatus = w_result.UserInfo.ProfileCheckStatus;
                        m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
                        m_app.getMe().NickName = w_result.UserInfo.NickName;

                        m_app.getMe().save(MyinfoActivity.this);
                        // Only the balance row is redrawn, posted to the UI thread. The header
                        // views set in initUI keep their old text even though NickName and
                        // ProfileCheckStatus were just updated.
                        MyinfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPointCash();

                            }
                        });
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {

                    }
                });
    }
}
