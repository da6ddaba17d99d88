// Stand-in for the app API server's purchase verification (part of StandInServer), which would ask the store about each purchase.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * appMagicCutApi/v1.0.0/verifyPurchase (form: orderId, productId, purchaseTime, purchaseToken). A
 * purchase with a product and a token verifies (retCode 1); notification_type is the last store
 * notification the server holds for that token, else 4 (purchased); vip_status is 0 while that
 * state withholds the subscription (5 on hold, 10 paused, 12 revoked, 13 expired), else 1. A form
 * without product or token does not verify (retCode 0).
 */
public final class PayRoutes {
    static final String VERIFY = "/appMagicCutApi/v1.0.0/verifyPurchase";
    /** Store notifications per purchase token, as the store's real-time notifications would bring them. */
    private static final Map<String, Integer> notifications = new ConcurrentHashMap<>();

    private PayRoutes() {
    }

    /** For tests: the store tells the server that the subscription of this token is now in this state. */
    public static void storeNotification(String purchaseToken, int notificationType) {
        notifications.put(purchaseToken, notificationType);
    }

    static JsonObject verify(Map<String, String> form) {
        String product = form.get("productId");
        String token = form.get("purchaseToken");
        JsonObject reply = new JsonObject();
        boolean verified = product != null && !product.isEmpty() && token != null && !token.isEmpty();
        reply.addProperty("retCode", verified ? 1 : 0);
        if (verified) {
            int type = notifications.getOrDefault(token, 4);
            boolean withheld = type == 5 || type == 10 || type == 12 || type == 13;
            reply.addProperty("vip_status", withheld ? 0 : 1);
            reply.addProperty("notification_type", type);
        }
        return reply;
    }
}
