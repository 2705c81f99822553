/*
 * Runs a scan-to-pay flow for a class order: QRPay posts the order to the server, shows a dialog
 * with the returned QR image, then polls the order status until it is paid, times out, fails or
 * polling is stopped. Polling runs through one handler: each unpaid status reply schedules
 * MESSAGE_NOT_PAY five seconds later, and handling that message fires the next query, while
 * waitPayRun counts waitPayTime down once a second from 180. The single instance keeps the
 * context, the caller's handler, the dialog and the last status between calls, so QRPay must run
 * first. stopQuery resets the countdown and the status for the next round, and a paid result sends
 * message 0 to the caller's handler.
 */
package com.lorvirel.edu.ott.child.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.ChannelOrder;
import com.lorvirel.edu.ott.child.bean.QRCode;
import com.lorvirel.edu.ott.child.bean.QRCodeStatus;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class QRCodePay {

    /**
     * Created on the first getInstance call and then reused, so every field below carries over
     * from one payment to the next.
     */
    private static QRCodePay instance;

    /**
     * Context from the last QRPay call; it is cast to Activity for progress dialogs, so it must be
     * an Activity.
     */
    private Context con;

    /**
     * Caller's handler; it gets an empty message 0 once payment is confirmed.
     */
    private Handler onHandlers;

    private Dialog dialog;

    private TextView qrHint;

    private Button qrCodePayBut;

    private QRCode qrCode;

    private QRCodeStatus qrcodeStatus;

    /**
     * Read from the "eduId" preference; when it is empty QRPay sends nothing and shows no dialog.
     */
    private String huanId;

    /**
     * Seconds left to wait. 180 is both the start value and the marker the handler uses to start
     * waitPayRun exactly once per round.
     */
    private int waitPayTime = 180;

    private final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";

    private final String WAIT_SCAN_CODE = "WAIT_SCAN_CODE";

    private final String TRADE_CLOSED = "TRADE_CLOSED";

    private final String TRADE_SUCCESS = "TRADE_SUCCESS";

    private final String ORDER_00 = "00";

    private final String ORDER_01 = "01";

    private final String ORDER_02 = "02";

    private final String ORDER_03 = "03";

    private final String ORDER_STATUS_CLOSE = "close";

    private final String ORDER_STATUS_OPEN = "open";

    private final int MESSAGE_PAID = 0;

    private final int MESSAGE_NOT_PAY = -1;

    private final int MESSAGE_FALID = -2;

    private final int MESSAGE_LODING_DIALOG_COLSE = 5;

    /**
     * Set when the pay button triggers a status check, so the next unpaid reply shows the no_pay
     * toast instead of waiting on.
     */
    private boolean isClickPayButton = false;

    /**
     * When true, the handler's 180 branch neither starts the countdown nor queries, so automatic
     * polling does not begin.
     */
    private boolean isStopQuery;

    public static QRCodePay getInstance() {
        if (instance == null) {
            instance = new QRCodePay();
        }
        return instance;
    }

    private QRCodePay() {
    }

    /**
     * Handler created with no looper argument, so it runs on the looper of the thread that first
     * builds the instance.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.i("Handler Message ==" + msg.what);
            switch (msg.what) {
                // Paid: toast, close the dialog (its cancel listener runs stopQuery), then notify
                // the caller.
                case MESSAGE_PAID:
                    showToastCenter(R.string.success_pay);
                    closeQRCodeDialog();
                    onHandlers.sendEmptyMessage(0);
                    break;
                case MESSAGE_NOT_PAY:
                    if (qrcodeStatus != null) {
                        // While the buyer has not paid: after a pay-button press with payStatus
                        // 02, drop the spinner and report not paid; otherwise show the
                        // please-wait-pay progress dialog and keep polling.
                        if (WAIT_BUYER_PAY.equals(qrcodeStatus.qrcodeStatus)) {
                            if (isClickPayButton && ORDER_02.equals(qrcodeStatus.payStatus)) {
                                isClickPayButton = false;
                                GlobalMethod.cancelProgressDialog();
                                showToastCenter(R.string.no_pay);
                            } else {
                                LogUtils.i("正在支付中，请稍后……");
                                GlobalMethod
                                        .showProgressDialog((Activity)con,handler,con.getString(R.string.please_wait_pay));
                            }
                        } else if (WAIT_SCAN_CODE.equals(qrcodeStatus.qrcodeStatus) && isClickPayButton) {
                            isClickPayButton = false;
                            GlobalMethod.cancelProgressDialog();
                            showToastCenter(R.string.no_pay);
                        } 
                        // payStatus 03 ends the flow with a time-out toast; closing the dialog
                        // runs stopQuery, and break skips the rescheduling below.
                        if (ORDER_03.equals(qrcodeStatus.payStatus)) {
                            showToastCenter(R.string.order_time_out);
                            closeQRCodeDialog();
                            break;
                        }
                    }
                    // At 180 with polling allowed, the first reply starts the countdown and
                    // queries again; at 0 or below polling stops; in between each reply triggers
                    // one more query, so polling lasts about three minutes. At 180 with
                    // isStopQuery true, no branch queries and polling ends there.
                    if (waitPayTime == 180 && !isStopQuery) {
                        handler.post(waitPayRun);
                        LogUtils.i("Start wait Runnable");
                        if (qrCode != null) {
                            queryHuanQRstatus(qrCode.getOrderNum());
                        }
                    } else if (waitPayTime < 1) {
                        stopQuery();
                    } else if (waitPayTime != 180) {
                        if (qrCode != null) {
                            LogUtils.i("Pay wait time==" + waitPayTime);
                            queryHuanQRstatus(qrCode.getOrderNum());
                        }
                    }
                    break;
                // A failed request stops polling, resets state and tells the user the data is
                // unavailable.
                case MESSAGE_FALID:
                    stopQuery();
                    showToastCenter(R.string.data_is_notaviable);
                    break;
                // Only stops polling and resets state; this handler is passed to every
                // GlobalMethod.showProgressDialog call here.
                case MESSAGE_LODING_DIALOG_COLSE:
                    stopQuery();
                    break;
                default:
                    break;
            }
        }
    };
  
    /**
     * Creates a QR code order on the server and shows the payment dialog.
     */
    public void QRPay(Context context, ChannelOrder channelOrder,String ages,String name, Handler onHandler) {
        // Returns silently when the context, the order or its price is missing.
        if ( context == null || channelOrder == null || TextUtils.isEmpty(channelOrder.price)) {
            return;
        }
        LogUtils.i("QRPay con==" + context.toString());
        LogUtils.i("QRPay orderPrice==" + channelOrder.price);
        LogUtils.i("QRPay id==" + channelOrder.classKeyId);
        LogUtils.i("QRPay name==" + ages+name+channelOrder.title);
        LogUtils.i("QRPay paymode==" + channelOrder.paymode);
        this.con = context;
        this.onHandlers = onHandler;
        // Cleared so a pay-button press from an earlier order does not turn this order's first
        // unpaid reply into a no_pay toast.
        this.isClickPayButton = false;
        huanId = GlobalMethod.getPreferences(context, "eduId");
        if (!TextUtils.isEmpty(huanId)) {
            GlobalMethod
            .showProgressDialog((Activity)con,this.handler,con.getString(R.string.please_wait));
            RequestParams params = new RequestParams();
            params.addBodyParameter("huanId", huanId);
            params.addBodyParameter("entityId", channelOrder.classKeyId);
            params.addBodyParameter("entityName", ages+name+channelOrder.title);
            params.addBodyParameter("buyType", "class");
            params.addBodyParameter("price", channelOrder.price);
            params.addBodyParameter("paymode", channelOrder.paymode);
            params.addBodyParameter("clientCode", "ott_child");
            params.addBodyParameter("channel", UpdateTagSingleton.getUPDATE_TAG(context));
            params.addBodyParameter("version", GlobalMethod.getVersionName(context));
            HttpUtils httpUitl = new HttpUtils();
            httpUitl.send(HttpRequest.HttpMethod.POST,
                    ConstantUtil.PRE_URL_FOR_ANDROID + "wxp_initHuanQRcode.ws?", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String qrError) {
                            LogUtils.e("QRPay Error==" + qrError);
                            // The failure path sends MESSAGE_FALID, which also cancels the
                            // progress dialog through stopQuery.
                            handler.sendEmptyMessage(MESSAGE_FALID);
                            closeQRCodeDialog();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> qrResult) {
                            LogUtils.i("QR server info=" + qrResult.result);
                            String qrInfo = qrResult.result;
                            GlobalMethod.cancelProgressDialog();
                            if (!TextUtils.isEmpty(qrInfo)) {
                                // qrCode is shared with the dialog, the pay button and the
                                // handler, which all read its order number.
                                qrCode = JSONObject.parseObject(qrInfo, QRCode.class);
                                if (!TextUtils.isEmpty(qrCode.getQrcode())) {
                                    // An order already awaiting the buyer (status WAIT_BUYER_PAY
                                    // or code 02) gets the dialog with the pay button and no
                                    // automatic polling. A WAIT_SCAN_CODE order hides the button
                                    // and starts polling at once. Any other status shows nothing.
                                    if (WAIT_BUYER_PAY.equals(qrCode.getStatus())
                                            || ORDER_02.equals(qrCode.getCode())) {
                                        showQRCodeDialog(true);
                                    } else if (WAIT_SCAN_CODE.equals(qrCode.getStatus())) {
                                        showQRCodeDialog(false);
                                        handler.sendEmptyMessage(MESSAGE_NOT_PAY);
                                    }
                                } else {
                                    LogUtils.i("QR URL IS NULL");
                                    closeQRCodeDialog();
                                    showToastCenter(R.string.qr_url_null);
                                }
                            } else {
                                LogUtils.i("QR INFO IS NULL");
                                closeQRCodeDialog();
                                showToastCenter(R.string.qr_url_null);
                            }
                        }
                    });
        }
    }

    /**
     * Builds and shows the dialog only when none exists, so a call while one is open keeps the old
     * image and mode.
     */
    private void showQRCodeDialog(boolean isVisiblePay) {
        if (dialog == null) {
            dialog = new Dialog(con,R.style.common_dialog);
            dialog.setContentView(R.layout.qrcode_pay_dialog);
            BitmapUtils bitmapUtils = new BitmapUtils(con);
            ImageView qrCodeImage = (ImageView)dialog.findViewById(R.id.qrcode_images);
            bitmapUtils.display(qrCodeImage, qrCode.getQrcode());
            // Back key or closeQRCodeDialog both land here: polling stops and the dialog reference
            // is dropped, so the next order builds a fresh one.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface arg0) {
                    stopQuery();
                    dialog = null;
                }
            });
            qrHint = (TextView)dialog.findViewById(R.id.qrcode_hint);
            qrCodePayBut = (Button)dialog.findViewById(R.id.qrcode_pay);
            TextView qrOrderId = (TextView)dialog.findViewById(R.id.orderId);
            qrOrderId.setText(qrCode.getOrderNum());
            // Pay-button mode sets isStopQuery, so the handler never starts the countdown and
            // status checks happen only on a press.
            if (isVisiblePay) {
                isStopQuery = true;
                qrCodePayBut.setVisibility(View.VISIBLE);
                qrHint.setText(R.string.have_pay_order);
                qrCodePayBut.requestFocus();
                qrCodePayBut.requestFocusFromTouch();
            } else {
                isStopQuery = false;
                qrCodePayBut.setVisibility(View.GONE);
                qrHint.setText(R.string.qrcode_hint);
            }
            // Each press marks the click, shows a confirming spinner and sends one query; the
            // reply either confirms payment or, five seconds later, leads to the no_pay toast.
            qrCodePayBut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    LogUtils.i("正在确认中，请稍后……");
                    if (qrCode != null) {
                        isClickPayButton = true;
                        GlobalMethod.showProgressDialog((Activity)con, handler, con.getString(R.string.please_wait_ok));
                        queryHuanQRstatus(qrCode.getOrderNum());
                    }
                }
            });

            dialog.findViewById(R.id.qrcode_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeQRCodeDialog();
                }
            });
            dialog.show();
        }
    }

    /**
     * Acts only while the dialog is showing; cancel() fires the cancel listener, which runs
     * stopQuery.
     */
    private void closeQRCodeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Skips the request when the order number is empty. A reply counts as paid when orderStatus is
     * open, payStatus is 00 or qrcodeStatus is TRADE_SUCCESS; otherwise MESSAGE_NOT_PAY is
     * scheduled five seconds later. An empty body or a null parse schedules nothing, so polling
     * halts.
     */
    private void queryHuanQRstatus(String orderNum) {
        if (!TextUtils.isEmpty(orderNum)) {
            RequestParams queryParams = new RequestParams();
            queryParams.addBodyParameter("orderNum", orderNum);
            HttpUtils queryHttpUtils = new HttpUtils();
            queryHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtil.PRE_URL_FOR_ANDROID
                    + "wxp_queryHuanQRorder.ws?", queryParams, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException exception, String status) {
                    LogUtils.d("QR Status Error==" + status);
                    handler.sendEmptyMessage(MESSAGE_FALID);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i("QR Status onSuccess==" + responseInfo.result);
                    String statusInfo = responseInfo.result;
                    if (!TextUtils.isEmpty(statusInfo)) {
                        qrcodeStatus = JSONObject.parseObject(statusInfo, QRCodeStatus.class);
                        if (qrcodeStatus != null) {
                            if (ORDER_STATUS_OPEN.equals(qrcodeStatus.orderStatus)
                                    || ORDER_00.equals(qrcodeStatus.payStatus))
                                handler.sendEmptyMessage(MESSAGE_PAID);
                            else if (TRADE_SUCCESS.equals(qrcodeStatus.qrcodeStatus)) {
                                handler.sendEmptyMessage(MESSAGE_PAID);
                            } else {
                                handler.sendEmptyMessageDelayed(MESSAGE_NOT_PAY, 5 * 1000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-posts itself every second until stopQuery removes it; from 180 it reaches 0 after 180
     * seconds, and the next unpaid reply then stops polling.
     */
    private Runnable waitPayRun = new Runnable() {

        @Override
        public void run() {
            waitPayTime--;
            handler.postDelayed(waitPayRun, 1 * 1000);
        }
    };

    /**
     * With the dialog open and a known status, switches the hint and shows the pay button so the
     * user can check by hand; then cancels the countdown and pending polls, restores 180, clears
     * the status and blocks automatic polling.
     */
    private void stopQuery() {
        if (qrcodeStatus != null && dialog != null && dialog.isShowing()) {
            if (WAIT_BUYER_PAY.equals(qrcodeStatus.qrcodeStatus)) {
                qrHint.setText(R.string.have_pay_order);
            } else if (WAIT_SCAN_CODE.equals(qrcodeStatus.qrcodeStatus)) {
                qrHint.setText(R.string.qrcode_wait_pay);
            }
            qrCodePayBut.setVisibility(View.VISIBLE);
            qrCodePayBut.requestFocus();
            qrCodePayBut.requestFocusFromTouch();
        }
        if (handler != null) {
            LogUtils.i("Stop query or exit");
            handler.removeCallbacks(waitPayRun);
            handler.removeMessages(MESSAGE_NOT_PAY);
            waitPayTime = 180;
            qrcodeStatus = null;
            isStopQuery = true;
        }
        GlobalMethod.cancelProgressDialog();
    }

    /**
     * Centered short toast that uses the stored context, so QRPay must have run first.
     */
    private void showToastCenter(int id) {
        Toast toast = Toast.makeText(con, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
