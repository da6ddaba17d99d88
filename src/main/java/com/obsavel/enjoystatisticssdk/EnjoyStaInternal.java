/*
 * A process-wide singleton that, once init has run, turns each event call into an EventData record
 * and appends it to the stored queue under queueLock. Each record is stamped with the time, uuid,
 * channel, server version and the app facts from CommonData. Every init and every report schedules
 * uploadQueued on one daemon thread, so uploads run one at a time in the order they were
 * submitted. Events reported before init are dropped, since context is still null. The stored
 * queue is the state shared between the callers' threads and the upload thread; the append and the
 * trim after a successful post both read and rewrite it inside queueLock.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.tool.ToolGson;
import com.obsavel.enjoystatisticssdk.tool.ToolLog;
import com.obsavel.enjoystatisticssdk.tool.ToolPreference;
import com.obsavel.enjoystatisticssdk.tool.ToolUuid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.common.net.HostRedirect;

/**
 * Queues statistics events in ToolPreference and posts them, as one JSON array, to
 * {stats.baseUrl}/events, or {stub.server}/events when only stub.server is set. Without either
 * system property the events stay queued.
 */
public class EnjoyStaInternal {
    private static final EnjoyStaInternal INSTANCE = new EnjoyStaInternal();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String GP_INSTALL_REFERRER = "gp_install_referrer";

    /**
     * Application context set by init; while it is null, report, getUuid and the referrer event
     * return early.
     */
    private Context context;
    private int serverVersion;
    /**
     * Copied into each event when it is reported, so a later setRequestChannel does not change
     * events already queued.
     */
    private String channel = "";
    /**
     * Guards each read-modify-write of the stored queue, so a report and the post-upload trim
     * cannot overwrite each other's changes.
     */
    private final Object queueLock = new Object();
    /**
     * One thread means uploads never overlap, and the lazily built client is only touched from
     * this thread; as a daemon it does not keep the process alive.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EnjoyStaUpload");
        t.setDaemon(true);
        return t;
    });
    private OkHttpClient client;

    public static EnjoyStaInternal getInstance() {
        return INSTANCE;
    }

    /**
     * context must be set before getUuid runs, and the final upload sends any events still queued
     * from an earlier run.
     */
    public void init(Context context, int serverVersion) {
        this.context = context.getApplicationContext();
        this.serverVersion = serverVersion;
        CommonData.getInstance().init(this.context);
        ToolPreference.init(this.context, serverVersion);
        getUuid(true);
        upload();
    }

    public void setRequestChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    /**
     * The stored uuid; with generateWhenNull a new one is made and stored when none exists.
     * Gives "" before init.
     */
    public String getUuid(boolean generateWhenNull) {
        if (context == null) {
            return "";
        }
        String uuid = ToolUuid.getUuid(context, generateWhenNull);
        // The uuid is written back through setUuid only when ToolPreference gives null or empty
        // for the server version's string key, for example "3" when serverVersion is 3.
        if (generateWhenNull && !TextUtils.isEmpty(uuid)
                && TextUtils.isEmpty(ToolPreference.getDifUuid(String.valueOf(serverVersion)))) {
            ToolUuid.setUuid(context, uuid);
        }
        return uuid == null ? "" : uuid;
    }

    public void eventRegisterDevice(String extra) {
        Map<String, String> extras = new LinkedHashMap<>();
        // A null extra gives an empty map rather than null extras.
        if (extra != null) {
            extras.put("extra", extra);
        }
        report("register_device", extras);
    }

    public void eventReportActiveDevice() {
        report("active_device", null);
    }

    public void eventReportNormal(String eventName) {
        report(eventName, null);
    }

    public void eventReportPurchase(String orderId, String productId, long purchaseTime,
                                    String purchaseToken, String appsFlyerId) {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("order_id", orderId);
        extras.put("product_id", productId);
        extras.put("purchase_time", String.valueOf(purchaseTime));
        extras.put("purchase_token", purchaseToken);
        extras.put("appsflyer_id", appsFlyerId);
        report("purchase", extras);
    }

    /**
     * Queued once per install; later calls are dropped.
     */
    public void eventReportGpInstallReferrer(String referrer) {
        if (context == null || ToolPreference.isGpHistoryUpload(GP_INSTALL_REFERRER)) {
            return;
        }
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("referrer", referrer);
        report(GP_INSTALL_REFERRER, extras);
        // The flag marks the event as queued, not as sent; after a failed upload it stays in the
        // queue for a later upload.
        ToolPreference.setGpHistoryUploaded(GP_INSTALL_REFERRER);
    }

    private void report(String eventName, Map<String, String> extras) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            ToolLog.w("not initialised or no event name: " + eventName);
            return;
        }
        EventData data = new EventData();
        data.eventName = eventName;
        // The time of the report, not of the upload, which may come much later.
        data.eventTime = System.currentTimeMillis();
        data.uuid = getUuid(true);
        data.channel = channel;
        data.serverVersion = serverVersion;
        data.packageName = CommonData.getInstance().getPackageName();
        data.appVersion = CommonData.getInstance().getAppVersion();
        data.extras = extras;
        // Reading, appending and rewriting must happen as one step, or two threads reporting at
        // once could each save a queue missing the other's event.
        synchronized (queueLock) {
            List<EventData> queue = ToolPreference.getEventDatas();
            queue.add(data);
            ToolPreference.setEventDatas(queue);
        }
        // Each report schedules its own upload; a later run that finds the queue already sent
        // returns at the empty check.
        upload();
    }

    private void upload() {
        uploader.execute(this::uploadQueued);
    }

    /**
     * Runs on the single upload thread. Only the events that were sent are taken off the queue,
     * so events queued while the request was under way stay for the next upload.
     */
    private void uploadQueued() {
        // stats.baseUrl wins when set; stub.server is used only when stats.baseUrl is absent, and
        // a stats.baseUrl set to an empty string stops the upload.
        String baseUrl = System.getProperty("stats.baseUrl", System.getProperty("stub.server"));
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        // Only the snapshot is taken under the lock; the network call runs outside it, so reports
        // are not blocked while a post is under way.
        List<EventData> sent;
        synchronized (queueLock) {
            sent = ToolPreference.getEventDatas();
        }
        if (sent.isEmpty()) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new HostRedirect())
                    .build();
        }
        String url = baseUrl.replaceAll("/+$", "") + "/events";
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, ToolGson.toJson(sent)))
                .build();
        // The response is closed by try-with-resources; on a non-2xx code or an exception the
        // queue is left as it was, for the next upload.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                ToolLog.e("upload failed: " + response.code());
                return;
            }
        } catch (Exception e) {
            ToolLog.e("upload failed: " + e.getMessage());
            return;
        }
        synchronized (queueLock) {
            List<EventData> queue = ToolPreference.getEventDatas();
            // This relies on new events only being appended at the end: with 3 sent and 5 now
            // queued, rest holds items 3 and 4. If the queue has become shorter than sent, min
            // gives an empty rest.
            List<EventData> rest = queue.subList(Math.min(sent.size(), queue.size()), queue.size());
            if (rest.isEmpty()) {
                ToolPreference.removeEventDatas();
            } else {
                ToolPreference.setEventDatas(rest);
            }
        }
        ToolLog.d("uploaded events: " + sent.size());
    }

    /**
     * One queued event, stored and sent as JSON.
     */
    public static class EventData {
        public String eventName;
        public long eventTime;
        public String uuid;
        public String channel;
        public int serverVersion;
        public String packageName;
        public String appVersion;
        /**
         * Null for the active-device and plain named events.
         */
        public Map<String, String> extras;
    }
}
