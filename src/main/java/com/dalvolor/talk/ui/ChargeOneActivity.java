/*
 * Sells point packs through the ONE store in-app billing client and credits them through the app's
 * server. onCreate connects PurchaseClient using the public key from AppSecurity; once connected,
 * billing support is checked and only logged. Every onResume queries owned in-app purchases and
 * consumes each one whose signature verifies. A buy button launches the purchase flow for "item_1"
 * to "item_6", and a verified result is consumed too. Each successful consume reports the order,
 * product and purchase ids to the server, whose reply sets the stored and displayed point balance.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.security.AppSecurity;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

public class ChargeOneActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    MilktalkApplication m_app;
    private TextView       m_txtMyCash;
    private TextView       m_txtMyPoint;

    private View           divide_point_cash;
    private LinearLayout   ly_cash;

    /**
     * Passed to launchPurchaseFlowAsync and matched again in onActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 1000;

    PurchaseClient mPurchaseClient;

    /**
     * This API version is passed to every PurchaseClient call in this class.
     */
    int IAP_API_VERSION =5;

    /**
     * Holds the product id of the latest purchase request. buyPoint overwrites it with "item_N"
     * before every launch.
     */
    String product5000 = "p5000";
    /**
     * productName, productType, devPayload, gameUserId and promotionApplicable are passed
     * unchanged to launchPurchaseFlowAsync.
     */
    String productName = "";
    String productType = IapEnum.ProductType.IN_APP.getType();
    String devPayload = "developer payload";
    String gameUserId = "";

    boolean promotionApplicable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_one);

        // 스크린샷 지원하지 않게 처리
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData sets m_app, which initUI needs for getMe(), so initData must run first.
        initData();
        initUI();


        String public_key = AppSecurity.getPublicKey();
        // connect reports through mServiceConnectionListener. Purchases are only launched from
        // button presses after this point.
        mPurchaseClient = new PurchaseClient(this, public_key);
        mPurchaseClient.connect(mServiceConnectionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-queries owned in-app purchases, so any purchase still unconsumed is
        // consumed and credited then.
        consumeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // terminate releases the billing service connection. It is skipped when no client was
        // created.
        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        mPurchaseClient.terminate();
    }

    PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            Log.d(TAG, "Service connected");
            // The billing-support result is only logged; buying and consuming do not wait for it.
            mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            // Opens the flow to update or install the store service app, as the error requires.
            PurchaseClient.launchUpdateOrInstallFlow(ChargeOneActivity.this);
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Service disconnected");
        }
    };
    PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "isBillingSupportedAsync onSuccess");
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
        }
    };
    /**
     * The query result arrives in mQueryPurchaseListener. The local productType holds the same
     * IN_APP value as the field.
     */
    private void consumeAll() {
        String productType = IapEnum.ProductType.IN_APP.getType();
        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
    }

    PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
            // Only IN_APP purchases are consumed. The AUTO type needs no consume and does nothing
            // here.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                // 구매 내역 확인 및 Consume 처리 (optional)
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    consumeItem(purchaseDataList.get(i));
                }
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                // 자동 결제인 경우 구매 내역에 대한 Consume 불필요
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
        }
    };
    PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
            boolean validPurchase = false;
            // The raw purchase data and signature are checked by AppSecurity. An invalid purchase
            // is only logged, so it is neither consumed nor credited.
            validPurchase = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());
            if (validPurchase) {
                consumeItem(purchaseData);
            } else {
                Log.d(TAG, "launchPurchaseFlowAsync onSuccess, Signature is not valid.");
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
        }
    };
    /**
     * Verifies the signature before consuming, which covers purchases coming from the query path
     * as well as the purchase flow. Only a valid purchase reaches consumeAsync, whose result goes
     * to mConsumeListener.
     */
    private void consumeItem(PurchaseData purchaseData) {

        boolean validPurchase = AppSecurity.verifyPurchase(
                purchaseData.getPurchaseData(),
                purchaseData.getSignature()
        );

        if (validPurchase) {
            mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
        }


    }
    PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());


            // These three ids identify the consumed purchase to the server in the call below.
            final String OrderId = purchaseData.getOrderId();

            final String ProductId = purchaseData.getProductId();

            final String PurchaseId = purchaseData.getPurchaseId();

            purchaseData.getSignature();



            // Credits the purchase on the server for the current user. Points are granted only
            // after the store has consumed the item.
            m_app.getNet().boughtPoint_onestore(ChargeOneActivity.this, m_app.getMe().UserId, OrderId, ProductId, PurchaseId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.BoughtPointResult w_result = (Net.BoughtPointResult) p_result;
                    // The server's Point total replaces the local balance rather than being added
                    // to it. The balance is then saved and shown.
                    m_app.getMe().Points = w_result.Point;
                    m_app.getMe().save(ChargeOneActivity.this);
                    m_txtMyPoint.setText(String.format("%,d", m_app.getMe().Points));
                    // PurchasedPoint is formatted with grouping, so 3800 becomes "3,800" under a
                    // comma-grouping locale, and the toast reads "3,800P를 구매하였습니다.".
                    String w_strPurchasedPoint = String.format("%,d", w_result.PurchasedPoint);
                    Toast.makeText(ChargeOneActivity.this, w_strPurchasedPoint+"P를 구매하였습니다.", Toast.LENGTH_LONG).show();
                }

                // On failure the saved balance and the displayed points stay as they were.
                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });




        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "consumeAsync onError, " + result.toString());
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase request code is handled here, and a non-OK result is just logged. The
        // purchase outcome itself arrives through mPurchaseFlowListener.
        switch (requestCode) {
            case PURCHASE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    Log.e(TAG, "onActivityResult user canceled");
                    return;
                }
                break;
        }
    }
    // 변수 초기화
    private void initData() {
        // The application object holds the user data (getMe()) and the network client used
        // throughout this screen.
        m_app = (MilktalkApplication) getApplicationContext();

        initUI();
    }

    // ui 초기화
    private void initUI() {
        divide_point_cash = findViewById(R.id.divide_point_cash);
        ly_cash = (LinearLayout)findViewById(R.id.ly_cash);

        // When Sex is 0, the cash section and its divider are hidden; any other value leaves them
        // visible.
        if(m_app.getMe().Sex == 0){
            divide_point_cash.setVisibility(View.GONE);
            ly_cash.setVisibility(View.GONE);
        }

        m_txtMyCash  = (TextView)findViewById(R.id.txt_my_cash);
        m_txtMyPoint  = (TextView)findViewById(R.id.txt_my_point);

        // "%,d" groups digits, for example 12000 shows as "12,000" under a comma-grouping locale.
        m_txtMyCash.setText(String.format("%,d", m_app.getMe().Cash));
        m_txtMyPoint.setText(String.format("%,d", m_app.getMe().Points));

        ImageView w_btnClose  = (ImageView)findViewById(R.id.close);
        w_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The six buttons map in order to indices 1 to 6. For example, btn_buypoint_3800 requests
        // "item_1" and btn_buypoint_152000 requests "item_6".
        Button w_ivBuyPoint1  = (Button)findViewById(R.id.btn_buypoint_3800);
        w_ivBuyPoint1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(1);
            }
        });
        Button w_ivBuyPoint2  = (Button)findViewById(R.id.btn_buypoint_6400);
        w_ivBuyPoint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(2);
            }
        });
        Button w_ivBuyPoint3  = (Button)findViewById(R.id.btn_buypoint_19800);
        w_ivBuyPoint3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(3);
            }
        });
        Button w_ivBuyPoint4  = (Button)findViewById(R.id.btn_buypoint_60600);
        w_ivBuyPoint4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(4);
            }
        });
        Button w_ivBuyPoint5  = (Button)findViewById(R.id.btn_buypoint_101000);
        w_ivBuyPoint5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(5);
            }
        });
        Button w_ivBuyPoint6  = (Button)findViewById(R.id.btn_buypoint_152000);
        w_ivBuyPoint6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPoint(6);
            }
        });
    }


    /**
     * Builds the product id from the index, so 4 gives "item_4", and stores it in product5000. It
     * then opens the store purchase screen, and the result comes to mPurchaseFlowListener.
     */
    private void buyPoint(int p_nIndex){

        String s = "item_"+p_nIndex;

        product5000 = "item_"+p_nIndex;

        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, this, PURCHASE_REQUEST_CODE,
                product5000, productName, productType, devPayload, gameUserId,
                promotionApplicable, mPurchaseFlowListener);


    }

}
