package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

/**
 *
 * AccessInfo
 *
 */
public class AccessInfo extends AuthInfo {
    /**
     * Request data for one cloud access call: the AuthInfo fields plus message name, receiver,
     * person, token, URL suffix and JSON body. setToAccessHead writes the access fields into a
     * header map.
     */
    private static final String TAG = "AccessInfo";

    /**
     * Both token setters prepend this, so getToken returns the prefixed value. A null token
     * becomes the text "Bearer null", which is never empty.
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    private String mToken;

    private String mJsonBody;

    private String mSuffixUrl;

    private String mMessageName;

    private int mPerson;

    /**
     * Adds the AuthInfo headers first, then messageName, receiver, person and token. Returns
     * false, without adding the access headers, when the map is null, the parent step fails, or
     * messageName, receiver or token is empty.
     */
    boolean setToAccessHead(Map<String, String> headMap) {
        HiAILog.i(TAG, "setToAccessHead");
        if (headMap == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }
        // The parent step runs first; if it fails, the access fields are never checked.
        boolean result = super.setToAuthHead(headMap);
        if (!result) {
            HiAILog.e(TAG, "super error");
            return result;
        }

        // person is not checked here
        if (TextUtils.isEmpty(mMessageName) || TextUtils.isEmpty(mReceiver) || TextUtils.isEmpty(mToken)) {
            result = false;
            HiAILog.e(TAG, "params check error");
        } else {
            headMap.put("messageName", mMessageName);
            headMap.put("receiver", mReceiver);
            // person is an int, so it is always sent, as "0" when never set.
            headMap.put("person", String.valueOf(mPerson));
            headMap.put("token", mToken);
        }
        return result;
    }

    /**
     * The constructor
     */
    public AccessInfo() {
        // With no builder every field keeps its Java default. The Builder defaults for locate,
        // sender and app version apply only through Builder.build().
        this(null);
    }

    /**
     * The token is copied as is, because Builder.setToken has already added the prefix; it is not
     * prefixed twice.
     */
    private AccessInfo(Builder builder) {
        if (builder != null) {
            this.mReceiver = builder.mReceiver;
            this.setDeviceId(builder.mDeviceId);
            this.setSender(builder.mSender);
            this.setLocate(builder.mLocate);
            this.setLanguage(builder.mLanguage);
            this.setAppVersion(builder.mAppVersion);
            this.setLanguage(builder.mLanguage);
            this.setAppName(builder.mAppName);
            this.setDeviceCategory(builder.mDeviceCategory);
            this.setGrsServiceKey(builder.mGrsServiceKey);
            this.setAk(builder.mAk);
            this.setSk(builder.mSk);
            this.setExtensionHeadMap(builder.mExtensionHeadMap);
            this.mMessageName = builder.mMessageName;
            this.mPerson = builder.mPerson;
            this.mToken = builder.mToken;
            this.mSuffixUrl = builder.mSuffixUrl;
        }
    }

    /**
     * The Builder has no body setter, so this stays null until setBody is called on the built
     * object.
     */
    public String getJsonBody() {
        return this.mJsonBody;
    }

    public String getMessageName() {
        return this.mMessageName;
    }

    public int getPerson() {
        return this.mPerson;
    }

    public String getReceiver() {
        return this.mReceiver;
    }

    public String getToken() {
        return this.mToken;
    }

    /**
     * Returns only the suffix that was set, not a full address.
     */
    public String getUrl() {
        return this.mSuffixUrl;
    }

    public void setBody(String jsonBody) {
        this.mJsonBody = jsonBody;
    }

    /**
     * The argument is ignored and nothing is stored.
     */
    @Deprecated
    public void setDeviceType(int deviceType) {
    }

    public void setMessageName(String messageName) {
        this.mMessageName = messageName;
    }

    public void setPerson(int person) {
        this.mPerson = person;
    }

    public void setReceiver(String receiver) {
        this.mReceiver = receiver;
    }

    /**
     * A token that already carries the prefix gets it twice: "Bearer abc" becomes "Bearer Bearer
     * abc".
     */
    public void setToken(String token) {
        this.mToken = TOKEN_PREFIX + token;
    }

    public void setUrl(String url) {
        this.mSuffixUrl = url;
    }

    /**
     * Builder static object to use to build class,set the return type of setter method as Builder type.
     */
    @SuppressWarnings({"checkstyle:HideUtilityClassConstructor", "checkstyle:FinalClass"})
    public static class Builder {

        private String mAk;

