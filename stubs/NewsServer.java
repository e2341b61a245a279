/*
 * NewsServer: a stand-in for the app's three servers, for use without network access.
 *   - the config server   http://config.zenvenix.com/news/ukraine/config.json
 *   - the news host       the "host" in config.json (http://news.zenvenix.com), country "ua"
 *   - OpenWeatherMap      http://api.openweathermap.org/data/2.5/weather and /forecast
 * It serves the data files in stubs/data/ beside it:
 *   config.json     the config, sent as is
 *   articles.jsonl  one article JSON object per line, newest first; a line may carry
 *                   "key":"fb--..." to be served under that notification key as well
 *   weather.jsonl   current weather, one place per line (OpenWeatherMap fields, with coord)
 *   forecast.jsonl  forecast entries, one per line, tagged with "city" = the place's name
 * The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so requests carry an
 * absolute URL; we answer by host (from the URL or the Host header) and path. Anything else,
 * images included, is 404.
 *
 * Run from the project root:  java stubs/NewsServer.java 8089
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {
    static final Path DATA = Path.of(System.getProperty("stubs.data", "stubs/data"));
    static final int PAGE = 10, RECOMMEND = 12;

    static String config;
    static String newsHost, country;
    static List<String> articles, weather, forecast;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        config = Files.readString(DATA.resolve("config.json"));
        newsHost = URI.create(find(config, "\"host\"\\s*:\\s*\"([^\"]+)\"")).getHost();
        country = find(config, "\"country\"\\s*:\\s*\"([^\"]+)\"");
        articles = lines("articles.jsonl");
        weather = lines("weather.jsonl");
        forecast = lines("forecast.jsonl");

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", NewsServer::handle);
        server.start();
        System.out.println("NewsServer listening on " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        String body = null;
        try {
            if (host.equals("config.zenvenix.com") && path.equals("/news/ukraine/config.json")) {
                body = config;
            } else if (host.equals(newsHost) && path.startsWith("/" + country + "/")) {
                body = news(path.substring(country.length() + 2));
            } else if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/weather")) {
                body = nearest(query);
            } else if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/forecast")) {
                body = forecast(query);
            }
        } catch (RuntimeException e) {
            System.err.println("  bad request: " + e);
        }
        // Every miss gets 404 here, bad or missing lat and lon included, where OpenWeatherMap
        // answers 400. Icon requests to openweathermap.org also get 404, though the real site
        // serves them.
        int status = body == null ? 404 : 200;
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println(ex.getRequestMethod() + " " + uri + " -> " + status + " (" + bytes.length + " bytes)");
    }

    /** The news host's paths after "/{country}/": a list page, recommendations, or one article. */
    static String news(String rest) {
        Matcher m = Pattern.compile("news_category-(\\d+)_position-(\\d+)").matcher(rest);
        if (m.matches()) {
            List<String> all = inCategory(m.group(1));
            int from = Math.min(Integer.parseInt(m.group(2)), all.size());
            return newsList(all.subList(from, Math.min(from + PAGE, all.size())));
        }
        m = Pattern.compile("recommend_category-(\\d+)").matcher(rest);
        if (m.matches()) {
            List<String> all = inCategory(m.group(1));
            return newsList(all.subList(0, Math.min(RECOMMEND, all.size())));
        }
        String field = rest.matches("\\d+") ? "\"id\":" + rest + "," : "\"key\":\"" + rest + "\"";
        for (String a : articles) {
            if (a.contains(field)) return a;
        }
        return null;
    }

    static List<String> inCategory(String catId) {
        List<String> found = new ArrayList<>();
        for (String a : articles) {
            if (a.contains("\"ctgId\":" + catId + ",")) found.add(a);
        }
        return found;
    }

    static String newsList(List<String> items) {
        return "{\"news\":[" + String.join(",", items) + "]}";
    }

    /** Current weather line of the place nearest to lat/lon. */
    static String nearest(Map<String, String> q) {
        // appid is never read, unlike OpenWeatherMap, which answers 401 without a valid key.
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        String best = null;
        double bestDist = Double.MAX_VALUE;
        for (String w : weather) {
            double dLat = Double.parseDouble(find(w, "\"lat\":(-?[\\d.]+)")) - lat;
            double dLon = (Double.parseDouble(find(w, "\"lon\":(-?[\\d.]+)")) - lon) * Math.cos(Math.toRadians(lat));
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) {
                bestDist = dist;
                best = w;
            }
        }
        return best;
    }

    /** Forecast of the nearest place, at most cnt entries (all of them when cnt is absent). */
    static String forecast(Map<String, String> q) {
        String place = nearest(q);
        if (place == null) return null;
        String name = find(place, "\"name\":\"([^\"]+)\"");
        int cnt = q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : Integer.MAX_VALUE;
        List<String> list = new ArrayList<>();
        for (String f : forecast) {
            if (list.size() < cnt && f.contains("\"city\":\"" + name + "\"")) list.add(f);
        }
        return "{\"cod\":\"200\",\"cnt\":" + list.size() + ",\"list\":[" + String.join(",", list)
                + "],\"city\":{\"name\":\"" + name + "\",\"country\":\"" + find(place, "\"country\":\"([^\"]+)\"") + "\"}}";
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static List<String> lines(String file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (!line.isBlank()) result.add(line.trim());
        }
        return result;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
