package core.util

import org.json.JSONObject

/**
 * Checks that the server's reply is a JSON object and returns it in compact form. An empty or
 * malformed reply throws JSONException, so the stream ends in its error path.
 */
fun parseResponse(response: String): String = JSONObject(response).toString()
