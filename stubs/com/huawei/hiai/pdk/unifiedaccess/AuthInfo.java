// Stand-in for the HiAI SDK's authentication fields of a cloud request (vendor code).
package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import java.util.Map;

public class AuthInfo {
    private String mAk;
    private String mSk;
    private String mGrsServiceKey;
    private String mDeviceId;
    private String mSender;
    private String mLocate;
    private String mLanguage;
    private String mAppVersion;
    private String mAppName;
    private String mDeviceCategory;
    private Map<String, String> mExtensionHeadMap;
    /** Receiver of an access request; AccessInfo fills it. */
    protected String mReceiver;

    public AuthInfo() {
    }

    /** The fields the caller has: access and secret key, sub-user, client info, device id, app name. */
    public AuthInfo(String ak, String sk, String subUserName, String clientInfo, String deviceId, String appName) {
        mAk = ak;
        mSk = sk;
        mSender = subUserName;
        mDeviceCategory = clientInfo;
        mDeviceId = deviceId;
        mAppName = appName;
    }

    /** Access and secret key must be given. */
    public boolean checkParaIsValid() {
        return !TextUtils.isEmpty(mAk) && !TextUtils.isEmpty(mSk);
    }

    /** Adds the set fields and the extension headers to a request's headers; false when invalid. */
    public boolean setToAuthHead(Map<String, String> headMap) {
        if (headMap == null || !checkParaIsValid()) {
            return false;
        }
        String[][] heads = {{"deviceId", mDeviceId}, {"sender", mSender}, {"locate", mLocate},
            {"language", mLanguage}, {"appVersion", mAppVersion}, {"appName", mAppName},
            {"deviceCategory", mDeviceCategory}};
        for (String[] head : heads) {
            if (!TextUtils.isEmpty(head[1])) {
                headMap.put(head[0], head[1]);
            }
        }
        if (mExtensionHeadMap != null) {
            headMap.putAll(mExtensionHeadMap);
        }
        return true;
    }

    public void setExtensionHeadMap(Map<String, String> extensionHeadMap) {
        mExtensionHeadMap = extensionHeadMap;
    }

    public String getAk() {
        return mAk;
    }

    public void setAk(String ak) {
        mAk = ak;
    }

    public String getSk() {
        return mSk;
    }

    public void setSk(String sk) {
        mSk = sk;
    }

    public String getGrsServiceKey() {
        return mGrsServiceKey;
    }

    public void setGrsServiceKey(String grsServiceKey) {
        mGrsServiceKey = grsServiceKey;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public void setLocate(String locate) {
        mLocate = locate;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setDeviceCategory(String deviceCategory) {
        mDeviceCategory = deviceCategory;
    }
}
