// Stand-in for the API server's tutorial lists and tutorial videos (part of StandInServer).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * GET appMagicCutApi/v1.0.4/themePackage?type=T&currentPage=P&showCount=N: the tutorials of type T
 * from stubs/server/data/tutorials.json (type -> [{description, video, cover}]), page P of N, as one
 * theme package whose themes each hold one app with one picture: pic is the video's URL on this
 * server, icon the cover's. An unknown type gives an empty package list.
 * GET /tutorial/{name}: the file stubs/server/data/tutorial/{name} (404 when there is none).
 */
final class TutorialRoutes {
    static final String LIST = "/appMagicCutApi/v1.0.4/themePackage";
    private static final String FILES = "/tutorial/";
    private static final Path DATA = Paths.get("stubs/server/data");

    private TutorialRoutes() {
    }

    static boolean answers(String path) {
        return path.equals(LIST) || path.startsWith(FILES);
    }

    static void answer(Exchange ex, String path) throws IOException {
        if (path.startsWith(FILES)) {
            Path file = DATA.resolve("tutorial").resolve(path.substring(FILES.length())).normalize();
            if (!file.startsWith(DATA.resolve("tutorial")) || !Files.isRegularFile(file)) {
                StandInServer.send(ex, 404, StandInServer.message(404, "no such file"));
            } else {
                StandInServer.sendBytes(ex, 200, Files.readAllBytes(file), "application/octet-stream");
            }
            return;
        }
        java.util.Map<String, String> query = StandInServer.query(ex.getRequestURI().getRawQuery());
        String type = query.getOrDefault("type", "");
        int page = Integer.parseInt(query.getOrDefault("currentPage", "1"));
        int count = Integer.parseInt(query.getOrDefault("showCount", "10"));
        JsonObject all = JsonParser.parseString(
                new String(Files.readAllBytes(DATA.resolve("tutorials.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + FILES;
        JsonArray packages = new JsonArray();
        if (all.has(type)) {
            JsonArray items = all.getAsJsonArray(type);
            JsonArray themes = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(items.size(), page * count); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                JsonObject pic = new JsonObject();
                pic.addProperty("pic", base + item.get("video").getAsString());
                pic.addProperty("icon", base + item.get("cover").getAsString());
                JsonArray pics = new JsonArray();
                pics.add(pic);
                JsonObject app = new JsonObject();
                app.add("picList", pics);
                JsonArray apps = new JsonArray();
                apps.add(app);
                JsonObject theme = new JsonObject();
                theme.addProperty("themeId", type + "_" + i);
                theme.addProperty("themeDescription", item.get("description").getAsString());
                theme.add("appList", apps);
                themes.add(theme);
            }
            JsonObject pkg = new JsonObject();
            pkg.addProperty("themePackageId", type);
            pkg.add("themeList", themes);
            packages.add(pkg);
        }
        JsonObject data = new JsonObject();
        data.add("themePackageList", packages);
        JsonObject reply = StandInServer.message(0, "success");
        reply.add("data", data);
        StandInServer.send(ex, 200, reply);
    }
}
