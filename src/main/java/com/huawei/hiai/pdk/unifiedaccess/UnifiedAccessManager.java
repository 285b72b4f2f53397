/*
 * Gives callers access to a cloud service. It resolves a base URL for each service key, either
 * from a static cache or through a blocking GRS lookup in CloudStrategyManager, builds shared
 * request headers, posts through HttpUtil, and returns results as an Optional, a Bundle or an
 * IAccessCallback call. Token requests post AuthBody JSON to the generateToken path. The PKI
 * variant adds an app certificate when one exists and caches parsed tokens per service key under a
 * lock. Async entry points run their blocking counterparts on ThreadPoolManager and report
 * failures through callbackError. Several calls reject a null mContext, so a context must first
 * come from the constructor or from a context-taking method.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;
import com.huawei.security.pkisdk.PKIAuthClient;

import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端能力统一接入服务Manager
 */
public class UnifiedAccessManager {
    /**
     * Alias used to fetch the PKI app certificate only when mContext is null; otherwise the
     * package name is used.
     */
    private static final String AUTH_CERT_ALIAS = "hiai_auth_certs";
    /**
     * Together with AUTH_RECEIVER, this is added only to token request headers, on top of the
     * common access headers.
     */
    private static final String AUTH_MESSAGE_NAME = "generateToken";
    private static final String AUTH_RECEIVER = "AS";
    /**
     * Appended to the resolved base URL for every token post, and also passed to ParseResponse as
     * the key that selects how the reply is parsed.
     */
    private static final String AUTH_URL = "/auth/v3/generateToken";

    /**
     * Sent with the service key to the GRS process; the service key picks which URL comes back.
     */
    private static final String GRS_SERVICE_NAME = "unifiedAccessService";
    /**
     * Appended to the default key's base URL by preConnect; the reply is closed without being
     * read.
     */
    private static final String HEARTBEAT_URL = "/hivoice/v3/hi";
    /**
     * Modulus for the interaction id counter, so header values cycle from 0 to 32765. Starting
     * from 1, the first header carries 2; after 32765 comes (32765 + 1) % 32766 = 0.
     */
    private static final short INTERACTION_ID_TURN = 32766;

    private static final String TAG = "UnifiedAccessManager";

    private static final int THREAD_NUM = 5;
    private static final String TOKEN_PREFIX = "Bearer ";
    /**
     * Held across the whole check-and-refresh in getTokenString, so only one thread at a time can
     * read, fetch and store a cached token.
     */
    private static final Object AUTH_TOKEN_LOCK = new Object();
    /**
     * Created once when the class loads, and sent as sessionId by every instance on every request
     * in the process.
     */
    private static final String REQUEST_UUID = UUID.randomUUID().toString();

    // 按serviceKey缓存的token
    private static Map<String, AuthTokenInfo> sCachedAuthTokenMap = new ConcurrentHashMap<>(2);
    // 对于单次请求中，支持阻塞式+回调式的方法中，通过注册方式一次性将url送入缓存中，对于接口调用中的serviceKey进行替换
    private static Map<String, String> sCachedGrsUrlMap = new ConcurrentHashMap<>(2);

    /**
     * Static, so all instances share one sequence; only getBasicAccessHead changes it, under the
     * class monitor.
     */
    private static short sInteractionId = 1;

    /**
     * Replaced by getAccessToken(AuthInfo, ...) and getAccessResponse, so whichever call sets it
     * last supplies the context for this instance's later requests.
     */
    private Context mContext;

    /**
     * Sent as the content-type header by getBasicAccessHead, so auth posts with a JSON string body
     * carry it too.
     */
    private String mContentType = "multipart/form-data; boundary=hivoice-boundary";

    /**
     * 已废弃，不做任何释放操作
     *
     * @return 固定返回"release finish"
     */
    @Deprecated
    public String releaseAll() {
        // Returns the constant without touching the caches or the thread pool.
        return "release finish";
    }

