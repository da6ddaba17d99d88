// Stand-in for the material server's package lists and package files (part of StandInServer).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * From stubs/server/data/materials.json ("types": type -> [package] or the name of another type,
 * "files": name -> content):
 * GET appMagicCutApi/v1.0.1/themePackage?type=T&currentPage=P&showCount=N (and the same as a form
 * POST to v1.0.4): page P of N of type T's packages, each with its themes; a theme's pictures are
 * its apps' picList, their URLs on this server. POST appMagicCutApi/v1.0.1/theme (themeBagId,
 * currentPage, showCount): that page of the themes of the package with that id, as {"data": {"list"}}.
 * GET /material/{name}: the file {name} of "files": a colour "#RRGGBB" is an 8 x 8 PNG of that
 * colour, "file:P" the bytes of the project's file P (a font), other text is the file's text, an object is a zip of its entries (each file as above, an
 * object entry its JSON text: a frame's FrameInfo.json).
 * A PNG's icon is the PNG itself, another file's the PNG of the same name. Unknown names get 404.
 */
final class MaterialRoutes {
    private static final String PACKAGES = "/appMagicCutApi/v1.0.1/themePackage";
    private static final String PACKAGES_FORM = "/appMagicCutApi/v1.0.4/themePackage";
    private static final String THEMES = "/appMagicCutApi/v1.0.1/theme";
    private static final String FILES = "/material/";

    private MaterialRoutes() {
    }

    static boolean answers(String path) {
        return path.equals(PACKAGES) || path.equals(PACKAGES_FORM) || path.equals(THEMES) || path.startsWith(FILES);
    }

    /** [params] is the query of a GET, the form body of a POST. */
    static void answer(Exchange ex, String path, String params) throws IOException {
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/server/data/materials.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.startsWith(FILES)) {
            JsonElement file = data.getAsJsonObject("files").get(path.substring(FILES.length()));
            if (file == null) {
                StandInServer.send(ex, 404, StandInServer.message(404, "no such file"));
            } else {
                StandInServer.sendBytes(ex, 200, file.isJsonObject() ? zip(file.getAsJsonObject()) : bytes(file), "application/octet-stream");
            }
            return;
        }
        Map<String, String> form = StandInServer.query(params);
        int page = Integer.parseInt(form.getOrDefault("currentPage", "1"));
        int count = Integer.parseInt(form.getOrDefault("showCount", "10"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + FILES;
        JsonObject reply = StandInServer.message(0, "success");
        JsonObject body = new JsonObject();
        if (path.equals(THEMES)) {
            JsonArray themes = new JsonArray();
            for (Map.Entry<String, JsonElement> type : data.getAsJsonObject("types").entrySet()) {
                for (JsonElement p : type.getValue().isJsonArray() ? type.getValue().getAsJsonArray() : new JsonArray()) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(form.get("themeBagId"))) {
                        themes = themes(p.getAsJsonObject(), base);
                    }
                }
            }
            body.add("list", page(themes, page, count));
        } else {
            JsonArray packages = new JsonArray();
            JsonElement all = data.getAsJsonObject("types").get(form.getOrDefault("type", ""));
            if (all != null && all.isJsonPrimitive()) {
                all = data.getAsJsonObject("types").get(all.getAsString());
            }
            for (JsonElement p : page(all == null ? new JsonArray() : all.getAsJsonArray(), page, count)) {
                JsonObject in = p.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("themePackageId", in.get("id").getAsString());
                out.addProperty("themePackageDescription", in.get("description").getAsString());
                out.addProperty("themePackageMainPic", base + icon(first(in)));
                out.addProperty("themePackageType", in.get("category").getAsInt());
                out.addProperty("themePackageStyle", in.has("style") ? in.get("style").getAsInt() : 6);
                out.add("themeList", themes(in, base));
                packages.add(out);
            }
            body.add("themePackageList", packages);
        }
        reply.add("data", body);
        StandInServer.send(ex, 200, reply);
    }

    private static JsonArray page(JsonArray items, int page, int count) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < Math.min(items.size(), page * count); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static String first(JsonObject pkg) {
        return pkg.getAsJsonArray("themes").get(0).getAsJsonObject().getAsJsonArray("pics").get(0).getAsString();
    }

    /** The package's themes as the server sends them: one app of the package's category per theme. */
    private static JsonArray themes(JsonObject pkg, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement t : pkg.getAsJsonArray("themes")) {
            JsonObject in = t.getAsJsonObject();
            int adLock = in.has("adLock") ? in.get("adLock").getAsInt() : 0;
            JsonArray pics = new JsonArray();
            for (JsonElement name : in.getAsJsonArray("pics")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("pic", base + name.getAsString());
                pic.addProperty("icon", base + icon(name.getAsString()));
                pic.addProperty("idName", name.getAsString());
                pic.addProperty("adLock", adLock);
                pics.add(pic);
            }
            String cover = base + icon(in.getAsJsonArray("pics").get(0).getAsString());
            JsonObject app = new JsonObject();
            app.addProperty("id", in.get("id").getAsString());
            app.addProperty("name", in.get("title").getAsString());
            app.addProperty("categoryId", pkg.get("category").getAsInt());
            app.addProperty("banner", cover);
            app.addProperty("showIcon", cover);
            app.add("picList", pics);
            JsonArray apps = new JsonArray();
            apps.add(app);
            JsonObject theme = new JsonObject();
            theme.addProperty("themeId", in.get("id").getAsString());
            theme.addProperty("themeTitle", in.get("title").getAsString());
            theme.addProperty("themeDescription", in.get("title").getAsString());
            theme.addProperty("themeImage", cover);
            theme.addProperty("themeAdLock", adLock);
            theme.add("appList", apps);
            out.add(theme);
        }
        return out;
    }

    private static String icon(String name) {
        return name.replaceAll("\\.[a-z]+$", ".png");
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A colour "#RRGGBB" as a PNG, "file:P" as the file P, any other value as its text. */
    private static byte[] bytes(JsonElement v) throws IOException {
        boolean colour = v.isJsonPrimitive() && v.getAsString().startsWith("#");
        if (v.isJsonPrimitive() && v.getAsString().startsWith("file:")) {
            return Files.readAllBytes(Paths.get(v.getAsString().substring(5)));
        }
        return colour ? png(v.getAsString()) : (v.isJsonPrimitive() ? v.getAsString() : v.toString()).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(JsonObject entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(bytes(e.getValue()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
