/*
 * Builds, encrypts and parses the ad server request for one ad slot. prepare fixes the ad count,
 * and getRawData serializes device, app and slot data into a UTF-8 JSON body. getRequest takes the
 * HTTP request from BaseAdRequest, adds m2id and encrypts it with a lazily fetched AES key. parse
 * decrypts the response with that same cached key and turns each ad element into a CacheAd. None
 * of these methods throws on failure: the body becomes empty, the request null, or parse returns
 * an error ActionResult.
 */
package com.ak.torch.c.request;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ak.app.AppInfo;
import com.ak.common.ActionResult;
import com.ak.common.AppContext;
import com.ak.common.hash.FileHashUtil;
import com.ak.base.log.Logger;
import com.ak.common.text.TextFilter;
import com.ak.common.time.TimeUtil;
import com.ak.crypto.CryptoKeys;
import com.ak.crypto.Encryptor;
import com.ak.device.CarrierUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.device.ScreenInfo;
import com.ak.device.WifiInfo;
import com.ak.http.HttpRequest;
import com.ak.location.LocationInfo;
import com.ak.ad.model.AdSlot;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.Config;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.torch.core.request.BaseAdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequest extends BaseAdRequest {

    /**
     * Cached user id; it stays empty until getUid succeeds, so a failed computation is retried on
     * the next call.
     */
    private String uid = "";
    // AES密钥
    private byte[] aesKey;

    public AdRequest(AdSlot adSlot, String key) {
        super(adSlot, key);
    }

    @Override
    public final String getUrl() {
        return SdkConfig.adServerUrl;
    }

    @Override
    public final void prepare() {
        // 未设置广告数量时取请求数量，仍未设置则默认为1
        int adsNum = adInfo.getAdCount();
        // Examples: an ad count of 0 with a request count of 3 becomes 3; if both are zero or
        // negative it becomes 1; a positive ad count is left as is.
        if (adsNum <= 0) {
            int requestAdsNum = adInfo.getRequestAdCount();
            if (requestAdsNum <= 0) {
                adInfo.setAdCount(1);
            } else {
                adInfo.setAdCount(requestAdsNum);
            }
        }
    }

    @Override
    public final byte[] getRawData() {
        byte[] result;
        try {
            JSONObject jo = new JSONObject();
            // The version, channel and os fields are fixed; the other fields are read from device,
            // network, location and app helpers at call time.
            jo.put("pver", 4);                                      // 协议版本号
            jo.put("sdkv", SdkConfig.getSdkVersion());                        //  SDK版本号
            jo.put("sdkcorev", "1010");                             // SDK内核版本号
            jo.put("channelid", 9);                                 // 渠道id
            jo.put("os", 1);                                        // 操作系统
            jo.put("osv", DeviceInfo.getOsVersion());                // 操作系统版本号
            jo.put("osvint", DeviceInfo.getOsVersionInt());            // 操作系统版本号,int类型的
            jo.put("imei", DeviceInfo.getImei());                  // 设备唯一标识id
            jo.put("imsi", CarrierUtil.getImsi());              // 运营商唯一标识id
            jo.put("androidid", DeviceInfo.getAndroidId());      // AndroidId
            jo.put("mac", WifiInfo.getMac());                        // MAC地址
            jo.put("model", DeviceInfo.getModel());                  // 设备型号
            jo.put("sw", ScreenInfo.getScreenWidth());                          // 屏幕宽
            jo.put("sh", ScreenInfo.getScreenHeight());                         // 屏幕高
            jo.put("dip", ScreenInfo.getDensity());                               // 屏幕密度
            jo.put("brand", String.valueOf(DeviceInfo.getBrand()));           // 设备品牌
            jo.put("serialid", String.valueOf(DeviceInfo.getSerial()));    // 序列号
            jo.put("m2id", DeviceInfo.getM2id());                                // m2id
            jo.put("fp", SdkConfig.getFingerPrint());                                 // 指纹证书
            // Coordinates are parsed to doubles. A string that does not parse throws, and the
            // catch then turns the whole body into an empty array.
            jo.put("lon", Double.parseDouble(LocationInfo.getInstance().getLongitude())); // 手机定位：经度
            jo.put("lat", Double.parseDouble(LocationInfo.getInstance().getLatitude()));  // 手机定位：纬度
            jo.put("carrier", CarrierUtil.getCarrier());                 // 运营商
            jo.put("so", ScreenInfo.getOrientation());                            // 屏幕方向
            jo.put("net", NetworkInfo.getNetworkType());                                                         // 网络类型
            jo.put("time", String.valueOf(TimeUtil.now()));                            // 时间戳
            jo.put("bssid", WifiInfo.getBssid());                                                  // wifi bssid
            jo.put("appv", AppInfo.getVersionName(AppContext.getPackageName()));                      // App版本号
            jo.put("appvint", AppInfo.getVersionCode(AppContext.getPackageName()));                   // App版本号,int类型的
            jo.put("appname", AppInfo.getAppName(AppContext.getPackageName()));                       // App名称
            jo.put("apppkg", AppContext.getPackageName());                                               // App包名
            if (!TextUtils.isEmpty(SdkConfig.appChannel)) {
                jo.put("appchannel", SdkConfig.appChannel);                                    // 渠道名
            }
            jo.put("istest", Config.ADTEST ? 1 : 0);    // 是否启用测试模式
            jo.put("adtype", adInfo.getAdType());                     // 广告类型
            jo.put("displaytype", adInfo.getDisplayType());     // 渲染类型
            // Tags are joined with "_" and extras become a filtered object. Either one is sent
            // empty when it has more than 20 entries.
            jo.put("utag", joinUtags("_", adInfo.getUtags()));
            jo.put("extra", buildExtraJson(adInfo.getExtras()));
            // The slot is rebuilt from the key, the current ad count and the space options, so the
            // count sent reflects prepare only if prepare ran first.
            jo.put("spaces", AdSlot.toJson(new AdSlot[]{new AdSlot(adInfo.getKey(), adInfo.getAdCount(), adInfo.getSpaceOptions())}));
            jo.put("uid", getUid());
            jo.put("reqtype", adInfo.getRequestType());             // 请求类型
            if (adInfo.getRecommendTagIds() != null) {
                jo.put("recom_tagid", TextUtils.join("_", adInfo.getRecommendTagIds()));        // 推荐
            }
            if (!TextUtils.isEmpty(adInfo.getRecommendAppName())) {
                jo.put("recom_appname", adInfo.getRecommendAppName());      // 推荐应用名称
                // The package is sent only together with a non-empty recommended app name.
                if (!TextUtils.isEmpty(adInfo.getRecommendAppPackage())) {
                    jo.put("recom_apppkg", adInfo.getRecommendAppPackage()); // 推荐应用包名
                }
            }
            int requestTimes = adInfo.getRequestTimes();    // 请求次数
            // The field is left out only for Integer.MIN_VALUE; zero and negative counts are still
            // sent.
            if (requestTimes != Integer.MIN_VALUE) {
                jo.put("reqtimes", requestTimes);
            }
            result = jo.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // Any exception while building leaves no partial body; the method returns a
            // zero-length array.
            result = new byte[0];
        }
        return result;
    }

    private static String joinUtags(CharSequence sp, HashSet<String> utag) {
        String result;
        // Each tag goes through TextFilter and is kept only if something remains. A null set or
        // more than 20 tags gives "".
        if (null == utag) {
            result = "";
        } else if (utag.size() > 20) {
            Logger.debug("utag数量超过限制！");
            result = "";
        } else {
            final String prefix = "extra \"";
            StringBuilder builder = new StringBuilder();
            for (String s : utag) {
                String temp = TextFilter.filter(s);
                if (!temp.isEmpty()) {
                    builder.append(sp);
                    builder.append(temp);
                    Logger.debug(prefix + s + "\" 校验通过");
                }
            }
            // Every kept tag is preceded by the separator, so dropping the first character removes
            // the leading one: tags a and b give "_a_b", then "a_b". The order follows HashSet
            // iteration and is not fixed.
            if (builder.length() > 1) {
                result = builder.substring(1, builder.length());
            } else {
                result = "";
            }
        }
        return result;
    }

    private static JSONObject buildExtraJson(HashMap<String, String> extras) throws JSONException {
        final JSONObject result = new JSONObject();
        if (null != extras) {
            // More than 20 entries drops all extras and yields an empty object. Otherwise a pair
            // is kept only when both the filtered key and the filtered value are non-empty.
            if (extras.size() > 20) {
                Logger.debug("extra数量超过限制！");
            } else {
                final String prefix = "extra \"";
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    String k = TextFilter.filter(entry.getKey());
                    String v = TextFilter.filter(entry.getValue());
                    if (!(k.isEmpty() || v.isEmpty())) {
                        result.put(k, v);
                        Logger.debug(prefix + k + ":" + v + "\" 校验通过");
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取用户标识，由设备id、包名和上下文哈希值计算得出
     *
     * @return uid
     */

    private String getUid() {
        // The id is the MD5 of the IMEI, the package name and the hash code of
        // AppContext.getContext(), joined together. Any exception leaves it empty.
        if (TextUtils.isEmpty(uid)) {
            try {
                String imei = DeviceInfo.getImei();
                ApplicationInfo info = AppContext.getContext().getApplicationInfo();
                String packageName = info.packageName;
                int hashCode = AppContext.getContext().hashCode();
                String src = imei + packageName + hashCode;
                uid = FileHashUtil.md5(src);
            } catch (Exception ignored) {
            }
        }
        return uid;
    }


    @Override
    public final HttpRequest getRequest() {
        HttpRequest httpRequest = super.getRequest();
        httpRequest.addParam("m2id=" + DeviceInfo.getM2id());
        HttpRequest encryptedHttpRequest;
        try {
            // If encryption throws, an error report carrying the throwable is sent and null is
            // returned, so callers must handle a null request.
            encryptedHttpRequest = Encryptor.encrypt(httpRequest, getAesKey());
        } catch (Throwable throwable) {
            new ErrorReporter(
                    11020001, "请求加密失败")
                    .setThrowable(throwable)
                    .send();
            encryptedHttpRequest = null;
        }
        return encryptedHttpRequest;
    }

    /**
     * The key is fetched once from CryptoKeys and then kept, so parse decrypts this request's
     * response with the same key the request was encrypted with.
     */
    private byte[] getAesKey() {
        if (aesKey == null) {
            aesKey = CryptoKeys.getKey();
        }
        return aesKey;
    }

    @Override
    public final ActionResult parse(byte[] result) {
        byte[] respBytes;
        try {
            byte[] key = getAesKey();
            // A missing key or a null response gives an empty byte array. That becomes an empty
            // string, fails JSON parsing below and ends in jsonParseError.
            if (null == key || key.length <= 0 || null == result) {
                respBytes = new byte[0];
            } else {
                // The cipher uses a fixed IV and no padding, so the input must be a whole number
                // of 16-byte blocks. Otherwise doFinal throws and decryptError is returned.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec iv = new IvParameterSpec("7876348472611109".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                respBytes = cipher.doFinal(result);
            }
        } catch (Throwable throwable) {
            return decryptError(throwable);
        }
        // 校验数据
        ActionResult actionResult;
        if (null == respBytes) {
            actionResult = decryptError(new NullPointerException("empty result"));
        } else {
            ActionResult resultBean = new ActionResult();
            List<CacheAd> nativeAdDataList = new ArrayList<>();
            // The bytes are decoded with the platform default charset. trim then drops leading and
            // trailing characters at or below U+0020, such as zero filler bytes left by unpadded
            // decryption.
            String jsonString = new String(respBytes).trim();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Logger.debug(jsonObject.toString(2));
                String code = jsonObject.optString("errno");
                // Only errno "0" counts as success. Any other value, including a missing one read
                // as "", gives an error result that names the code.
                if ("0".equals(code)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ads");
                    if (null == jsonArray) {
                        actionResult = jsonParseError();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject element = jsonArray.optJSONObject(i);
                            // Null and empty elements are skipped. Each kept element gets an
                            // AdPlacement with the app key, the space ids, the request key, the
                            // current time and its index i in the array.
                            if (null != element && element.keys().hasNext()) {
                                try {
                                    nativeAdDataList.add(new CacheAd(element, new AdPlacement(SdkConfig.appKey, adInfo
                                            .getTorchSpaceId(), adInfo
                                            .getKey(), requestKey, TimeUtil.now(), i, adInfo.getAdType())));
                                } catch (JSONException e) {
                                    // A malformed ad is reported with its JSON text and skipped,
                                    // so one bad element does not fail the others.
                                    String message = element.toString();
                                    ErrorReporter reporter = new ErrorReporter(11032000,
                                            message).setThrowable(e);
                                    reporter.send();
                                }
                            }
                        }
                        // When every element was skipped the result is emptyDataError; otherwise
                        // the list is returned with code 0 and an empty message.
                        if (nativeAdDataList.isEmpty()) {
                            actionResult = emptyDataError();
                        } else {
                            actionResult = fillResult(resultBean, 0, "", nativeAdDataList);
                        }
                    }
                } else {
                    String errorMsg = "请求出错:" + code;
                    actionResult = errorResult(errorMsg);
                }
            } catch (JSONException e) {
                actionResult = jsonParseError();
            }
        }
        return actionResult;
    }
}
