// Stand-in for the free-plan server (part of StandInServer): each device's plan counts, kept in memory.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The zone/1.0.1/appsflyer/*.htm paths ServiceFreePlanInfoRepository posts to (its body is encrypted
 * and not read). The device is the x-uuId header. Each answer is the device's plan after the call:
 * {status, imgNumber (pictures used), excitationNumber, startTime, currentTime} (epoch ms).
 */
final class FreePlanRoutes {
    private static final String PREFIX = "/zone/1.0.1/appsflyer/";
    /** Per device: {imgNumber, excitationNumber, startTime}. */
    private static final Map<String, long[]> plans = new ConcurrentHashMap<>();

    private FreePlanRoutes() {
    }

    private static final java.util.Set<String> NAMES = new java.util.HashSet<>(java.util.Arrays.asList(
            "getAppsflyer.htm", "getNewUserInfo.htm", "upAppsflyerById.htm", "upImgNumberById.htm",
            "upStartTimeById.htm", "deleteAppsflyerAll.htm"));

    static boolean answers(String path) {
        return path.startsWith(PREFIX) && NAMES.contains(path.substring(PREFIX.length()));
    }

    static void clear() {
        plans.clear();
    }

    /** The plan after the call (answers(path) must hold). */
    static JsonObject answer(String path, String device) {
        String name = path.substring(PREFIX.length());
        String key = device == null ? "" : device;
        long now = System.currentTimeMillis();
        if (name.equals("deleteAppsflyerAll.htm")) {
            plans.clear();
            return reply(new long[] {0, 0, now}, now);
        }
        long[] plan = plans.computeIfAbsent(key, k -> new long[] {0, 0, now});
        switch (name) {
            case "getAppsflyer.htm":
            case "getNewUserInfo.htm":
                break;
            case "upAppsflyerById.htm":
                plan[0] = 0;
                plan[2] = now;
                break;
            case "upImgNumberById.htm":
                plan[0]++;
                break;
            case "upStartTimeById.htm":
                plan[2] = now;
                break;
            default:
                break;
        }
        return reply(plan, now);
    }

    private static JsonObject reply(long[] plan, long now) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("imgNumber", plan[0]);
        reply.addProperty("excitationNumber", plan[1]);
        reply.addProperty("startTime", plan[2]);
        reply.addProperty("currentTime", now);
        return reply;
    }
}