    /**
     * 构造不带context的manager
     */
    public UnifiedAccessManager() {
        // With a null context, any method that checks mContext fails until a context-taking method
        // sets one.
        this(null);
    }

    /**
     * 构造manager
     *
     * @param context 接口调用方context
     */
    public UnifiedAccessManager(Context context) {
        mContext = context;
    }

    /**
     * 获取token，结果通过callback返回
     *
     * @param authInfo 请求token所需信息，包括accessKey, secretKey等
     * @param context  接口调用方context
     * @param callback 回调接口
     */
    public void getAccessToken(AuthInfo authInfo, Context context, IAccessCallback callback) {
        HiAILog.i(TAG, "getAccessToken with handler");
        if (authInfo == null || callback == null | context == null) {
            HiAILog.e(TAG, "input parameter is null");
            callbackError(callback);
            return;
        }
        // Stored before the pool task is queued, because getAccessTokenAsync rejects the call when
        // mContext is null.
        mContext = context;
        // Forces the INITIATIVE_SET key, so the URL comes from setAccessUrl(String) if one was
        // set, or else from GRS under the default key.
        authInfo.setGrsServiceKey("INITIATIVE_SET");

        // getAccessTokenAsync queues its own pool task, so the network call runs on a second task,
        // not on this one.
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            getAccessTokenAsync(authInfo, callback);
        });
    }

    /**
     * 获取token结果，返回bundle
     *
     * @param authInfo 请求token所需信息，包括accessKey, secretKey等
     * @return token解析结果
     */
    public Bundle getAccessTokenBundle(AuthInfo authInfo) {
        HiAILog.i(TAG, "getAccessToken return bundle");
        // Runs the whole request on the calling thread. Any failure before parsing yields a bundle
        // with errorCode -1 and errorMsg "invalid".
        Optional<Response> optionalHttpResponse = getAccessTokenSync(authInfo);
        if (!optionalHttpResponse.isPresent()) {
            HiAILog.e(TAG, "get auth response error");
            return generateAuthResultBundle("");
        }
        // A null callback makes parseResponse return the parsed text instead of calling back. The
        // response is closed only after parsing has finished.
        String resultStr = ParseResponse.getInstance()
                .parseResponse(optionalHttpResponse.get(), AUTH_URL, null);
        close(optionalHttpResponse.get());
        return generateAuthResultBundle(resultStr);
    }

    /**
     * 异步获取token,结果返回用户设置的callback处理函数.
     * 当前接口只用于/auth/v3/generateToken请求.
     *
     * @param authInfo 请求token所需信息，包括accessKey, secretKey等
     */
    public void getAccessTokenAsync(AuthInfo authInfo, IAccessCallback callback) {
        HiAILog.i(TAG, "getAccessTokenAsync");
        if (authInfo == null || !authInfo.checkParaIsValid() || mContext == null || callback == null) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            callbackError(callback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            // 1.获取响应
            Optional<Response> optionalHttpResponse = getAccessTokenSync(authInfo);
            if (!optionalHttpResponse.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(callback);
                return;
            }

            // 2.解析响应
            ParseResponse.getInstance().parseResponse(optionalHttpResponse.get(), AUTH_URL, callback);
            // Closed after parseResponse has delivered the result to the callback, so the callback
            // must not keep reading the response.
            close(optionalHttpResponse.get());
        });
    }

    /**
     * 获取token， 返回response
     *
     * @param authInfo 请求token所需信息，包括accessKey, secretKey等
     * @return token response
     */
    private Optional<Response> getAccessTokenSync(AuthInfo authInfo) {
        HiAILog.i(TAG, "getAccessToken return response");
        // checkParaIsValid runs here as well as in the async caller, because getAccessTokenBundle
        // reaches this method without any earlier check.
        if (authInfo == null || !authInfo.checkParaIsValid() || mContext == null) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return Optional.empty();
        }
        // 1.设置authHead参数
        Map<String, String> authHead = getBasicAuthHead();
        if (!authInfo.setToAuthHead(authHead)) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return Optional.empty();
        }

        // 2.设置请求体
        AuthBody body = new AuthBody(authInfo.getAk(), authInfo.getSk());
        // 3.获取云端url
        Optional<String> accessUrlOptional = grsAccessUrl(authInfo.getGrsServiceKey());
        if (!accessUrlOptional.isPresent()) {
            HiAILog.e(TAG, "grs url error");
            return Optional.empty();
        }
        // For a resolved base B, the post goes to B/auth/v3/generateToken.
        String postUrl = accessUrlOptional.get() + AUTH_URL;

        try {
            Response response = HttpUtil.getInstance(mContext).post(postUrl, GsonUtil.getGson().toJson(body), authHead);
            // The response is returned open; both callers close it once parsing is done.
            return Optional.ofNullable(response);
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            return Optional.empty();
        }
    }

    /**
     * 请求云端获取accessToken， 支持阻塞式接口和回调式接口
     *
     * @param ak                    accessKey
     * @param sk                    secretKey
     * @param subUserName           子账号用户名
     * @param clientInfo            请求所需设备信息
     * @param context               接口调用方context
     * @param callback              回调接口
     */
    public void getAccessToken(String ak, String sk, String subUserName, String clientInfo, Context context, IAccessCallback callback) {
        // The last two AuthInfo fields are passed as empty strings.
        AuthInfo authInfo = new AuthInfo(ak, sk, subUserName, clientInfo, "", "");
        authInfo.setGrsServiceKey("INITIATIVE_SET");
        getAccessToken(authInfo, context, callback);
    }

    /**
     * GRS过程接口调用，该接口为同步接口，使用java过程，需要在子线程中调用.
     * 对于注册在缓存中的grsKey值，不触发grs调用过程，直接返回缓存值
     *
     * @param serviceKey grs查询所需的servicekey
     * @return 阻塞式返回GRS请求结果
     */
    public Optional<String> grsAccessUrl(String serviceKey) {
        HiAILog.i(TAG, "grsAccessUrl");
        if (TextUtils.isEmpty(serviceKey)) {
            HiAILog.i(TAG, "serviceKey empty");
            return Optional.empty();
        }
        // Checked before the INITIATIVE_SET substitution, so a URL stored by setAccessUrl(String)
        // under that key is returned directly and GRS is skipped.
        if (sCachedGrsUrlMap.containsKey(serviceKey)) {
            HiAILog.i(TAG, "url exist");
            return Optional.of(sCachedGrsUrlMap.get(serviceKey));
        }
        if (serviceKey.equals("INITIATIVE_SET")) {
            // The GRS result is then cached under the resolved default key (ROOT or ROOTMASTERTV),
            // not under INITIATIVE_SET.
            serviceKey = getDefaultServiceKey();
        }

        String accessUrl = CloudStrategyManager.getInstance().grsSyncProcess(GRS_SERVICE_NAME, serviceKey);
        // An empty GRS result leaves the cache unchanged, so the next call with this key tries GRS
        // again.
        if (!TextUtils.isEmpty(accessUrl)) {
            sCachedGrsUrlMap.put(serviceKey, accessUrl);
            return Optional.of(accessUrl);
        }
        return Optional.empty();
    }

    /**
     * 主动设置url，后续接口不会触发grs，直接使用已经设置的url
     *
     * @param accessUrl url
     */
    public void setAccessUrl(String accessUrl) {
        HiAILog.i(TAG, "setAccessUrl");
        if (TextUtils.isEmpty(accessUrl)) {
            HiAILog.i(TAG, "params empty");
            return;
        }
        // The cache is static, so this URL applies to every instance and to every method that
        // forces the INITIATIVE_SET key.
        sCachedGrsUrlMap.put("INITIATIVE_SET", accessUrl);
    }

    /**
     * 主动设置url，后续接口不会触发grs，直接使用已经设置的url
     *
     * @param serviceKey 服务其serviceKey
     * @param accessUrl  url
     */
    public void setAccessUrl(String serviceKey, String accessUrl) {
        HiAILog.i(TAG, "setAccessUrl");
        if (TextUtils.isEmpty(serviceKey) || TextUtils.isEmpty(accessUrl)) {
            HiAILog.i(TAG, "params empty");
            return;
        }
        // Overwrites any entry for the key, including one cached earlier from GRS, so later
        // lookups for that key skip GRS.
        sCachedGrsUrlMap.put(serviceKey, accessUrl);
    }

    /**
     * 左传一个单一body主体，对json body及bytes作为part封装进行云端请求，返回response给用户
     * 对于grsKey无法取到url的，将触发失败callback
     *
     * @param accessInfo 请求所需信息，包括token，请求body等
     * @param context    接口调用方context
     * @param callback   回调接口
     */
    public void getAccessResponse(AccessInfo accessInfo, Context context, IAccessCallback callback) {
        HiAILog.i(TAG, "getAccessResponse");
        if (callback == null || accessInfo == null || context == null || accessInfo.getJsonBody() == null) {
            HiAILog.e(TAG, "getAccessResult miss input parameter");
            callbackError(callback);
            return;
        }
        mContext = context;
        // The multipart body is built on the caller's thread; the pool task reads it later with
        // get().
        Optional<RequestBody> httpBodyOptional = HttpUtil.buildMultiBodyWithJsonPart(accessInfo.getJsonBody());
        // Forced after the body is built, so any key the caller set on accessInfo is ignored for
        // URL lookup.
        accessInfo.setGrsServiceKey("INITIATIVE_SET");
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            Optional<Response> optionalHttpResponse = getAccessResponseSync(accessInfo, httpBodyOptional.get());
            if (optionalHttpResponse == null || !optionalHttpResponse.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(callback);
                return;
            }

            // The response is handed over without being closed here.
            callback.onResponse(optionalHttpResponse.get());
        });
    }

    /**
     * 阻塞式接口，左传一个单一body主体，对json body及bytes作为part封装进行云端请求，返回response给用户
     * 对于grsKey无法取到url的，返回空结果
     *
     * @param accessInfo        请求所需信息，包括token，请求body等
     * @param body 请求body主体
     * @return 阻塞式返回httpResponse结果
     */
    public Optional<Response> getAccessResponseSync(AccessInfo accessInfo, RequestBody body) {
        // Unlike the PKI variant, no token is fetched here: accessInfo must already hold whatever
        // setToAccessHead needs, and the caller's own service key is used.
        HiAILog.e(TAG, "getAccessResponseSync");
        if (accessInfo == null || mContext == null || body == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            return Optional.empty();
        }
        Map<String, String> postHead = getBasicAccessHead();
        if (!accessInfo.setToAccessHead(postHead)) {
            HiAILog.e(TAG, "accessinfo is error");
            return Optional.empty();
        }

        Optional<String> accessUrlOptional = grsAccessUrl(accessInfo.getGrsServiceKey());
        if (!accessUrlOptional.isPresent()) {
            HiAILog.e(TAG, "accessUrl is error");
            return Optional.empty();
        }

        // The suffix is checked only after the URL lookup, so a GRS request can happen even when
        // the suffix is empty.
        if (TextUtils.isEmpty(accessInfo.getUrl())) {
            HiAILog.e(TAG, "url is error");
            return Optional.empty();
        }
        // The per-request path in accessInfo is appended to the resolved base URL.
        String postUrl = accessUrlOptional.get() + accessInfo.getUrl();
        try {
            return Optional.ofNullable(HttpUtil.getInstance(mContext).post(postUrl, body, postHead));
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            return Optional.empty();
        }
    }

    /**
     * 异步接口，左传一个单一body主体，对json body及bytes作为part封装进行云端请求，返回response给用户
     * 对于grsKey无法取到url的，将触发失败callback
     *
     * @param accessInfo 请求所需信息，包括token，url，请求体中的信息等
     * @param body       请求body主体，为通用接口，可理解为将HttpBody直接送入网络
     * @param callback   回调接口
     */
    public void getAccessResponseAsync(AccessInfo accessInfo, RequestBody body, IAccessCallback callback) {
        HiAILog.e(TAG, "getAccessResponseAsync");
        if (accessInfo == null || mContext == null || body == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            callbackError(callback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            Optional<Response> optionalHttpResponse = Optional.empty();
            optionalHttpResponse = getAccessResponseSync(accessInfo, body);
            if (optionalHttpResponse == null || !optionalHttpResponse.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(callback);
                return;
            }
            // As in getAccessResponse, the raw response goes to the callback and is not closed
            // here.
            callback.onResponse(optionalHttpResponse.get());
        });
    }

    /**
     * 异步回调接口，左传一个单一body主体，对json body及bytes作为part封装进行云端请求，解析结果返回给用户
     * 对于grsKey无法取到url的，将触发失败callback
     *
     * @param accessInfo 请求所需信息，包括token，url等
     * @param body       请求body主体，为通用接口，可理解为将HttpBody直接送入网络
     * @param callback   回调接口
     */
    public void getAccessResultAsync(AccessInfo accessInfo, RequestBody body, IAccessCallback callback) {
        HiAILog.i(TAG, "getAccessResultAsync");
        if (accessInfo == null || mContext == null || body == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            callbackError(callback);
            return;
        }

        // Checked before queuing, since the suffix is both the path and the parse key used by
        // parseResponse below.
        if (TextUtils.isEmpty(accessInfo.getUrl())) {
            HiAILog.e(TAG, "url is error");
            callbackError(callback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            Optional<Response> optionalHttpResponse = Optional.empty();

            optionalHttpResponse = getAccessResponseSync(accessInfo, body);

            if (optionalHttpResponse == null || !optionalHttpResponse.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(callback);
                return;
            }
            // 解析响应
            ParseResponse.getInstance().parseResponse(optionalHttpResponse.get(), accessInfo.getUrl(), callback);
        });
    }

    /**
     * 回调错误结果
     *
     * @param callback 回调接口
     */
    private void callbackError(IAccessCallback callback) {
        // A null callback is ignored. Otherwise it receives -1 and "invalid", the same pair
        // generateAuthResultBundle puts in error bundles.
        if (callback != null) {
            HiAILog.i(TAG, "call back error");
            callback.onResultCode(-1, "invalid");
        }
    }

    /**
     * 构建带pki签名的请求实体对象
     *
     * @param authInfo PKI签名的请求token信息， 请求token所需信息，包括ak,sk等
     * @return PKI体系下带签名的请求实体
     */
    private Optional<String> getPkiAuthBody(AuthInfo authInfo) {
        HiAILog.i(TAG, "getPkiAuthBody");

        // The certificate lookup runs before the key check, so the PKI client is queried even when
        // the keys are empty.
        Optional<String> optionalCertStr = getPkiCertStr();

        if (TextUtils.isEmpty(authInfo.getAk()) || TextUtils.isEmpty(authInfo.getSk())) {
            HiAILog.i(TAG, "pkiAuthClientInfo error");
            return Optional.empty();
        }

        AuthBody body = null;
        // With no certificate available, the body falls back to the plain keys, so a token request
        // is still sent without PKI.
        if (!optionalCertStr.isPresent()) {
            body = new AuthBody(authInfo.getAk(), authInfo.getSk());
        } else {
            body = new AuthBody(authInfo.getAk(), authInfo.getSk(), optionalCertStr.get());
        }

        return Optional.of(GsonUtil.getGson().toJson(body));
    }


    /**
     * 获取PKI证书信息
     *
     * @return PKI证书信息
     */
    private Optional<String> getPkiCertStr() {
        HiAILog.i(TAG, "getPkiCertStr");
        // A null client means PKI is not available; callers then get an empty result and continue
        // without a certificate.
        PKIAuthClient pkiAuthClient = PKIAuthClient.getBuilder().build();
        if (pkiAuthClient == null) {
            HiAILog.e(TAG, "not support pki");
            return Optional.empty();
        }
        String alias = AUTH_CERT_ALIAS;
        // The package name takes priority; the fixed alias is used only when no context has been
        // set.
        if (mContext != null) {
            HiAILog.i(TAG, "Use package name as alias");
            alias = mContext.getPackageName();
        }
        String certStr = pkiAuthClient.getAppAuthCert(alias);
        if (TextUtils.isEmpty(certStr)) {
            HiAILog.e(TAG, "cert is empty");
            return Optional.empty();
        }
        return Optional.of(certStr);
    }


    /**
     * 请求获取pki accessToken 入参为PKI请求体
     *
     * @param authInfo 请求token所需信息，包括accessKey, secretKey等
     * @return token解析结果
     */
    public Optional<AuthTokenInfo> getPkiAccessTokenSync(AuthInfo authInfo) {
        HiAILog.i(TAG, "getPkiAccessTokenSync");
        // checkParaIsValid is not called here; only setToAuthHead and the non-empty key check in
        // getPkiAuthBody decide validity.
        if (authInfo == null) {
            HiAILog.e(TAG, "pkiAuthClientInfo is null");
            return Optional.empty();
        }
        // 1.设置authHead参数
        Map<String, String> authHead = getBasicAuthHead();
        if (!authInfo.setToAuthHead(authHead)) {
            HiAILog.e(TAG, "pkiAuthClientInfo is error");
            return Optional.empty();
        }
        // 2.设置请求体
        Optional<String> authBodyStr = getPkiAuthBody(authInfo);
        if (!authBodyStr.isPresent()) {
            HiAILog.e(TAG, "auth body empty");
            return Optional.empty();
        }
        // 3.获取云端url
        Optional<String> accessUrlOptional = grsAccessUrl(authInfo.getGrsServiceKey());
        if (!accessUrlOptional.isPresent()) {
            HiAILog.e(TAG, "get accessUrl error");
            return Optional.empty();
        }
        String postUrl = accessUrlOptional.get() + AUTH_URL;

        // Declared outside the try so the finally block can close it. It stays null if post
        // throws, which close tolerates.
        Response response = null;
        try {
            response = HttpUtil.getInstance(mContext).post(postUrl, authBodyStr.get(), authHead);
            // Parsing finishes before the finally block closes the response, so the returned token
            // info does not depend on the open response.
            return ParseResponse.getInstance().parseAuthTokenFromResponse(response, AUTH_URL);
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            return Optional.empty();
        } finally {
            close(response);
        }
    }


    /**
     * 阻塞式请求接口，左传一个单一body主体，对json body及bytes prt等封装请求体进行云端请求，返回response给用户
     * 请求完成后，将response返回
     * 请求之前若未设置token，会自动获取token
     *
     * @param accessInfo accessinfo信息
     * @param body       请求body
     */
    public Optional<Response> getPkiAccessResponseSync(AccessInfo accessInfo, RequestBody body) {
        HiAILog.i(TAG, "getPkiAccessResponseSync");
        if (accessInfo == null || body == null) {
            HiAILog.e(TAG, "params is null");
            return Optional.empty();
        }

        // Order matters: suffix, then URL, then token, then headers. The headers are built last so
        // that a token fetched here is included in them.
        String suffixUrl = accessInfo.getUrl();
        if (TextUtils.isEmpty(suffixUrl)) {
            HiAILog.i(TAG, "suffixUrl error");
            return Optional.empty();
        }

        Optional<String> accessUrlOptional = grsAccessUrl(accessInfo.getGrsServiceKey());
        if (!accessUrlOptional.isPresent()) {
            HiAILog.e(TAG, "get accessUrl error");
            return Optional.empty();
        }

        // An empty token triggers a cached or fresh fetch. setToken writes it into the caller's
        // object, so later calls with that same object skip the cache and its expiry check.
        if (TextUtils.isEmpty(accessInfo.getToken())) {
            Optional<String> tokenOptional = getTokenString(accessInfo);
            if (!tokenOptional.isPresent()) {
                HiAILog.e(TAG, "get token error");
                return Optional.empty();
            }
            accessInfo.setToken(tokenOptional.get());
        }

        // Request headers take a new interaction id after any token request has taken its own.
        Map<String, String> postHead = getBasicAccessHead();
        if (!accessInfo.setToAccessHead(postHead)) {
            HiAILog.e(TAG, "pkiAccessClientInfo fields is error");
            return Optional.empty();
        }

        String postUrl = accessUrlOptional.get() + suffixUrl;
        try {
            return Optional.ofNullable(HttpUtil.getInstance(mContext).post(postUrl, body, postHead));
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            return Optional.empty();
        }

    }

    /**
     * 获取token统一接口，缓存的token未过期时直接使用，否则重新请求并缓存
     *
     * @param accessInfo access请求体
     * @return 返回当前token
     */
    private Optional<String> getTokenString(AccessInfo accessInfo) {
        HiAILog.i(TAG, "getTokenString");
        Optional<String> tokenOptional = Optional.empty();
        synchronized (AUTH_TOKEN_LOCK) {
            // Tokens are keyed by GRS service key, so services with different keys keep separate
            // tokens.
            AuthTokenInfo authTokenInfo = sCachedAuthTokenMap.get(accessInfo.getGrsServiceKey());
            if (authTokenInfo == null || authTokenInfo.isTokenExpired()) {
                // AccessInfo is passed where AuthInfo is expected. The network call runs while the
                // lock is held, so other callers wait even if they need a different key.
                Optional<AuthTokenInfo> tokenInfoOptional = getPkiAccessTokenSync(accessInfo);
                if (!tokenInfoOptional.isPresent()) {
                    HiAILog.i(TAG, "get token error");
                    return tokenOptional;
                }
                // The cache is written only on success; after a failure the old entry, expired or
                // absent, stays in place.
                sCachedAuthTokenMap.put(accessInfo.getGrsServiceKey(), tokenInfoOptional.get());
                tokenOptional = Optional.of(tokenInfoOptional.get().getToken());
            } else {
                HiAILog.i(TAG, "no need update token");
                tokenOptional = Optional.ofNullable(authTokenInfo.getToken());
            }
        }
        return tokenOptional;
    }

    /**
     * 查询手机是否支持PKI
     *
     * @return 当前手机是否支持PKI
     */
    public boolean checkPkiSupported() {
        HiAILog.i(TAG, "checkPkiSupported");
        // Returns true only when a non-empty certificate exists for the alias, so PKI support
        // without a certificate reads as false.
        Optional<String> optional = getPkiCertStr();
        if (optional.isPresent()) {
            HiAILog.i(TAG, "checkPkiSupported true");
            return true;
        }
        return false;
    }

    /**
     * 获取auth基础头
     *
     * @return auth基础头
     */
    private Map<String, String> getBasicAuthHead() {
        // Every call takes a fresh interaction id through getBasicAccessHead, so two header maps
        // never share one id.
        Map<String, String> map = getBasicAccessHead();
        map.put("messageName", AUTH_MESSAGE_NAME);
        map.put("receiver", AUTH_RECEIVER);
        return map;
    }

    /**
     * 获取基础新头
     *
     * @return 基础信息
     */
    private Map<String, String> getBasicAccessHead() {
        Map<String, String> head = new HashMap<>();

        head.put("sessionId", REQUEST_UUID);
        HiAILog.i(TAG, "auth head request uuid:" + REQUEST_UUID);
        short interactionId;
        // Synchronized on the class because the counter is static. The local copy makes sure the
        // header carries the value this call produced, not one another thread set later.
        synchronized (UnifiedAccessManager.class) {
            sInteractionId = (short) ((sInteractionId + 1) % INTERACTION_ID_TURN);
            interactionId = sInteractionId;
        }
        head.put("interactionId", String.valueOf(interactionId));
        head.put("content-type", mContentType);
        return head;
    }

    private void close(Closeable closeable) {
        HiAILog.e(TAG, "close");
        // A null argument is ignored, and any IOException on close is logged and swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "close IOException");
            }
        }
    }


    /**
     * 获取token使用bundle时，对json进行解析
     *
     * @param result 解析结果
     * @return bundle解析结果
     */
    private Bundle generateAuthResultBundle(String result) {
        HiAILog.i(TAG, "generateAuthResultBundle");
        Bundle bundle = new Bundle();
        // A null or empty result, which is what a failed request produces, gives the fixed error
        // pair with no expireTime or accessToken.
        if (TextUtils.isEmpty(result)) {
            HiAILog.i(TAG, "error result");
            bundle.putInt("errorCode", -1);
            bundle.putString("errorMsg", "invalid");
            return bundle;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            // getInt and getString throw JSONException when a key is missing. Values already put
            // stay in the bundle, so a missing errorMsg leaves expireTime in place while errorCode
            // becomes -1.
            bundle.putInt("errorCode", jsonObject.getInt("errorCode"));
            HiAILog.d(TAG, "errorCode" + jsonObject.getInt("errorCode"));

            bundle.putInt("expireTime", jsonObject.getInt("expireTime"));
            HiAILog.d(TAG, "expireTime" + jsonObject.getInt("expireTime"));
            bundle.putString("errorMsg", jsonObject.getString("errorMsg"));
            HiAILog.d(TAG, "errorMsg" + jsonObject.getString("errorMsg"));
            // The token is read only on success. For example,
            // {"errorCode":0,"expireTime":3600,"errorMsg":"ok","accessToken":"t"} gives a bundle
            // holding all four values.
            if (jsonObject.getInt("errorCode") == 0) {
                bundle.putString("accessToken", jsonObject.getString("accessToken"));
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "JSONException error");
            // jsonException direct build bundle with invalid
            bundle.putInt("errorCode", -1);
            bundle.putString("errorMsg", "invalid");
        }
        return bundle;
    }

    /**
     * 预连接云端服务
     *
     * @param context 接口调用方context
     */
    public void preConnect(Context context) {
        HiAILog.d(TAG, "AS pre connect");
        // The URL is resolved on the calling thread, where GRS may block; only the GET runs on the
        // pool. It uses the default key, so a URL set under INITIATIVE_SET is not used here.
        Optional<String> accessUrlOptional = grsAccessUrl(getDefaultServiceKey());
        if (!accessUrlOptional.isPresent()) {
            HiAILog.e(TAG, "preConnect get url failed.");
            return;
        }
        String preConnectUrl = accessUrlOptional.get() + HEARTBEAT_URL;
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            try {
                long startTime = System.currentTimeMillis();
                // Uses the context argument, not mContext. The response is closed at once, and
                // only the elapsed time is logged.
                HttpUtil.getInstance(context).get(preConnectUrl).close();
                HiAILog.d(TAG, "preConnect cost: " + (System.currentTimeMillis() - startTime));
            } catch (IOException e) {
                HiAILog.e(TAG, "IOException occurs");
            }
        });
    }

    private String getDefaultServiceKey() {
        // The product type picks the default key, and the URLs cached under the two keys never
        // mix.
        return ProductTypeUtil.isHomeVision()
                ? "ROOTMASTERTV"
                : "ROOT";
    }
}
