// Stand-in for the Pixabay image search of the online backgrounds (part of StandInServer), over stubs/server/data/backgrounds.
package stubs.server;

import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * GET /api/?q=..&page=P&per_page=N: the pictures of stubs/server/data/backgrounds (relative to the
 * working directory) whose file name contains every word of q (case-insensitive; no q: all), in
 * name order, page P of N, as {"total", "totalHits", "hits": [{id (1-based place in the folder),
 * tags, webformatURL, largeImageURL (both the picture's URL on this server), imageWidth,
 * imageHeight}]}. GET /backgrounds/{name}: that picture's bytes, 404 for an unknown name.
 */
public final class BgRoutes {
    private static final File DIR = new File("stubs/server/data/backgrounds");

    private BgRoutes() {
    }

    static boolean answers(String path) {
        return path.equals("/api/") || path.startsWith("/backgrounds/");
    }

    static void answer(Exchange ex, String path) throws IOException {
        String[] names = DIR.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        if (path.startsWith("/backgrounds/")) {
            String name = path.substring("/backgrounds/".length());
            if (!Arrays.asList(names).contains(name)) {
                StandInServer.send(ex, 404, StandInServer.message(404, "no such picture: " + name));
                return;
            }
            StandInServer.sendBytes(ex, 200, Files.readAllBytes(new File(DIR, name).toPath()), "image/png");
            return;
        }
        Map<String, String> query = StandInServer.query(ex.getRequestURI().getRawQuery());
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int perPage = Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "20")));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/backgrounds/";
        JsonArray found = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            boolean all = true;
            for (String w : words) {
                all &= name.toLowerCase(Locale.ROOT).contains(w);
            }
            if (!all) continue;
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(DIR, name).getPath(), size);
            JsonObject hit = new JsonObject();
            hit.addProperty("id", i + 1);
            hit.addProperty("tags", name.replaceFirst("\\.[^.]*$", "").replace('-', ' '));
            hit.addProperty("webformatURL", base + name);
            hit.addProperty("largeImageURL", base + name);
            hit.addProperty("imageWidth", size.outWidth);
            hit.addProperty("imageHeight", size.outHeight);
            found.add(hit);
        }
        JsonArray hits = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            hits.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", found.size());
        reply.addProperty("totalHits", found.size());
        reply.add("hits", hits);
        StandInServer.send(ex, 200, reply);
    }
}
