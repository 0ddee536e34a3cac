/*
 * Static helpers for an Android shopping client. They convert reminder repeat codes and
 * second-based timestamps to text, format prices to two decimals, show a one-button alert dialog,
 * scale RelativeLayout margins and sizes by a width ratio, and send server requests. Most request
 * methods build a string map of parameters and pass it, with a module name, an action name and a
 * numeric code, to ReqUtil.connect. The map is usually the member id and password from the
 * application's user info, or a secondary device id for a guest. The success callback parses the
 * JSON reply and reports back by sending a Message to the supplied Handler, marked by its what
 * value or bundle keys, or by showing a Toast. No request method returns data, so callers must
 * wait for the Handler message.
 */
package com.garteno.huatuo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.model.UserInfo;
import com.common.internet.ResponseEntity;
import com.syvodor.push.tool.PushManager;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * 提醒状态转换
     * 
     * @param repeat
     */
    public static String remindStatusConversion(int repeat) {
        // Codes 1 to 3 map to hourly, daily and weekly. Zero and any other value, negatives
        // included, fall back to the never-repeat text, so the result is never empty.
        String str = "";
        if (repeat == 0) {
            str = "从不重复";
        } else if (repeat == 1) {
            str = "每小时";
        } else if (repeat == 2) {
            str = "每天";
        } else if (repeat == 3) {
            str = "每周";
        } else {
            str = "从不重复";
        }
        return str;
    }

    /**
     * 把秒级时间戳转换为时间（yyyy-MM-dd-HH-mm-ss）
     * 
     * @param time
     */
    public static String getTimeStamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        // Long.valueOf throws NumberFormatException on null or non-numeric text. The input is in
        // seconds, so it is multiplied by 1000 to get the milliseconds Date expects: "1500000000"
        // becomes 1500000000000 ms. SimpleDateFormat formats in the device's default time zone.
        long seconds = Long.valueOf(time);
        return sdf.format(new Date(seconds * 1000));
    }

    /**
     * 把时间（yyyy-MM-dd-HH-mm-ss）转换为秒级时间戳
     * 
     * @param timeStamp
     */
    public static String getTime(String timeStamp) {
        long l;
        String time = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        try {
            Date d = sdf.parse(timeStamp);
            l = d.getTime();
            // Keeping the first 10 digits of the millisecond value drops its last three, which
            // gives whole seconds for 13-digit millisecond counts: 1500000000000 gives
            // "1500000000".
            time = String.valueOf(l).substring(0, 10);
        } catch (Exception e) {
            // Text that does not match the dash-separated pattern lands here, so time stays null
            // and null is returned.
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 替换时间（设置时转换用）
     * 
     * @param time
     */
    public static String replaceTime(String time, String hour, String minutes) {
        // 通过系统时间转换为时间
        String timeStamp = System.currentTimeMillis() + "";
        // The first 10 digits of the current milliseconds are whole seconds. Formatting them gives
        // yyyy-MM-dd-HH-mm-ss, which the split turns into six parts: year, month, day, hour,
        // minute and second.
        String data = getTimeStamp(timeStamp.substring(0, 10));
        String[] datas = data.split("-");
        // Index 3 is the hour and index 4 the minute. The caller's strings go in as given, with no
        // padding or range check, and the current seconds are kept.
        datas[3] = hour;
        datas[4] = minutes;
        data = "";
        // Rejoins the six parts with a dash between each and none after the last. With hour "08"
        // and minutes "30", Y-M-D-13-45-12 becomes Y-M-D-08-30-12.
        for (int i = 0; i < datas.length; i++) {
            if (i == datas.length - 1) {
                data += datas[i];
            } else {
                data += datas[i] + "-";
            }
        }
        return data;
    }

    /**
     * 截取小数点后两位
     * 
     * @param argStr
     */
    public static String getFloatDotStr(String argStr) {
        // Float.valueOf throws NumberFormatException on null or non-numeric text. Parsing to float
        // limits the value to about seven significant digits before formatting.
        float arg = Float.valueOf(argStr);
        // The pattern keeps at least one integer digit and rounds with DecimalFormat's default
        // HALF_EVEN mode, so "3.456" gives "3.46" and "5" gives "5.00".
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(arg);
    }

    /**
     * msg为空时提示信息为其他错误
     * 
     * @param context
     * @param msg
     */
    public static void dialog(Context context, String msg) {
        String message;
        // Calling equals on the literal is null-safe, so null and empty text both get the generic
        // error text.
        if ("".equals(msg) || msg == null) {
            message = "其他错误";
        } else {
            message = msg;
        }
        // The context must be able to host a window, normally an Activity. The single positive
        // button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("信息");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(message);
        builder.create();
        builder.show();
    }

    /**
     * 获取默认地址
     * 
     * @param context
     * @param handler
     */
    public static void getDefaultAddr(final Context context, final Handler handler) {
        // getUserInfo() is dereferenced without a null check, so a user must be logged in before
        // this is called.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
                .getMemberId());
        map.put("password", HuatuoApplication.getInstance().getUserInfo()
                .getPwd());
        map.put("isDefault", "0");
        ReqUtil.connect(map, "member", "GetAddressList",
                12, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String resultString = status.getContentAsString();
                        HashMap<String, Object> result = JsonUtil
                                .parseJsonFinal(resultString);

                        // Only an errorCode of "0" with a non-empty AddressList takes effect. The
                        // first entry is stored and what=4 is sent. An empty list does nothing,
                        // and any other code shows the no-data Toast.
                        if (result.containsKey("errorCode")
                                && "0".equals(result.get("errorCode"))) {
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> addressList = (ArrayList<HashMap<String, Object>>) result
                                    .get("AddressList");
                            if (null != addressList && addressList.size() > 0) {
                                // This shared static field is set inside the asynchronous callback
                                // just before what=4 is sent, so readers should wait for that
                                // message.
                                Constant.addressDefaultMap = addressList.get(0);
                                Message msg = new Message();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                        }

                    }
                }));
    }

    /**
     * 获取Push
     * @param context
     */
    public static void OpenPush(final Context context) {
        UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        // A guest registers with memberId "0" and a null password. A logged-in user sends their
        // member id and password.
        if (userInfo != null) {
            map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
                    .getMemberId());
            map.put("password", HuatuoApplication.getInstance().getUserInfo()
                    .getPwd());
        } else {
            map.put("memberId", "0");
            map.put("password", null);
        }
        // The deviceId sent is the push library's id for this context, taken from getSysImei.
        map.put("deviceId", getSysImei(context));
        map.put("phoneType", "android");
        // Both flags are read from the private "huatuo" preferences, default to 0 when never
        // saved, and are sent as text.
        map.put("ZidongClose", context.getSharedPreferences("huatuo", Context.MODE_PRIVATE).getInt("zidongClose", 0) + "");
        map.put("CuxiaoClose", context.getSharedPreferences("huatuo", Context.MODE_PRIVATE).getInt("cuxiaoClose", 0) + "");
        ReqUtil.connect(map, "member", "PostDeviceID", 64, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

            @Override
            public void get(ResponseEntity status) {
                // The reply is only parsed. Nothing is stored or reported, and a malformed body
                // just prints a stack trace.
                String s = status.getContentAsString();
                try {
                    @SuppressWarnings("unused")
                    JSONObject object = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 获取推送设备ID
     * 
     * @param c
     */
    private static String getSysImei(Context c) {
        // Returns the id that PushManager gives for this context.
        return PushManager.getInstance().getDeviceId(c);
    }

    /**
     * 获取商品数量
     * 
     * @param context
     * @param handler
     */
    public static void getGoodSums(final Context context, final Handler handler) {
        String userName = "";
        String password = "";
        // A guest is identified by the application's secondary device id with an empty password. A
        // logged-in user is identified by member id and password.
        if (HuatuoApplication.getInstance().getUserInfo() == null) {
            userName = HuatuoApplication.getInstance().getDeviceId_2();
        } else {
            userName = HuatuoApplication.getInstance().getUserInfo()
                    .getMemberId();
            password = HuatuoApplication.getInstance().getUserInfo().getPwd();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", userName);
        map.put("password", password);
        ReqUtil.connect(map, "cart", "GetCartList", 37, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

            @Override
            public void get(ResponseEntity status) {
                String s = status.getContentAsString();
                try {
                    JSONObject object = new JSONObject(s);
                    // Only errorCode 0 with a non-empty CartList sends what=3, with arg1 set to
                    // the number of entries. An empty cart, a non-zero code or a JSON error sends
                    // no message.
                    if (object.getInt("errorCode") == 0) {
                        // CartList is read as text and then parsed again as an array.
                        String cateList = object.getString("CartList");
                        JSONArray array = new JSONArray(cateList);
                        if (array.length() > 0) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.arg1 = array.length();
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));

    }

    /**
     * 获取分享信息
     * 
     * @param context
     * @param handler
     */
    public static void getSoftWareShareData(final Context context,
            final Handler handler) {
        // Unlike the other requests, this uses lxconnect and sends no parameter map.
        ReqUtil.lxconnect(null, "sys", "Ruanjianfenxiang",
                12, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String resultString = status.getContentAsString();
                        // A null body makes the second test false, so null and empty replies both
                        // reach the no-data Toast.
                        if (!"".equals(resultString) && resultString != null) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                // The share text joins wenzi, wwwUrl and wapUrl with two and then
                                // five spaces. A missing key throws JSONException and no message
                                // is sent.
                                String content = object.getString("wenzi")
                                        + "  " + object.getString("wwwUrl")
                                        + "     " + object.getString("wapUrl");
                                // what is left at its default 0, so the handler must recognise
                                // this message by its content and androidImageUrl bundle keys.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("content", content);
                                bundle.putString("androidImageUrl",
                                        object.getString("androidImageUrl"));
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));

    }

    /**
     * 获取积分数量
     * 
     * @param context
     * @param handler
     */
    public static void getGetMemberCoin(final Context context,
            final Handler handler) {
        HashMap<String, String> map = new HashMap<String, String>();
        // With no logged-in user no request is made, so the handler gets no message.
        if (HuatuoApplication.getInstance().getUserInfo() != null) {
            map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
                    .getMemberId());
            map.put("password", HuatuoApplication.getInstance().getUserInfo()
                    .getPwd());

            ReqUtil.connect(map, "member", "GetMemberCoin",
                    72, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                        @Override
                        public void get(ResponseEntity status) {
                            String s = status.getContentAsString();
                            try {
                                JSONObject object = new JSONObject(s);
                                // On success CoinRemain is sent as text under the key content with
                                // what=6. Otherwise the server's errorMessage is shown as a long
                                // Toast.
                                if (object.getInt("errorCode") == 0) {
                                    String content = object
                                            .getString("CoinRemain");
                                    Message msg = new Message();
                                    msg.what = 6;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("content", content);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else {
                                    Toast.makeText(context,
                                            object.getString("errorMessage"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }));
        }
    }

    /**
     * 判断coupon是否使用
     * 
     * @param context
     * @param handler
     * @param couponCode
     * @param couponVerifycode
     */
    public static void checkCouponIsUse(final Context context,
            final Handler handler, String couponCode, String couponVerifycode) {
        HashMap<String, String> map = new HashMap<String, String>();
        // User info is dereferenced without a null check. Only the member id and the two coupon
        // values are sent, with no password.
        map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
                .getMemberId());
        map.put("couponCode", couponCode);
        map.put("couponVerifycode", couponVerifycode);
        ReqUtil.connect(map, "cart", "CheckCoupon",
                44, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String s = status.getContentAsString();
                        try {
                            JSONObject object = new JSONObject(s);
                            // Both outcomes send what=7 with the server's errorMessage under
                            // content. Only success adds couponMoney, so the handler can tell the
                            // two apart by whether that key is present.
                            if (object.getInt("errorCode") == 0) {
                                String content = object
                                        .getString("errorMessage");
                                Message msg = new Message();
                                msg.what = 7;
                                Bundle bundle = new Bundle();
                                bundle.putString("content", content);
                                bundle.putString("couponMoney",
                                        object.getString("couponMoney"));
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                String content = object
                                        .getString("errorMessage");
                                Message msg = new Message();
                                msg.what = 7;
                                Bundle bundle = new Bundle();
                                bundle.putString("content", content);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }));
    }

    /**
     * 获取默认搜索关键字
     * 
     * @param context
     * @param handler
     */
    public static void pharmacistSpeakKeyword(final Context context,
            final Handler handler) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Asks for one item on the first page with an empty keyword, so the reply can supply
        // defaultKeyword.
        map.put("pageNo", "1");
        map.put("pageSize", "1");
        // The one-argument URLEncoder.encode uses the platform default charset.
        map.put("keyword", URLEncoder.encode(""));

        ReqUtil.connect(map, "shop", "yaoshishuo",
                20, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String s = status.getContentAsString();
                        try {
                            JSONObject object = new JSONObject(s);
                            // Success sends defaultKeyword in a message whose what is the default
                            // 0, the same value as getSoftWareShareData's message.
                            if (object.getInt("errorCode") == 0) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("defaultKeyword",
                                        object.getString("defaultKeyword"));
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                Toast.makeText(context,
                                        object.getString("errorMessage"),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * 更新购物车数量
     * 
     * @param mList
     * @param context
     */
    public static void updateCartNum(List<OrderModel> mList, Context context) {
        String cartIdAndSumStr = "";
        // Builds cartId_buyNum pairs joined by commas. Carts 5 and 9 with counts 2 and 1 give
        // "5_2,9_1,", and the trailing comma is cut next. An empty list sends no request, and a
        // null list throws NullPointerException.
        if (mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                cartIdAndSumStr += mList.get(i).getCartId() + "_"
                        + mList.get(i).getBuyNum() + ",";
            }
            if (cartIdAndSumStr.length() > 1) {
                cartIdAndSumStr = cartIdAndSumStr.substring(0,
                        cartIdAndSumStr.length() - 1);
                HashMap<String, String> map = new HashMap<String, String>();
                String userName = "";
                String password = "";
                // A guest uses the secondary device id with an empty password, the same identity
                // rule as getGoodSums.
                if (HuatuoApplication.getInstance().getUserInfo() == null) {
                    userName = HuatuoApplication.getInstance()
                            .getDeviceId_2();
                } else {
                    userName = HuatuoApplication.getInstance()
                            .getUserInfo().getMemberId();
                    password = HuatuoApplication.getInstance()
                            .getUserInfo().getPwd();
                }
                map.put("memberId", userName);
                // The parameter name is sent exactly as cardId_buyNum.
                map.put("cardId_buyNum", cartIdAndSumStr);
                map.put("password", password);
                ReqUtil.connect(map, "cart", "UpdateCartNum",
                        70, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                            @Override
                            public void get(ResponseEntity status) {
                                // Nothing from the reply is passed back to the caller. A parse
                                // error only prints a stack trace.
                                String s = status.getContentAsString();
                                try {
                                    JSONObject object = new JSONObject(s);
                                    @SuppressWarnings("unused")
                                    int code = object.getInt("errorCode");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
            }

        }
    }

    /**
     * 商品信息更新
     * 
     * @param context
     */
    public static void getUpdateCartMemberId(final Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Runs only for a logged-in user. It sends the member id together with the secondary
        // device id that getGoodSums and updateCartNum send as memberId for a guest.
        if (HuatuoApplication.getInstance().getUserInfo() != null) {
            map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
                    .getMemberId());
            map.put("memberIdStr",
                    HuatuoApplication.getInstance().getDeviceId_2());
            map.put("password", HuatuoApplication.getInstance().getUserInfo()
                    .getPwd());

            ReqUtil.connect(map, "cart", "UpdateCartMemberId",
                    75, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                        @Override
                        public void get(ResponseEntity status) {
                            // The reply body is read and then ignored.
                            status.getContentAsString();
                        }

                    }));
        }
    }
    
    /**
     * 界面适配
     * 
     * @param view
     */
    public static void resetRL(View... view) {
        // rate is HandlerUI's width ratio for the application's mode width. At exactly 1 the views
        // are left unchanged.
        float rate = HandlerUI.getWidthRoate(HuatuoApplication.getInstance().getMode_w());
        if (null != view && rate != 1) {
            // Every view must have RelativeLayout.LayoutParams, or the cast throws
            // ClassCastException.
            for (View v : view) {
                // 左上右下
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                // Each margin is scaled and truncated toward zero, so a 15 px margin at rate 1.5
                // becomes 22. A second call scales the already scaled margins again.
                layoutParams.leftMargin = (int) (layoutParams.leftMargin * rate);
                layoutParams.rightMargin = (int) (layoutParams.rightMargin * rate);
                layoutParams.topMargin = (int) (layoutParams.topMargin * rate);
                layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * rate);
                v.setLayoutParams(layoutParams);
            }
        }
    }
    
    /**
     * Uses the same ratio and cast rule as resetRL but scales width and height instead of margins,
     * so a height of 100 at rate 0.75 becomes 75.
     */
    public static void resetRLBack(View... view) {
        float rate = HandlerUI.getWidthRoate(HuatuoApplication.getInstance().getMode_w());
        if (null != view && rate != 1) {
            for (View v : view) {
                // 宽高
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                layoutParams.height = (int) (layoutParams.height * rate);
                layoutParams.width = (int) (layoutParams.width * rate);
                v.setLayoutParams(layoutParams);
            }
        }
    }
}
