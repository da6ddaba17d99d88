// Stand-in for the app API server's purchase verification (part of StandInServer), which would ask the store about each purchase.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * appMagicCutApi/v1.0.0/verifyPurchase (form: orderId, productId, purchaseTime, purchaseToken). A
 * purchase with a product and a token verifies (retCode 1) as purchased (notification_type 4) with the
 * subscription granted (vip_status 1); this stand-in gets no store notifications. A form without product or
 * token does not verify (retCode 0).
 */
public final class PayRoutes {
    static final String VERIFY = "/appMagicCutApi/v1.0.0/verifyPurchase";

    private PayRoutes() {
    }

    static JsonObject verify(Map<String, String> form) {
        String product = form.get("productId");
        String token = form.get("purchaseToken");
        JsonObject reply = new JsonObject();
        boolean verified = product != null && !product.isEmpty() && token != null && !token.isEmpty();
        reply.addProperty("retCode", verified ? 1 : 0);
        if (verified) {
            reply.addProperty("vip_status", 1);
            reply.addProperty("notification_type", 4);
        }
        return reply;
    }
}
