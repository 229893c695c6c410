/*
 * Stand-in for the picture website, which can't be reached here: a small HTTP server on
 * 127.0.0.1. Its search path answers with a page of `div.item img` elements, one per index, whose
 * src are pictures it serves itself, drawn from the query word and the index with Java's own image
 * classes. Runs and tests point the app's piece.search.url setting at searchUrl().
 */
package picturesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import javax.imageio.ImageIO;

public class PictureSite {

    /** pictures on one search page */
    public static final int PAGE_SIZE = 20;

    private final HttpServer server;

    public PictureSite() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", this::search);
        server.createContext("/picture/", this::picture);
        server.start();
    }

    /** the address the search word is appended to */
    public String searchUrl() {
        return base() + "/search?q=";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void search(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String word = decode(query.replaceAll("^q=([^&]*).*$", "$1"));
        StringBuilder html = new StringBuilder("<html><body><div class=\"search-results\">");
        for (int i = 0; i < PAGE_SIZE; i++) {
            html.append("<div class=\"item\"><a href=\"#\"><img src=\"").append(base()).append("/picture/")
                    .append(URLEncoder.encode(word, "UTF-8")).append('/').append(i).append(".png\"></a></div>");
        }
        send(exchange, "text/html; charset=utf-8", html.append("</div></body></html>").toString().getBytes("UTF-8"));
    }

    private void picture(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        String word = decode(parts[2]);
        int index = Integer.parseInt(parts[3].replace(".png", ""));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(draw(word, index), "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    /** a 400 x 300 picture: a colour band per row and a few discs, all from the word and index */
    static BufferedImage draw(String word, int index) {
        Random random = new Random(word.hashCode() * 31L + index);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = random.nextFloat();
        for (int row = 0; row < 6; row++) {
            g.setColor(Color.getHSBColor(hue + row * 0.08f, 0.6f, 0.95f - row * 0.08f));
            g.fillRect(0, row * 50, 400, 50);
        }
        for (int i = 0; i < 6; i++) {
            g.setColor(Color.getHSBColor(random.nextFloat(), 0.8f, 0.9f));
            int size = 40 + random.nextInt(80);
            g.fillOval(random.nextInt(400 - size), random.nextInt(300 - size), size, size);
        }
        g.dispose();
        return image;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
