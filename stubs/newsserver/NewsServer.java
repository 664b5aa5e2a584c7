// Stand-in for the news server that the news channels ask through RequestManager (a web service
// that can't be had): a plain HTTP server on loopback. GET /toutiao/index?type=T answers
// {"reason":"success","result":{"stat":"1","data":[items]},"error_code":0} with the items the data
// file holds for T; an unknown type gets {"reason":"unknown type: T","result":null,"error_code":10001}.
// The data file is {"top":[{"title","author_name","date","thumbnail_pic_s","url"},...],...}; a picture
// or link starting with "/" is served here (a solid PNG, a small page).
// Run: java -cp <class path> newsserver.NewsServer [port [data file]] (8080, src/main/assets/news_feed.json)
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class NewsServer {
    private final HttpServer server;
    private final JSONObject feed;

    /** Starts serving dataFile on loopback; port 0 takes a free one. */
    public NewsServer(int port, File dataFile) throws Exception {
        // The feed is read once here, so answers stay fixed until a restart, where the live
        // service gives current news.
        feed = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        // Binding to loopback means only clients on this machine can reach it, unlike the remote
        // service.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the news_server setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/toutiao/index";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
            if (path.equals("/toutiao/index")) {
                String type = "";
                for (String p : query == null ? new String[0] : query.split("&")) if (p.startsWith("type=")) type = p.substring(5);
                JSONArray items = feed.optJSONArray(type);
                JSONObject answer = new JSONObject();
                if (items == null) {
                    answer.put("reason", "unknown type: " + type).put("result", JSONObject.NULL).put("error_code", 10001);
                } else {
                    String host = "http://localhost:" + server.getAddress().getPort();
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                        for (String key : new String[]{"thumbnail_pic_s", "url"}) {
                            if (item.optString(key).startsWith("/")) item.put(key, host + item.getString(key));
                        }
                        data.put(item);
                    }
                    answer.put("reason", "success").put("result", new JSONObject().put("stat", "1").put("data", data)).put("error_code", 0);
                }
                send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(new Color(path.hashCode() & 0x7F7F7F));
                g.fillRect(0, 0, 96, 72);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                send(ex, "image/png", png.toByteArray());
            } else {
                send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        NewsServer s = new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "src/main/assets/news_feed.json"));
        System.out.println("News server: " + s.url());
    }
}
