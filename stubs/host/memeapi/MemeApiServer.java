/*
 * Stand-in for the meme web API and the image hosts the app reads, which can't be had here. The
 * app's fixed URLs reach it as an HTTP proxy (http.proxyHost/http.proxyPort point here), so it
 * answers by path: Generators_Select_ByPopular, Instances_Select_ByNew, Instances_Select_ByPopular
 * and Instance_Create as {"success":true,"result":...} JSON, and serves the images those name and
 * the e-card images of res/raw/card_list.csv as plain placeholders, one solid shape each. Its data
 * is data.tsv beside it. Run: MemeApiServer.main(port), or start(port) from a test.
 */
package memeapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class MemeApiServer {
  static final String IMAGE_HOST = "http://images.meme-api.example";
  static final int IMAGE_ID_OFFSET = 5000;

  static class Generator {
    long generatorID, totalVotesScore, imageID, instanceCount, ranking;
    String displayName, urlName, imageUrl;
  }

  static class Instance {
    long instanceID, generatorID, totalVotesScore;
    String displayName, urlName, text0, text1, imageUrl, instanceImageUrl;
  }

  private final Map<Long, Generator> generators = new LinkedHashMap<>();
  private final List<Instance> instances = new ArrayList<>();
  private final Gson gson = new Gson();
  private HttpServer server;

  public MemeApiServer() throws IOException {
    try (InputStream in = MemeApiServer.class.getResourceAsStream("data.tsv")) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      for (String line; (line = reader.readLine()) != null; ) {
        String[] f = line.split("\t");
        if (f[0].equals("G")) {
          Generator g = new Generator();
          g.generatorID = Long.parseLong(f[1]);
          g.urlName = f[2];
          g.displayName = f[3];
          g.totalVotesScore = Long.parseLong(f[4]);
          g.imageID = g.generatorID + IMAGE_ID_OFFSET;
          g.imageUrl = IMAGE_HOST + "/images/" + g.imageID + ".png";
          generators.put(g.generatorID, g);
        } else if (f[0].equals("I")) {
          addInstance(Long.parseLong(f[1]), generators.get(Long.parseLong(f[2])), Long.parseLong(f[3]), f[4], f[5]);
        }
      }
    }
    List<Generator> byVotes = new ArrayList<>(generators.values());
    byVotes.sort(Comparator.comparingLong((Generator g) -> g.totalVotesScore).reversed());
    for (int i = 0; i < byVotes.size(); i++) {
      byVotes.get(i).ranking = i + 1;
    }
  }

  public static void main(String[] args) throws IOException {
    new MemeApiServer().start(Integer.parseInt(args[0]));
    System.out.println("meme API stand-in listening on 127.0.0.1:" + args[0]);
  }

  public MemeApiServer start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public synchronized Generator generator(long generatorID) {
    return generators.get(generatorID);
  }

  /** Creates a new instance, newer than all others, as Instance_Create does. */
  public synchronized Instance createInstance(Generator generator, String text0, String text1) {
    long id = 1;
    for (Instance i : instances) {
      id = Math.max(id, i.instanceID + 1);
    }
    return addInstance(id, generator, 0, text0, text1);
  }

  private Instance addInstance(long id, Generator g, long votes, String text0, String text1) {
    Instance i = new Instance();
    i.instanceID = id;
    i.generatorID = g.generatorID;
    i.displayName = g.displayName;
    i.urlName = g.urlName;
    i.totalVotesScore = votes;
    i.text0 = text0;
    i.text1 = text1;
    i.imageUrl = g.imageUrl;
    i.instanceImageUrl = IMAGE_HOST + "/instances/" + id + ".png";
    instances.add(i);
    g.instanceCount++;
    return i;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String name = path.substring(path.lastIndexOf('/') + 1);
    byte[] body;
    String type = "application/json";
    try {
      Object result;
      synchronized (this) {
        result = answer(path, name, query);
      }
      if (result instanceof BufferedImage) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write((BufferedImage) result, "png", png);
        body = png.toByteArray();
        type = "image/png";
      } else if (result != null) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("result", result);
        body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
      } else {
        send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        return;
      }
    } catch (RuntimeException e) {
      send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
      return;
    }
    send(exchange, 200, type, body);
  }

  private Object answer(String path, String name, Map<String, String> query) {
    switch (name) {
      case "Generators_Select_ByPopular": {
        List<Generator> list = new ArrayList<>(generators.values());
        list.sort(Comparator.comparingLong((Generator g) -> g.totalVotesScore).reversed());
        return page(list, query);
      }
      case "Instances_Select_ByNew":
      case "Instances_Select_ByPopular": {
        List<Instance> list = new ArrayList<>();
        String urlName = query.get("urlName");
        for (Instance i : instances) {
          if (urlName == null || urlName.equals(i.urlName)) {
            list.add(i);
          }
        }
        list.sort(Comparator.comparingLong((Instance i) -> name.endsWith("ByNew") ? i.instanceID : i.totalVotesScore).reversed());
        return page(list, query);
      }
      case "Instance_Create": {
        Generator g = generators.get(Long.parseLong(query.get("generatorID")));
        if (g.imageID != Long.parseLong(query.get("imageID"))) {
          throw new IllegalArgumentException("imageID " + query.get("imageID") + " is not that generator's");
        }
        return createInstance(g, query.getOrDefault("text0", ""), query.getOrDefault("text1", ""));
      }
    }
    long id = name.matches("\\d+\\.png") ? Long.parseLong(name.substring(0, name.length() - 4)) : -1;
    if (path.startsWith("/images/") && generators.containsKey(id - IMAGE_ID_OFFSET)) {
      return placeholder(200, 200, id);
    }
    if (path.startsWith("/instances/")) {
      for (Instance i : instances) {
        if (i.instanceID == id) {
          return caption(placeholder(200, 200, generators.get(i.generatorID).imageID), i.text0, i.text1);
        }
      }
    }
    if (path.startsWith("/ecards/") && name.endsWith(".png")) {
      return placeholder(300, 200, name.hashCode());
    }
    return null;
  }

  private static <T> List<T> page(List<T> list, Map<String, String> query) {
    int index = Integer.parseInt(query.get("pageIndex"));
    int size = Integer.parseInt(query.get("pageSize"));
    int from = Math.min(list.size(), index * size);
    return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
  }

  /** One solid shape on white, its colour and form chosen by seed. */
  static BufferedImage placeholder(int width, int height, long seed) {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.getHSBColor((Math.floorMod(seed * 37, 360)) / 360f, 0.7f, 0.85f));
    int side = Math.min(width, height) * 3 / 4, x = (width - side) / 2, y = (height - side) / 2;
    switch ((int) Math.floorMod(seed, 3)) {
      case 0: g.fillOval(x, y, side, side); break;
      case 1: g.fillRect(x, y, side, side); break;
      default: g.fillPolygon(new int[] {x, x + side / 2, x + side}, new int[] {y + side, y, y + side}, 3);
    }
    g.dispose();
    return image;
  }

  /** The image with text0 at the top and text1 at the bottom, white with a black outline, shrunk to fit. */
  static BufferedImage caption(BufferedImage image, String text0, String text1) {
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    String[] texts = {text0.toUpperCase(), text1.toUpperCase()};
    for (int line = 0; line < 2; line++) {
      if (texts[line].isEmpty()) {
        continue;
      }
      TextLayout layout = null;
      for (int size = 18; layout == null || (size > 8 && layout.getAdvance() > image.getWidth() - 8); size--) {
        layout = new TextLayout(texts[line], new Font(Font.SANS_SERIF, Font.BOLD, size), g.getFontRenderContext());
      }
      float x = (float) (image.getWidth() - layout.getBounds().getWidth()) / 2;
      float y = line == 0 ? 4 + layout.getAscent() : image.getHeight() - 4 - layout.getDescent();
      java.awt.Shape outline = layout.getOutline(java.awt.geom.AffineTransform.getTranslateInstance(x, y));
      g.setColor(Color.BLACK);
      g.setStroke(new BasicStroke(3));
      g.draw(outline);
      g.setColor(Color.WHITE);
      g.fill(outline);
    }
    g.dispose();
    return image;
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] kv = pair.split("=", 2);
        query.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
