// Stand-in for every outside host the app talks to, in one small local server (JDK only):
// the schedule host (https://c3.mmdev.example/31/tmp/Data.json), the download centre's versions
// service, the RSS news feed, the Twitter REST API (https://api.twitter.com), the YouTube data API
// (http://gdata.youtube.com), the contact and voting service, and the images its data names.
// It answers from the data it holds (files it is given, what callers add, what it was sent).
// Fixed hosts reach it as a JVM proxy (pointJvm): plain http with absolute URIs, https by CONNECT
// and then TLS as the named host with the key from the PKCS12 keystore in system property
// standin.keystore (default target/standin.p12, password changeit).
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn {

    /** A tweet as the Twitter API gives it (image: profile_image_url_https; media: photo URL or empty). */
    public record Tweet(String screenName, String name, Instant created, long favorites, long retweets,
                        String image, String media, String text) {}

    /** A video of a YouTube channel's uploads. */
    public record Video(String channel, String id, Instant published, long seconds, long views, long favorites,
                        String thumbnail, String title, String description) {}

    /** An RSS item; its html goes into content:encoded and should name an image URL. */
    public record Item(Instant date, String title, String link, String html) {}

    private record Reply(int status, String type, byte[] body) {}

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter TWEET_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter RSS_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter VIDEO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private final ServerSocket socket;
    private final SSLContext tls;
    private final SecureRandom random = new SecureRandom();
    private final List<Tweet> tweets = new CopyOnWriteArrayList<>();
    private final List<Video> videos = new CopyOnWriteArrayList<>();
    private final List<Item> items = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> bearers = ConcurrentHashMap.newKeySet();
    private final Map<String, long[]> votes = new ConcurrentHashMap<>();
    private volatile Path schedule = Path.of("src/main/assets/ohaDICK.txt");
    private volatile byte[] image;
    private volatile String imageType = "image/png";
    private volatile String credential;
    private volatile String key = "standin-key-0001";
    private volatile String iv = "standin-iv-00001";

    private StandIn(int port) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("standin.keystore", "target/standin.p12")))) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tls.createSSLEngine(); // settles the context before Robolectric installs Conscrypt (BUILD-NOTES)
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0xa0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static StandIn start(int port) throws IOException {
        try {
            return new StandIn(port);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A URL on this server, e.g. url("/rss"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** The "optionen" preferences that point the app at this server. */
    public Map<String, String> prefs() {
        Map<String, String> prefs = new LinkedHashMap<>();
        prefs.put("DOWNLOAD_SERVICE_URL", url("/versions"));
        prefs.put("RSS_BASEURL", url("/rss"));
        prefs.put("KONTAKT_SERVICE_URL", url("/service?action="));
        prefs.put("VOTING_SERVICE_URL", url("/service?action="));
        prefs.put("SEC_KEY", key);
        prefs.put("SEC_IV", iv);
        if (credential != null) {
            prefs.put("TWITTER_CREDENTIAL", credential);
        }
        return prefs;
    }

    /** Routes this JVM's http and https connections to fixed hosts through this server. */
    public StandIn pointJvm() {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The schedule JSON file served as Data.json (read at each request). */
    public StandIn schedule(Path file) {
        schedule = file;
        return this;
    }

    /** The image served at every image URL the data names (default: a generated PNG). */
    public StandIn image(Path file) throws IOException {
        image = Files.readAllBytes(file);
        imageType = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(file.toString()), "image/png");
        return this;
    }

    /** AES key and IV (16 characters each) of the contact and voting service. */
    public StandIn aes(String key, String iv) {
        this.key = key;
        this.iv = iv;
        return this;
    }

    /** Sets the Twitter client credential; returns the Basic value the app sends (pref TWITTER_CREDENTIAL). */
    public String twitterCredential(String consumerKey, String consumerSecret) {
        credential = Base64.getEncoder().encodeToString((URLEncoder.encode(consumerKey, UTF_8) + ":"
                + URLEncoder.encode(consumerSecret, UTF_8)).getBytes(UTF_8));
        return credential;
    }

    public StandIn tweet(String screenName, String name, Instant created, long favorites, long retweets,
                         String image, String media, String text) {
        tweets.add(new Tweet(screenName, name, created, favorites, retweets, image, media, text));
        return this;
    }

    public StandIn video(String channel, String id, Instant published, long seconds, long views, long favorites,
                         String thumbnail, String title, String description) {
        videos.add(new Video(channel, id, published, seconds, views, favorites, thumbnail, title, description));
        return this;
    }

    public StandIn feedItem(Instant date, String title, String link, String html) {
        items.add(new Item(date, title, link, html));
        return this;
    }

    /** Adds the records of a tab-separated data file (see the README; lines starting with # are skipped). */
    public StandIn load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, UTF_8)) {
            String[] f = line.split("\t", -1);
            switch (line.startsWith("#") ? "" : f[0]) {
                case "tweet" -> tweet(f[1], f[2], Instant.parse(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]), f[6], f[7], f[8]);
                case "video" -> video(f[1], f[2], Instant.parse(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]),
                        Long.parseLong(f[6]), f[7], f[8], f[9]);
                case "item" -> feedItem(Instant.parse(f[1]), f[2], f[3], f[4]);
                default -> { }
            }
        }
        return this;
    }

    /** Contact messages received, decrypted: name + " \n " + mail + " \n " + message. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    /** Vote counts s1..s5 of a session. */
    public long[] votes(String session) {
        return counts(session).clone();
    }

    private long[] counts(String session) {
        return votes.computeIfAbsent(session, s -> new long[5]);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread serve = new Thread(() -> serve(client), "standin-client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket raw) {
        try (raw) {
            InputStream in = raw.getInputStream();
            OutputStream out = raw.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = headers(in);
            String base = "http://" + headers.get("host");
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                out.flush();
                String host = request[1].substring(0, request[1].lastIndexOf(':'));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, host, 443, true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                request = readLine(in).split(" ");
                headers = headers(in);
                base = "https://" + host;
            }
            String url = request[1].startsWith("http") ? request[1] : base + request[1];
            // Only a body sized by Content-Length is read; a request sent with chunked transfer
            // encoding has no such header, so its body is taken as empty and its chunks are left
            // unread, whereas an HTTP/1.1 server must accept chunked bodies.
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), UTF_8);
            Reply reply;
            try {
                reply = answer(url, headers, body);
            } catch (Exception e) {
                reply = new Reply(500, "text/plain", e.toString().getBytes(UTF_8));
            }
            // Every status other than 200 goes out with the reason phrase Error rather than the
            // phrase for its code, such as Unauthorized for 401, and every reply closes the
            // connection afterwards, so a client needs a new connection for each request.
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(reply.body);
            out.close();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    private Reply answer(String url, Map<String, String> headers, String body) throws Exception {
        String target = url.substring(url.indexOf('/', url.indexOf("://") + 3));
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> query = params(mark < 0 ? "" : target.substring(mark + 1));
        if (path.startsWith("/1.1/") && !bearers.contains(headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", ""))) {
            return reply(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
        switch (path) {
            case "/31/tmp/Data.json":
                return new Reply(200, JSON, Files.readAllBytes(schedule));
            case "/versions":
                return reply(200, "{\"Data\":" + crc(Files.readAllBytes(schedule)) + ",\"RSS\":" + crc(items.toString().getBytes(UTF_8)) + "}");
            case "/rss":
                return new Reply(200, "application/rss+xml; charset=utf-8", rss().getBytes(UTF_8));
            case "/oauth2/token":
                if (credential == null || !("Basic " + credential).equals(headers.get("authorization"))
                        || !body.equals("grant_type=client_credentials")) {
                    return reply(403, "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
                }
                // Each token request issues a fresh random bearer and every one issued stays
                // valid, unlike Twitter, which hands back the same bearer token for repeated
                // requests from one application until that token is invalidated.
                String bearer = hex(20);
                bearers.add(bearer);
                return reply(200, "{\"token_type\":\"bearer\",\"access_token\":" + str(bearer) + "}");
            case "/1.1/statuses/user_timeline.json":
                return reply(200, tweets(tweets.stream().filter(t -> t.screenName.equalsIgnoreCase(query.get("screen_name")))
                        .sorted(Comparator.comparing(Tweet::created).reversed()), query));
            case "/1.1/search/tweets.json":
                // The query is only split on whitespace into lowercase words that must each occur
                // somewhere in the tweet text as a substring, so "cat" also finds "category";
                // Twitter's search matches whole words and knows search operators, which get no
                // special handling here.
                String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                return reply(200, "{\"statuses\":" + tweets(tweets.stream()
                        .filter(t -> Stream.of(words).allMatch(t.text.toLowerCase(Locale.ROOT)::contains))
                        .sorted("popular".equals(query.get("result_type"))
                                ? Comparator.comparingLong((Tweet t) -> t.favorites + t.retweets).reversed()
                                : Comparator.comparing(Tweet::created).reversed()), query) + "}");
            case "/service":
                return service(query, params(body));
            default:
                break;
        }
        if (path.startsWith("/feeds/api/users/") && path.endsWith("/uploads")) {
            return uploads(path.substring(17, path.length() - 8), query);
        }
        String named = schedule.toFile().exists() ? Files.readString(schedule).replace("\\/", "/") : "";
        if ((named + tweets + videos + items).contains(url)) {
            // Any URL that occurs anywhere in the schedule file or the held tweets, videos and
            // items, even as the first part of a longer address, gets the same image bytes and
            // type, whereas the real hosts serve each image from its own address.
            return new Reply(200, imageType, image);
        }
        return new Reply(404, "text/plain", ("not held: " + url).getBytes(UTF_8));
    }

    private String tweets(Stream<Tweet> found, Map<String, String> query) {
        // The count parameter has no upper limit here and defaults to 20 for search as well,
        // unlike Twitter, where the user timeline returns at most 200 tweets and search defaults
        // to 15 and returns at most 100.
        return found.limit(Long.parseLong(query.getOrDefault("count", "20"))).map(t -> {
            Matcher links = LINK.matcher(t.text);
            List<String> urls = new ArrayList<>();
            while (links.find()) {
                urls.add("{\"expanded_url\":" + str(links.group()) + "}");
            }
            return "{\"created_at\":" + str(TWEET_DATE.format(t.created)) + ",\"text\":" + str(t.text)
                    + ",\"favorite_count\":" + t.favorites + ",\"retweet_count\":" + t.retweets
                    + ",\"user\":{\"name\":" + str(t.name) + ",\"screen_name\":" + str(t.screenName)
                    + ",\"profile_image_url_https\":" + str(t.image) + "},\"entities\":{\"urls\":[" + String.join(",", urls) + "]"
                    + (t.media == null || t.media.isEmpty() ? "" : ",\"media\":[{\"media_url_https\":" + str(t.media) + ",\"type\":\"photo\"}]")
                    + "}}";
        }).collect(Collectors.joining(",", "[", "]"));
    }

    private Reply uploads(String channel, Map<String, String> query) {
        List<Video> uploads = videos.stream().filter(v -> v.channel.equalsIgnoreCase(channel))
                .sorted(Comparator.comparing(Video::published).reversed()).toList();
        // The max-results parameter has no upper limit here, while YouTube's data API returned at
        // most 50 entries per request.
        String entries = uploads.stream().skip(Long.parseLong(query.getOrDefault("start-index", "1")) - 1)
                .limit(Long.parseLong(query.getOrDefault("max-results", "25")))
                .map(v -> "{\"id\":{\"$t\":" + str("http://gdata.youtube.com/feeds/api/videos/" + v.id) + "}"
                        + ",\"published\":{\"$t\":" + str(VIDEO_DATE.format(v.published)) + "}"
                        + ",\"title\":{\"$t\":" + str(v.title) + "},\"content\":{\"$t\":" + str(v.description) + "}"
                        + ",\"media$group\":{\"yt$duration\":{\"seconds\":\"" + v.seconds + "\"}"
                        + ",\"media$thumbnail\":[{\"url\":" + str(v.thumbnail) + "}]}"
                        + ",\"yt$statistics\":{\"viewCount\":\"" + v.views + "\",\"favoriteCount\":\"" + v.favorites + "\"}}")
                .collect(Collectors.joining(","));
        return reply(200, "{\"feed\":{\"openSearch$totalResults\":{\"$t\":" + uploads.size() + "},\"entry\":[" + entries + "]}}");
    }

    private String rss() {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Stand-in news</title><link>" + url("/rss") + "</link><description>items held by the stand-in</description>");
        items.stream().sorted(Comparator.comparing(Item::date).reversed()).forEach(i -> xml
                .append("<item><title>").append(escape(i.title)).append("</title><link>").append(escape(i.link))
                .append("</link><pubDate>").append(RSS_DATE.format(i.date)).append("</pubDate><content:encoded><![CDATA[")
                .append(i.html).append("]]></content:encoded></item>"));
        return xml.append("</channel></rss>").toString();
    }

    private Reply service(Map<String, String> query, Map<String, String> form) throws GeneralSecurityException {
        String action = query.getOrDefault("action", "");
        if (action.equals("getToken")) {
            String token = hex(8);
            tokens.add(token);
            return reply(200, "{\"token\":" + str(token) + "}");
        }
        if (action.equals("get")) {
            long[] counts = counts(query.get("name"));
            StringBuilder json = new StringBuilder("{");
            for (int i = 0; i < 5; i++) {
                json.append(i == 0 ? "" : ",").append("\"s").append(i + 1).append("\":\"").append(counts[i]).append('"');
            }
            return reply(200, json.append('}').toString());
        }
        if (!tokens.remove(decrypt(query.getOrDefault("token", "")))) {
            return reply(403, "false");
        }
        if (action.equals("meldung")) {
            messages.add(decrypt(form.get("value")));
        } else {
            long[] counts = counts(query.get("name"));
            synchronized (counts) {
                counts[Integer.parseInt(query.get("value").substring(1)) - 1] += action.equals("inc") ? 1 : -1;
            }
        }
        return reply(200, "true");
    }

    /** The app's AesCipher scheme: AES/CBC/NoPadding, hex, NUL padding, default charset. */
    private String decrypt(String hex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        byte[] plain = cipher.doFinal(HexFormat.of().parseHex(hex));
        int length = plain.length;
        while (length > 0 && plain[length - 1] == 0) {
            length--;
        }
        return new String(plain, 0, length);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Reply reply(int status, String json) {
        return new Reply(status, JSON, json.getBytes(UTF_8));
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String str(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    /**
     * Starts the server standalone: arguments key=value, all optional: port=, schedule=FILE, data=FILE (tab-separated
     * records), image=FILE, twitter=KEY:SECRET, key= and iv= (16 characters each). Prints the settings to use.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            a.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        StandIn server = start(Integer.parseInt(a.getOrDefault("port", "0")));
        if (a.containsKey("schedule")) {
            server.schedule(Path.of(a.get("schedule")));
        }
        if (a.containsKey("data")) {
            server.load(Path.of(a.get("data")));
        }
        if (a.containsKey("image")) {
            server.image(Path.of(a.get("image")));
        }
        if (a.containsKey("key")) {
            server.aes(a.get("key"), a.get("iv"));
        }
        if (a.containsKey("twitter")) {
            String[] twitter = a.get("twitter").split(":", 2);
            server.twitterCredential(twitter[0], twitter[1]);
        }
        System.out.println("stand-in on port " + server.port() + "; JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.port() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port());
        server.prefs().forEach((k, v) -> System.out.println("optionen " + k + "=" + v));
        Thread.currentThread().join();
    }
}
