/*
 * Times each OkHttp call from its lifecycle events and logs how long each phase took. callStart
 * creates a NetMeter for the Call and stores it in timeMap. Each later event looks up that meter
 * and stamps the current wall-clock millisecond, and events for an unregistered call are dropped.
 * callEnd or callFailed stamps the end time, logs the last URL path segment with every phase as an
 * offset from the call start, and removes the entry. dnsEnd also logs the resolved host addresses
 * at debug level.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Network status monitoring
 *
 */
public class NetworkMeterEventListener extends EventListener {

    private static final String TAG = "NetworkMeterEventListener";

    private static final long CLEAN_TIME = 60000;

    /**
     * Initial capacity of timeMap, which only sizes the map's starting table and does not limit
     * how many calls can be tracked.
     */
    private static final int EVENT_TYPE_DEFAULT_SIZE = 4;

    /**
     * Keys are the Call objects themselves. Events for different calls can arrive on different
     * threads, hence the concurrent map. Entries are removed in callEnd and in callFailed.
     */
    private Map<Call, NetMeter> timeMap = new ConcurrentHashMap<>(EVENT_TYPE_DEFAULT_SIZE);

    /**
     * Absolute System.currentTimeMillis stamps for one call, written by the listener hooks and
     * read once by createLatencyInfo when the call finishes.
     */
    private static class NetMeter {
        private long callStart;

        private long dnsStart;

        private long dnsEnd;

        private long connectStart;

        private long secureConnectStart;

        private long secureConnectEnd;

        private long connectEnd;

        private long connectionAcquired;

        private long requestHeadersStart;

        private long requestHeadersEnd;

        private long requestBodyStart;

        private long requestBodyEnd;

        private long responseHeadersStart;

        private long responseHeadersEnd;

        private long responseBodyStart;

        private long responseBodyEnd;

        private long callEnd;

        /**
         * Each value is an offset from callStart, for example callStart 1000 and dnsEnd 1012 give
         * "dnsEnd:12". A phase whose event never fired for this call keeps the callStart - 1
         * sentinel from setCallStart, so it prints as -1.
         */
        private String createLatencyInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("dnsStart:").append(dnsStart - callStart).append(",");
            sb.append("dnsEnd:").append(dnsEnd - callStart).append(",");
            sb.append("connStart:").append(connectStart - callStart).append(",");
            sb.append("sslStart:").append(secureConnectStart - callStart).append(",");
            sb.append("sslEnd:").append(secureConnectEnd - callStart).append(",");
            sb.append("connEnd:").append(connectEnd - callStart).append(",");
            sb.append("connAcquired:").append(connectionAcquired - callStart).append(",");
            sb.append("reqHeaderStart:").append(requestHeadersStart - callStart).append(",");
            sb.append("reqHeaderEnd:").append(requestHeadersEnd - callStart).append(",");
            sb.append("reqBodyStart:").append(requestBodyStart - callStart).append(",");
            sb.append("reqBodyEnd:").append(requestBodyEnd - callStart).append(",");

            sb.append("resHeaderStart:").append(responseHeadersStart - callStart).append(",");
            sb.append("resHeaderEnd:").append(responseHeadersEnd - callStart).append(",");
            sb.append("resBodyStart:").append(responseBodyStart - callStart).append(",");
            sb.append("resBodyEnd:").append(responseBodyEnd - callStart).append(",");
            sb.append("callEnd:").append(callEnd - callStart);
            sb.append("}");
            return sb.toString();
        }

