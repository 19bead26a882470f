/*
 * Stand-in for the Wi-Fi action camera (a device, which is not rebuilt here): a small HTTP server
 * that answers every request of shared/camera-protocol.md from the state it keeps (files, SD card,
 * battery, switches, work mode, the value set for each work mode and config id, recording state,
 * queued messages). The app reaches it through the JVM's proxy setting, so request lines carry the
 * camera's own address: "GET http://192.168.100.1/cgi-bin/getfilecount.cgi HTTP/1.1".
 *
 * Alone: java stubs/camera/camerastub/CameraStandIn.java PORT [folder of settings.xml and menu.cfg]
 * From the tests: new CameraStandIn(0, rawFolder).start(), then port().
 */
package camerastub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final int ERROR_NO_SD = -1560182784;
    /** Camera states of the messages: 1 recording, 0 loop recording, 8 timelapse recording, 2 series, 3 timer, 4 idle. */
    public static final int RECORDING = 1, LOOP_RECORDING = 0, TIMELAPSE_RECORDING = 8, SERIES = 2, TIMER = 3, IDLE = 4;

    private final int requestedPort;
    private final File rawFolder;
    private ServerSocket server;
    private volatile boolean gone = false;

    /** File names, index 1 (the oldest) first; .THM and .LRV companions are not listed. */
    private final List<String> files = new ArrayList<>();
    private final Map<String, Integer> videoSeconds = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextNumber = 1;
    private boolean sdCard = true;
    private boolean power = false;
    private int mode = 0;
    private int state = IDLE;
    private long stateSince = System.currentTimeMillis();
    private final String type = "35600";

    public CameraStandIn(int port, File rawFolder) {
        this.requestedPort = port;
        this.rawFolder = rawFolder;
        addFile("IMG", ".JPG");
        addFile("IMG", ".JPG");
        addFile("VID", ".MP4");
        addFile("IMG", ".JPG");
        restoreDefaults();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "src/main/res/raw"));
        camera.start();
        System.out.println("camera stand-in listening on 127.0.0.1:" + camera.port());
        Thread.currentThread().join();
    }

    public CameraStandIn start() throws IOException {
        server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "camera-request");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * The camera goes away: from now on every request is answered as a proxy answers for a host it
     * cannot reach (504), so the app sees a camera that does not answer. The port stays taken.
     */
    public void stop() {
        gone = true;
    }

    // ---- what a test can do to the camera and read from it ----

    public synchronized void removeSdCard() {
        sdCard = false;
        queue(6);
    }

    public synchronized void insertSdCard() {
        sdCard = true;
        queue(5);
    }

    public synchronized void connectPower() {
        power = true;
        queue(17);
    }

    public synchronized void disconnectPower() {
        power = false;
        queue(18);
    }

    /** Starts recording from the camera's own button. */
    public synchronized void recordOnCamera() {
        mode = 20;
        setState(RECORDING);
    }

    public synchronized List<String> files() {
        return new ArrayList<>(files);
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int state() {
        return state;
    }

    /** Values the app set: "led", "flip", "timeosd", "exposure", "wb", "time", "wm:cid", ... */
    public synchronized String setting(String name) {
        return settings.get(name);
    }

    /** The path and query of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            if (requestLine == null) {
                return;
            }
            String target = requestLine.split(" ")[1];
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', "http://".length());
                target = slash < 0 ? "/" : target.substring(slash);
            }
            String path = target, query = "";
            if (target.contains("?")) {
                path = target.substring(0, target.indexOf('?'));
                query = target.substring(target.indexOf('?') + 1);
            }
            byte[] body;
            String contentType = "application/octet-stream";
            synchronized (this) {
                requests.add(target);
            }
            if (gone) {
                body = null;
            } else if (path.startsWith("/cgi-bin/")) {
                body = cgi(path.substring("/cgi-bin/".length()), parse(query)).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=utf-8";
            } else {
                body = file(path.substring(1));
            }
            OutputStream out = s.getOutputStream();
            String status = gone ? "504 Gateway Timeout" : body == null ? "404 Not Found" : "200 OK";
            if (body == null) {
                body = new byte[0];
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> args = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                args.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return args;
    }

    private static String done(String... lines) {
        StringBuilder reply = new StringBuilder("result=0\n");
        for (String line : lines) {
            reply.append(line).append('\n');
        }
        return reply.toString();
    }

    private static final String REFUSED = "result=-1\n";

    private synchronized String cgi(String name, Map<String, String> args) {
        String value = args.get("value");
        switch (name) {
            case "getledstate.cgi":
                return done("value=" + settings.get("led"));
            case "setledstate.cgi":
            case "setflip.cgi":
            case "settimeosd.cgi":
            case "setaudioencode.cgi":
                if (!"on".equals(value) && !"off".equals(value)) {
                    return REFUSED;
                }
                settings.put(name.substring(3, name.length() - 4).replace("state", ""), value);
                return done();
            case "setvideomode.cgi":
            case "setbootaction.cgi":
            case "setexposure.cgi":
            case "setwb.cgi":
            case "setautoshutdown.cgi":
            case "setscreensleep.cgi":
            case "setpoweronuimode.cgi":
                if (value == null || value.isEmpty()) {
                    return REFUSED;
                }
                settings.put(name.substring(3, name.length() - 4), value);
                return done();
            case "settime.cgi":
                if (value == null || !value.matches("\\d{14}")) {
                    return REFUSED;
                }
                settings.put("time", value);
                return done();
            case "restore.cgi":
                restoreDefaults();
                return done();
            case "formatsd.cgi":
                if (!sdCard) {
                    return REFUSED;
                }
                files.clear();
                return done();
            case "setwifi.cgi":
                if (args.get("ssid") == null || args.get("password") == null) {
                    return REFUSED;
                }
                settings.put("ssid", args.get("ssid"));
                settings.put("password", args.get("password"));
                return done();
            case "setparameter.cgi":
                if (!args.containsKey("workmode") || !args.containsKey("configid") || value == null || value.isEmpty()) {
                    return REFUSED;
                }
                settings.put(args.get("workmode") + ":" + args.get("configid"), value);
                String key = CONFIG_KEYS.get(args.get("workmode") + ":" + args.get("configid"));
                if (key != null) {
                    config.put(key, value);
                }
                return done();
            case "setworkmode.cgi":
                if (value == null || !WORK_MODES.contains(value) || state != IDLE) {
                    return REFUSED;
                }
                mode = Integer.parseInt(value);
                queue(0);
                return done();
            case "getdeviceattr.cgi":
                return done("type=" + type, "workmode=1");
            case "getsdinfo.cgi":
                return sdCard ? done("total=30000", "used=" + (files.size() * 3)) : REFUSED;
            case "getbattery.cgi":
                return done("level=80", "ac=" + (power ? 1 : 0), "charging=" + (power ? 1 : 0));
            case "getconfig.cgi": {
                List<String> lines = new ArrayList<>();
                lines.add("mode=" + mode);
                lines.add("timercountdown=" + timerSeconds());
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    lines.add(entry.getKey() + "=" + entry.getValue());
                }
                return done(lines.toArray(new String[0]));
            }
            case "command.cgi":
                return command(value == null ? -1 : Integer.parseInt(value));
            case "sleep.cgi":
            case "keepalive.cgi":
                return done();
            case "getfilecount.cgi":
                return done("count=" + files.size());
            case "getfilelist.cgi": {
                int start = Math.max(1, Integer.parseInt(args.getOrDefault("start", "1")));
                int end = Math.min(files.size(), Integer.parseInt(args.getOrDefault("end", "0")));
                List<String> lines = new ArrayList<>();
                for (int i = start; i <= end; i++) {
                    lines.add("file=" + files.get(i - 1));
                }
                return done(lines.toArray(new String[0]));
            }
            case "getfileinfo.cgi": {
                String file = args.get("name");
                if (!files.contains(file)) {
                    return REFUSED;
                }
                return done("size=" + content(file).length, "time=" + videoSeconds.getOrDefault(file, 0));
            }
            case "deletefile.cgi":
                return files.remove(args.get("name")) ? done() : REFUSED;
            case "getmessage.cgi": {
                String reply = done(messages.toArray(new String[0]));
                messages.clear();
                return reply;
            }
            default:
                return REFUSED;
        }
    }

    private static final List<String> WORK_MODES = List.of("0", "1", "10", "11", "20", "21", "22", "23", "24");

    private static final Map<String, String> CONFIG_KEYS = Map.of(
            "0:0", "photoSingleResolution", "1:1", "photoTimerTime", "10:1", "multiBurstRate",
            "20:0", "videoNormalResolution", "21:1", "videoLoopType", "22:1", "videoTimelapseInterval");

    private String command(int cmd) {
        if (!sdCard) {
            return REFUSED + "error=" + ERROR_NO_SD + "\n";
        }
        switch (cmd) {
            case 2:
                addFile("IMG", ".JPG");
                return done();
            case 3:
                for (int i = 0; i < 3; i++) {
                    addFile("IMG", ".JPG");
                }
                return done();
            case 4:
                setState(SERIES);
                return done();
            case 5:
            case 7:
                if (state != (cmd == 5 ? SERIES : TIMER)) {
                    return REFUSED;
                }
                addFile("IMG", ".JPG");
                setState(IDLE);
                return done();
            case 6:
                setState(TIMER);
                selfTimer(timerSeconds());
                return done();
            case 0: case 10: case 12: case 14: case 16: case 18:
                if (state != IDLE) {
                    return REFUSED;
                }
                setState(cmd == 12 ? LOOP_RECORDING : cmd == 14 ? TIMELAPSE_RECORDING : RECORDING);
                return done();
            case 1: case 11: case 13: case 15: case 17: case 19:
                if (state != RECORDING && state != LOOP_RECORDING && state != TIMELAPSE_RECORDING) {
                    return REFUSED;
                }
                String video = addFile("VID", ".MP4");
                videoSeconds.put(video, (int) Math.max(1, (System.currentTimeMillis() - stateSince) / 1000));
                setState(IDLE);
                return done();
            default:
                return REFUSED;
        }
    }

    /** The timer photo's delay: the digits of the timer setting, 3 s when it has none. */
    private int timerSeconds() {
        String digits = config.getOrDefault("photoTimerTime", "").replaceAll("\\D", "");
        return digits.isEmpty() ? 3 : Integer.parseInt(digits);
    }

    /** Takes the timer photo by itself when the count-down ends, unless command 7 shot it first. */
    private void selfTimer(int seconds) {
        Thread timer = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (state == TIMER) {
                    addFile("IMG", ".JPG");
                    setState(IDLE);
                }
            }
        }, "camera-self-timer");
        timer.setDaemon(true);
        timer.start();
    }

    private void setState(int newState) {
        state = newState;
        stateSince = System.currentTimeMillis();
        queue(0);
    }

    private void queue(int event) {
        messages.add("mode=" + mode + "&state=" + state + "&event=" + event + "&pasttime="
                + (System.currentTimeMillis() - stateSince) / 1000);
    }

    private String addFile(String prefix, String suffix) {
        String name = String.format("DCIM/100MEDIA/%s_%04d%s", prefix, nextNumber++, suffix);
        files.add(name);
        if (suffix.equals(".MP4")) {
            videoSeconds.put(name, 5);
        }
        return name;
    }

    private void restoreDefaults() {
        settings.clear();
        settings.put("led", "on");
        settings.put("flip", "off");
        settings.put("timeosd", "on");
        config.clear();
        config.put("photoSingleResolution", "12M");
        config.put("photoTimerTime", "OFF");
        config.put("multiBurstRate", "OFF");
        config.put("videoNormalResolution", "1080P30");
        config.put("videoLoopType", "OFF");
        config.put("videoTimelapseInterval", "OFF");
    }

    // ---- files ----

    private synchronized byte[] file(String name) throws IOException {
        switch (name) {
            case "system/etc/settings.xml":
                return Files.readAllBytes(new File(rawFolder, "settings.xml").toPath());
            case "data/menu.cfg":
                return Files.readAllBytes(new File(rawFolder, "menu.cfg").toPath());
            case "livestream":
                return ("live view " + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        }
        String base = name.length() > 4 ? name.substring(0, name.length() - 4) : name;
        String extension = name.substring(base.length());
        boolean video = files.contains(base + ".MP4");
        if (files.contains(name) || (extension.equals(".THM") && (video || files.contains(base + ".JPG")))
                || (extension.equals(".LRV") && video)) {
            return content(name);
        }
        return null;
    }

    /** A photo or thumbnail is a small real JPEG in a colour of its own; a video is plain bytes. */
    private static byte[] content(String name) {
        if (name.endsWith(".JPG") || name.endsWith(".THM")) {
            boolean thumb = name.endsWith(".THM");
            BufferedImage image = new BufferedImage(thumb ? 32 : 160, thumb ? 24 : 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
        return ("video " + name).repeat(name.endsWith(".LRV") ? 50 : 200).getBytes(StandardCharsets.UTF_8);
    }
}
