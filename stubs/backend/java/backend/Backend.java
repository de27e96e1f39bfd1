// Stand-in for the app's servers (not part of the app). Starts, in this JVM:
//   REST back end  http://server.example:8080/            (Api)
//   WeChat login   http://login.example:9001/user/wxLogin (Api)
//   Shanghainese TTS http://tts-service.example:16666/tts  (Speech)
//   speech recognition tcp://*:11235 and Shaanxi TTS tcp://*:11237, ZeroMQ REP (Speech)
// The names point at 127.0.0.1 through stubs/hosts. State is in memory and starts empty on every start().
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.zeromq.ZMQ;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** The data package, read relative to the project folder (Maven's working directory). */
    static final String PACKAGE = "stubs/backend/data/package.json";

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;
    private static ZMQ.Context zmq;
    private static volatile String lastMail;
    private static Api api;

    private Backend() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        System.out.println("[backend] serving :8080 (REST), :9001 (wxLogin), :16666 (tts), :11235, :11237 (ZeroMQ)");
        new CountDownLatch(1).await();
    }

    public static synchronized void start() {
        stop();
        lastMail = null;
        try {
            StringBuilder text = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get(PACKAGE), StandardCharsets.UTF_8)) {
                if (!line.startsWith("//")) {
                    text.append(line).append('\n');
                }
            }
            api = new Api(text.toString().getBytes(StandardCharsets.UTF_8));
            Set<String> mandarin = new LinkedHashSet<>();
            for (JSONObject l : api.localisms.values()) {
                mandarin.add(l.getString("mandarin"));
            }
            pool = Executors.newCachedThreadPool();
            http(8080, "/", api::rest);
            http(9001, "/user/wxLogin", api::wxLogin);
            http(16666, "/tts", Speech::shanghai);
            zmq = ZMQ.context(1);
            Speech.serve(zmq, 11235, new Speech(new ArrayList<>(mandarin))::recognise);
            Speech.serve(zmq, 11237, Speech::shaanxi);
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        if (zmq != null) {
            zmq.term();
            zmq = null;
        }
    }

    /** The text of the last mail the server "sent" (it is printed on the console). */
    public static String lastMail() {
        return lastMail;
    }

    /** Takes a recording file off the server, as if it had never been uploaded; the data package still names it. */
    public static void removeRecording(String file) {
        api.removeRecording(file);
    }

    static void mail(String to, String subject, String body) {
        lastMail = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        System.out.println("[backend] mail\n" + lastMail);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void http(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                ex.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }
}