        private String mAppName;

        // These field defaults apply only to objects created with build().
        private String mAppVersion = "11-1";

        private String mDeviceCategory;

        private String mDeviceId;

        private Map<String, String> mExtensionHeadMap;

        private String mGrsServiceKey;

        private String mLanguage;

        private String mLocate = "CN";

        private String mMessageName;

        private int mPerson;

        private String mReceiver;

        private String mSender = "pdk";

        private String mSk;

        private String mToken;

        private String mSuffixUrl;

        /**
         * Set the extension header map, ignored when null or larger than 100 entries
         *
         * @param extensionHeadMap is added to header.
         * @return Builder object
         */
        public Builder setExtensionHeadMap(Map<String, String> extensionHeadMap) {
            // Exactly 100 entries is accepted. A null map or one with 101 or more entries keeps
            // the earlier value. The builder keeps the caller's map itself, not a copy.
            if (extensionHeadMap != null && extensionHeadMap.size() <= 100) {
                this.mExtensionHeadMap = extensionHeadMap;
            }
            return this;
        }

        /**
         * build a object for AccessInfo class.
         *
         * @return an object of AccessInfo Class
         */
        public AccessInfo build() {
            // Each call makes a new AccessInfo from the current builder state, so one builder can
            // produce several objects.
            return new AccessInfo(this);
        }

        /**
         * To set access key
         *
         * @param ak is the access key
         * @return Builder object
         */
        public Builder setAk(String ak) {
            this.mAk = ak;
            return this;
        }

        /**
         * Set App name
         *
         * @param appName name of the app
         * @return Builder Object
         */
        public Builder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        /**
         * Set App version
         *
         * @param appVersion version of the app
         * @return Builder Object
         */
        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        /**
         * To set Device type
         *
         * @param deviceCategory category of the device, to set the deviceCategory
         * @return Builder Object
         */
        public Builder setDeviceCategory(String deviceCategory) {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        /**
         * Set device id of the caller.
         *
         * @param deviceId id of the device
         * @return Builder object
         */
        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * Set the key of GRS
         *
         * @param grsServiceKey service key of GRS
         * @return Builder object
         */
        public Builder setGrsServiceKey(String grsServiceKey) {
            this.mGrsServiceKey = grsServiceKey;
            return this;
        }

        /**
         * Set the language.
         *
         * @param language is used to access cloud
         * @return Builder object
         */
        public Builder setLanguage(String language) {
            this.mLanguage = language;
            return this;
        }

        /**
         * Set the locate.
         *
         * @param locate is used to obtain the address of the cloud. The default value is "CN"
         * @return Builder object
         */
        public Builder setLocate(String locate) {
            this.mLocate = locate;
            return this;
        }

        /**
         * Set messagename of the cloud system, To know what operation to be performed for a specific service
         *
         * @param messageName is non-empty string
         * @return Builder Object
         */
        public Builder setMessageName(String messageName) {
            this.mMessageName = messageName;
            return this;
        }

        /**
         * Set person of the app
         *
         * @param person value of the person
         * @return instance of Builder class
         */
        public Builder setPerson(int person) {
            this.mPerson = person;
            return this;
        }

        /**
         * Set receiver of the cloud, To know where to route a specific message
         *
         * @param receiver string info of the receiver
         * @return instance of Builder Class
         */
        public Builder setReceiver(String receiver) {
            this.mReceiver = receiver;
            return this;
        }

        /**
         * Set the sender of the cloud access info.
         *
         * @param sender object of the sender
         * @return instance of Builder Class
         */
        public Builder setSender(String sender) {
            this.mSender = sender;
            return this;
        }

        /**
         * Set secretKey in cloud access info.
         *
         * @param sk is the secret key
         * @return instance of Builder Class
         */
        public Builder setSk(String sk) {
            this.mSk = sk;
            return this;
        }

        /**
         * Set tokens in the authinfo, prefixed with "Bearer "
         *
         * @param token key to get cloud access
         * @return instance of Builder
         */
        public Builder setToken(String token) {
            // Same prefix as AccessInfo.setToken. Calling this again replaces the token; it does
            // not add a second prefix to the stored value.
            this.mToken = TOKEN_PREFIX + token;
            return this;
        }

        /**
         * Set the suffix URL
         *
         * @param suffixUrl suffix of the URL
         * @return Builder Object
         */
        public Builder setUrl(String suffixUrl) {
            this.mSuffixUrl = suffixUrl;
            return this;
        }
    }

}