        /**
         * Resets every other stamp to callStart - 1, so it must run before any phase setter.
         * Calling it later would wipe stamps already recorded.
         */
        public void setCallStart(long callStart) {
            this.callStart = callStart;

            dnsStart = callStart - 1;
            dnsEnd = callStart - 1;
            connectStart = callStart - 1;
            secureConnectStart = callStart - 1;
            secureConnectEnd = callStart - 1;
            connectEnd = callStart - 1;
            connectionAcquired = callStart - 1;
            requestHeadersStart = callStart - 1;
            requestHeadersEnd = callStart - 1;
            requestBodyStart = callStart - 1;
            requestBodyEnd = callStart - 1;
            responseHeadersStart = callStart - 1;
            responseHeadersEnd = callStart - 1;
            responseBodyStart = callStart - 1;
            responseBodyEnd = callStart - 1;
            callEnd = callStart - 1;
        }

        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        public void setConnectStart(long connectStart) {
            this.connectStart = connectStart;
        }

        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        @Override
        public String toString() {
            return createLatencyInfo();
        }
    }

    /**
     * Yields empty when the call, its request or its URL is null, so printNetMeterInfo can skip
     * logging without null checks.
     */
    private Optional<HttpUrl> getHttpUrl(Call call) {
        return Optional.ofNullable(Optional.ofNullable(call).map(Call::request).map(Request::url).orElse(null));
    }

    /**
     * ConcurrentHashMap rejects null keys with an exception, so a null call is turned into empty
     * before containsKey. A call that was never registered or was already removed also gives
     * empty, which makes late events no-ops.
     */
    private Optional<NetMeter> getNetMeter(Call call) {
        if (null == call) {
            return Optional.empty();
        }
        return Optional.ofNullable(timeMap.containsKey(call) ? timeMap.get(call) : null);
    }

    /**
     * Removal after printing means a second end event for the same call finds no entry and logs
     * nothing more.
     */
    private void printAndRemoveNetMeter(Call call) {
        if (null == call) {
            return;
        }
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            timeMap.remove(call);
        }
    }

    /**
     * Logs only when both the meter and the URL are present; otherwise the call is silently
     * skipped.
     */
    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> netMeterOptional = getNetMeter(call);
        Optional<HttpUrl> httpUrlOptional = getHttpUrl(call);
        if (netMeterOptional.isPresent() && httpUrlOptional.isPresent()) {
            NetMeter netMeter = netMeterOptional.get();
            HttpUrl httpUrl = httpUrlOptional.get();
            // Starts empty so the log line still has a value if the path handling below throws.
            String requestType = "";
            try {
                requestType = httpUrl.encodedPath();
                // use the last path segment, ignoring a trailing slash
                if (requestType.endsWith("/")) {
                    requestType = requestType.substring(0, requestType.length() - 1);
                }
                // Worked example: "/v1/asr/" loses its trailing slash to become "/v1/asr", the
                // last '/' is at index 3, and the substring after it gives "asr". A bare "/"
                // becomes "", lastIndexOf returns -1, and requestType stays empty.
                int index = requestType.lastIndexOf('/');
                if (index >= 0) {
                    requestType = requestType.substring(index + 1);
                }
            } catch (IndexOutOfBoundsException e) {
                HiAILog.i(TAG, "IndexOutOfBoundsException for httpurl");
            }
            HiAILog.i(TAG, "requestType = " + requestType + " latency -> " + netMeter.toString());
        }
    }

    /**
     * Stamps the end before printing so the callEnd offset is part of the logged line.
     */
    @Override
    public void callEnd(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    /**
     * Uses the same path as callEnd, so failed calls are also logged and their entries removed
     * rather than left in timeMap.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    /**
     * A null call is ignored, so none of its later events are recorded.
     */
    @Override
    public void callStart(Call call) {
        if (null == call) {
            return;
        }
        // A fresh meter per call; put replaces any earlier meter stored for the same Call object.
        NetMeter netMeter = new NetMeter();
        netMeter.setCallStart(System.currentTimeMillis());

        // The meter must be in the map before any phase event arrives, since every hook looks it
        // up by call.
        timeMap.put(call, netMeter);
        startTimer(call);
    }

    /**
     * Like every phase hook below, this stamps the time only if callStart registered the call. A
     * phase that fires more than once for a call keeps only the latest stamp.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectionAcquired(System.currentTimeMillis()));
    }

    /**
     * The stamp is taken before the address log is built, so formatting time is not counted in the
     * DNS phase.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsEnd(System.currentTimeMillis()));
        // A null or empty address list logs nothing. Null entries inside the list are skipped, so
        // the bracketed list holds only real addresses, each followed by a space.
        if (inetAddressList != null && !inetAddressList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("domainName = ").append(domainName).append(" ");
            sb.append("hostAddress = [");
            for (InetAddress inetAddress : inetAddressList) {
                if (null == inetAddress) {
                    continue;
                }
                sb.append(inetAddress.getHostAddress()).append(" ");
            }
            sb.append("]");
            HiAILog.d(TAG, sb.toString());
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsStart(System.currentTimeMillis()));
    }

    /**
     * requestBodyStart and requestBodyEnd fire only when a body is written, so for a bodiless GET
     * these stay at -1 in the log.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersStart(System.currentTimeMillis()));
    }

    /**
     * The byte count is ignored; only the time the body finished reading is recorded.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersStart(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseHeadersStart(System.currentTimeMillis()));
    }

    /**
     * The handshake argument is ignored; the secure-connect pair brackets TLS negotiation and
     * stays at -1 on plain connections.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(Call call) {
        getNetMeter(call).ifPresent(netMeter -> netMeter.setSecureConnectStart(System.currentTimeMillis()));
    }

    /**
     * Creates a task that prints and removes the meter of a call; the task is never scheduled.
     *
     * @param call call
     */
    private void startTimer(Call call) {
        // Null calls are ignored here as in callStart.
        if (null == call) {
            return;
        }
        // The task rechecks timeMap before printing, so a call already handled by callEnd or
        // callFailed would not be logged twice.
        Runnable runnable = () -> {
            if (timeMap.containsKey(call)) {
                printAndRemoveNetMeter(call);
            }
        };

    }
}
