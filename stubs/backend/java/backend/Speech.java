// Stand-in for the app's speech servers (not part of the app): no real recogniser or synthesiser.
// The recogniser (ZeroMQ REP) checks the request layout and picks one Mandarin text of the data
// package from the recording, or, for an empty mode (the app's scoring request), answers one flag
// per 0.25 s of the recording: 1 where it has sound, 0 where it is silent. The synthesisers
// (ZeroMQ REP for Shaanxi, HTTP for Shanghainese) answer a quiet tone whose length follows the
// text. Also makes the silent MP3 recordings.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.zeromq.ZMQ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

final class Speech {

    private final List<String> texts;

    Speech(List<String> texts) {
        this.texts = texts;
    }

    /** Answers every request on a REP socket until the context is terminated. */
    static void serve(ZMQ.Context context, int port, Function<byte[], byte[]> answer) {
        ZMQ.Socket socket = context.socket(ZMQ.REP);
        socket.setLinger(0);
        socket.bind("tcp://*:" + port);
        Thread t = new Thread(() -> {
            try {
                byte[] req;
                while ((req = socket.recv(0)) != null) {
                    socket.send(answer.apply(req), 0);
                }
            } catch (RuntimeException e) {
                // the context was terminated by Backend.stop()
            } finally {
                socket.close();
            }
        }, "backend-zmq-" + port);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Request: mode ("mandarin"/"cantonese", or "" to score), 0x00, a 16 kHz mono 16-bit WAV.
     * Reply: {"ret","message"}, or for scoring the flags, such as "1,0,1".
     */
    byte[] recognise(byte[] req) {
        int zero = indexOf(req, (byte) 0, 0);
        String mode = zero < 0 ? "" : new String(req, 0, zero, StandardCharsets.US_ASCII);
        String result;
        if (zero == 0) {
            ByteBuffer wav = ByteBuffer.wrap(req, 1, req.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
            result = checkWav(wav);
            if (result == null) {
                int samples = Math.min(wav.getInt(40), wav.capacity() - 44) / 2;
                StringBuilder flags = new StringBuilder();
                for (int start = 0; start == 0 || start < samples; start += 4000) {
                    int peak = 0;
                    for (int i = start; i < Math.min(start + 4000, samples); i++) {
                        peak = Math.max(peak, Math.abs(wav.getShort(44 + 2 * i)));
                    }
                    flags.append(start == 0 ? "" : ",").append(peak < 100 ? "0" : "1");
                }
                return flags.toString().getBytes(StandardCharsets.US_ASCII);
            }
        } else if (!mode.equals("mandarin") && !mode.equals("cantonese")) {
            result = "unknown mode";
        } else {
            ByteBuffer wav = ByteBuffer.wrap(req, zero + 1, req.length - zero - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
            result = checkWav(wav);
            if (result == null) {
                int len = Math.min(wav.getInt(40), wav.capacity() - 44) & ~1;
                byte[] pcm = Arrays.copyOfRange(req, zero + 45, zero + 45 + Math.max(len, 0));
                int peak = 0;
                for (int i = 0; i + 1 < pcm.length; i += 2) {
                    peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
                }
                if (peak < 100) {
                    result = "no speech";
                } else {
                    JSONObject o = new JSONObject(true).fluentPut("ret", 0)
                            .fluentPut("message", texts.get(Math.floorMod(Arrays.hashCode(pcm), texts.size())));
                    return JSON.toJSONBytes(o);
                }
            }
        }
        return JSON.toJSONBytes(new JSONObject(true).fluentPut("ret", 1).fluentPut("message", result));
    }

    private static String checkWav(ByteBuffer b) {
        if (b.capacity() < 44 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157
                || b.getInt(12) != 0x20746d66 || b.getInt(36) != 0x61746164) {
            return "not a WAV file";
        }
        if (b.getShort(20) != 1 || b.getShort(22) != 1 || b.getInt(24) != 16000 || b.getShort(34) != 16) {
            return "need 16 kHz mono 16-bit PCM";
        }
        return null;
    }

    /** Request: {"text","language":"shaanxi"} 0x00. Reply: {"ret","wavlen"|"strerr"} 0x00 WAV. */
    static byte[] shaanxi(byte[] req) {
        int zero = indexOf(req, (byte) 0, 0);
        JSONObject in;
        try {
            in = JSON.parseObject(new String(req, 0, zero < 0 ? req.length : zero, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            in = null;
        }
        JSONObject head = new JSONObject(true);
        byte[] wav = new byte[0];
        if (in == null || !"shaanxi".equals(in.getString("language"))) {
            head.fluentPut("ret", 1).fluentPut("strerr", "bad request or language");
        } else if (in.getString("text") == null || in.getString("text").trim().isEmpty()) {
            head.fluentPut("ret", 2).fluentPut("strerr", "empty text");
        } else {
            wav = wav(in.getString("text"));
            head.fluentPut("ret", 0).fluentPut("wavlen", wav.length);
        }
        byte[] json = JSON.toJSONBytes(head);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(json, 0, json.length);
        out.write(0);
        out.write(wav, 0, wav.length);
        return out.toByteArray();
    }

    /** GET /tts?text=... : the WAV, or 400 for an empty text. */
    static void shanghai(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String text = r.get("text");
        if (text == null || text.trim().isEmpty()) {
            r.send(400, Req.JSON, JSON.toJSONBytes(new JSONObject(true).fluentPut("ret", 1).fluentPut("msg", "empty text")));
        } else {
            r.send(200, "audio/wav", wav(text));
        }
    }

    /** 16 kHz mono 16-bit WAV: a quiet 440 Hz tone, 0.2 s plus 0.25 s per character. */
    static byte[] wav(String text) {
        int samples = 16000 * (200 + 250 * text.codePointCount(0, text.length())) / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + samples * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).putInt(0x61746164).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (1000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        return b.array();
    }

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: silent 417-byte frames, 10 plus 15 per character. */
    static byte[] mp3(int chars) {
        int frames = 10 + 15 * chars;
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    private static int indexOf(byte[] a, byte b, int from) {
        for (int i = from; i < a.length; i++) {
            if (a[i] == b) {
                return i;
            }
        }
        return -1;
    }
}
