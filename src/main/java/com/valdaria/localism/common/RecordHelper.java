/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a raw file, then wraps it as a WAV file,
 * and can draw a live waveform on a SurfaceView while recording. startRecord starts the recorder
 * and an AudioRecordThread, which reads chunks until isRecord turns false, writes them to the raw
 * file and queues copies in inBuf, then copies the raw file behind a 44-byte WAV header. When a
 * surface and paint were given, a DrawThread takes the queued chunks from inBuf and draws the
 * peaks of the three most recent ones. stopRecord ends both loops; clearRecord also waits for the
 * WAV file and releases the recorder.
 */
package com.valdaria.localism.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class RecordHelper {
    /**
     * Shared by every instance and by the static path helpers; setFilePath must run before a
     * constructor, since new File(null) throws.
     */
    private static String filepath;
    /**
     * These three settings must match the header copyWaveFile writes, which assumes one channel
     * and 16 bits per sample.
     */
    private static int sampleRateInHz = 16000;
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private AudioRecord audioRecord;
    /**
     * Minimum buffer size reported by AudioRecord; also the size of each read chunk and of the
     * copy buffer for the WAV file.
     */
    private int recBufSize;
    /**
     * Volatile so the recording and drawing threads see the change made by stopRecord and leave
     * their loops.
     */
    private volatile boolean isRecord = false;
    Thread recordThread = null;
    private String mWavFile;
    private String mRawFile;
    /**
     * Chunks passed from the recording thread to the drawing thread; every access locks on the
     * list itself.
     */
    private ArrayList<byte[]> inBuf = new ArrayList<>();
    private Paint mPaint;
    private SurfaceView mSurface;
    public int rateX = 20;// rateX 表示 X轴的刻度
    public int rateY = 40;// rateY 表示 Y轴的刻度

    /**
     * wavPath names the WAV file, and the raw file is the same path plus .raw, e.g. a/b.wav gives
     * a/b.wav.raw.
     */
    public RecordHelper(SurfaceView surfaceView, Paint paint, String wavPath) {
        File path = new File(filepath);
        path.mkdirs();
        recBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, recBufSize);
        mSurface = surfaceView;
        mPaint = paint;
        mRawFile = wavPath + ".raw";
        mWavFile = wavPath;
    }

    /**
     * Both files are named from username and pid under filepath, e.g. username u and pid 7 give
     * filepath/u_7.raw and filepath/u_7.wav.
     */
    public RecordHelper(SurfaceView surfaceView, Paint paint, String pid, String username) {
        File path = new File(filepath);
        path.mkdirs();
        recBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, recBufSize);
        mSurface = surfaceView;
        mPaint = paint;
        mRawFile = getRawPath(pid, username);
        mWavFile = getWavPath(pid, username);
    }

    public static void setFilePath(String s) {
        filepath = s;
    }

    /**
     * The name depends only on pid and username, so the same pair always maps to the same file and
     * a new recording replaces the old one.
     */
    public static String getWavPath(String pid, String username) {
        final Date callDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HH_mmss", Locale.CHINESE);
        return filepath + "/" + username + "_" + pid + ".wav";
    }

    public static String getRawPath(String pid, String username) {
        return filepath + "/" + username + "_" + pid +".raw";
    }

    public String getWavPath() {
        return mWavFile;
    }

    public void startRecord() {
        // The recorder is started before the reading thread, whose read calls need an AudioRecord
        // that is already recording.
        audioRecord.startRecording();
        isRecord = true;
        recordThread = new Thread(new AudioRecordThread());
        recordThread.start();
        // Drawing is optional; without a surface and a paint only the files are written.
        if (mSurface != null && mPaint != null) {
            new Thread(new DrawThread()).start();
        }
    }


    public void stopRecord() {
        // The recording thread finishes its current read, closes the raw file and then writes the
        // WAV file on its own; clearing inBuf drops chunks the drawing thread has not shown yet.
        isRecord = false;
        synchronized (inBuf) {
            inBuf.clear();
        }
    }

    /**
     * Only valid after startRecord, because recordThread is null before that. The join waits until
     * the WAV file has been written, and only then is the recorder the thread reads from released.
     */
    public void clearRecord() {
        stopRecord();
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }


    /**
     * Runs on the recording thread. Reads recBufSize bytes at a time, writes only positive counts
     * to the raw file, and replaces any older raw file at the same path.
     */
    private void writeDateToFile() {
        byte[] buffer = new byte[recBufSize];
        FileOutputStream fos;
        int bufferSize = 0;
        try {
            File file = new File(mRawFile);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            while (isRecord) {
                bufferSize = audioRecord.read(buffer, 0, recBufSize);
                synchronized (inBuf) {
                    // A copy of the bytes read is needed because buffer is overwritten by the next
                    // read; a failed read (a negative code) adds an empty chunk.
                    inBuf.add(Arrays.copyOf(buffer, Math.max(bufferSize, 0)));
                }
                if (bufferSize > 0) {
                    fos.write(buffer, 0, bufferSize);
                }
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] copyByteArray(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    /**
     * Header sizes come from the raw file's length: 32000 bytes (one second of 16000 two-byte
     * samples) gives a data size of 32000 and a RIFF size of 32036, which is the 44-byte header
     * minus the 8 bytes of the RIFF id and size field.
     */
    private void copyWaveFile(String inFilename, String outFilename) {
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = sampleRateInHz;
        int channels = 1;
        // 16 bits times 16000 Hz times one channel, divided by 8, gives 32000 bytes per second.
        long byteRate = 16 * sampleRateInHz * channels / 8;
        byte[] data = new byte[recBufSize];
        try {
            FileInputStream in = new FileInputStream(inFilename);
            FileOutputStream out = new FileOutputStream(outFilename);
            totalAudioLen = 0;

            totalAudioLen = in.getChannel().size();

            totalDataLen = totalAudioLen + 36;

            WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
            while (in.read(data) != -1) {
                out.write(data);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the standard 44-byte PCM WAV header; every multi-byte field is little-endian, lowest
     * byte first, e.g. byteRate 32000 = 0x7D00 is stored as 0x00, 0x7D, 0, 0.
     */
    private byte[] WriteWaveFileHeader(FileOutputStream out,
                                       long totalAudioLen, long totalDataLen, long longSampleRate,
                                       int channels, long byteRate) throws IOException {

        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';// WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // FMT Chunk
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';// 过渡字节
        // 数据大小
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 编码方式 1为PCM编码格式
        header[20] = 1; // format = 1
        header[21] = 0;
        // 通道数
        header[22] = (byte) channels;
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 音频数据传送速率,采样率*通道数*采样深度/8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
        header[32] = 2; // block align
        header[33] = 0;
        // 每个样本的数据位数
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, 44);

        return header;
    }


    /**
     * Order matters: the WAV copy reads the raw file only after writeDateToFile has left its loop
     * and closed that file.
     */
    class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            writeDateToFile();
            copyWaveFile(mRawFile, mWavFile);
        }
    }

    @SuppressWarnings("unused")
    private class DrawThread implements Runnable {
        Path path = new Path();
        LinkedList<Point> points = new LinkedList<>();
        /**
         * Peak pairs of recent chunks, newest first, with the chunk's maximum sample as x and its
         * minimum as y; at most three are kept.
         */
        LinkedList<Point> datas = new LinkedList<>();
        boolean flag = false;

        @Override
        public void run() {
            // Polls inBuf while recording: it takes the whole list under the lock and clears it,
            // then draws outside the lock so the recording thread is not held up.
            while (isRecord) {
                ArrayList<byte[]> buf;
                synchronized (inBuf) {
                    if (inBuf.size() == 0) continue;
                    buf = (ArrayList<byte[]>) inBuf.clone();
                    inBuf.clear();
                }
                int width = mSurface.getWidth();
                int height = mSurface.getHeight();
                // The width is split into twelfths and each of the three peak pairs spans four,
                // e.g. width 1200 gives offset 100 and pair k covers x from 400k to 400k+400.
                int offset = width / 12;
                for (int i = 0; i < buf.size(); i++) {
                    short max = 0;
                    short min = 0;
                    byte[] tmpBuf = buf.get(i);
                    // j + 1 < length skips an odd trailing byte, and an empty chunk from a failed
                    // read leaves max and min at 0.
                    for (int j = 0; j + 1 < tmpBuf.length; j += 2) { // 1个short
                        // 2个byte
                        short data = (short) (((tmpBuf[j + 1] << 8) | tmpBuf[j] & 0xff));
                        if (data > max) {
                            max = data;
                        } else if (data < min) {
                            min = data;
                        }
                    }

                    // Dropping the oldest and adding at the front keeps the newest pair at the
                    // left edge.
                    if (datas.size() == 3) {
                        datas.removeLast();
                    }
                    datas.addFirst(new Point(max, min));
                    points.clear();
                    for (int k = 0; k < datas.size(); k++) {
                        // Scales a peak to half the height: with height 800, a max of 16384 gives
                        // 16384*400/32767 = 200 pixels above the middle.
                        int data1 = (int) (datas.get(k).x * ((height / 2.0)) / 32767);
                        int data2 = (int) (Math.abs(datas.get(k).y) * ((height / 2.0)) / 32767);
                        // Four points per pair: start on the middle line, a control point above it
                        // by the max, the middle line again, and a control point below it by the
                        // magnitude of the min.
                        points.addLast(new Point(k * offset * 4, (height / 2)));
                        points.addLast(new Point(k * offset * 4 + offset, (height / 2) - data1));
                        points.addLast(new Point((k * offset * 4) + 2 * offset, (height / 2)));
                        points.addLast(new Point((k * offset * 4) + 3 * offset, (height / 2) + data2));
                    }

                    // Closing point on the middle line, so the second curve of the last pair can
                    // end at index 4k+4.
                    points.addLast(new Point(datas.size() * offset * 4, (height / 2)));
                    Canvas canvas = mSurface.getHolder().lockCanvas();
                    if (canvas != null) {
                        // Clearing to transparent removes the previous frame before the new curves
                        // are drawn.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        mPaint.setStrokeWidth(3);
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.STROKE);
                        if (flag) {
                        }
                        for (int k = 0; k < datas.size(); k++) {
                            Point p1 = points.get(4 * k + 0);
                            Point p2 = points.get(4 * k + 1);
                            Point p3 = points.get(4 * k + 2);
                            Point p4 = points.get(4 * k + 3);
                            Point p5 = points.get(4 * k + 4);
                            path.reset();
                            path.moveTo(p1.x + 0, p1.y);
                            // A quadratic curve reaches only half its control point's offset, so
                            // the 200-pixel example peaks 100 pixels above the middle.
                            path.quadTo(p2.x + 0, p2.y, p3.x + 0, p3.y);
                            canvas.drawPath(path, mPaint);
                            path.reset();
                            path.moveTo(p3.x + 0, p3.y);
                            path.quadTo(p4.x + 0, p4.y, p5.x + 0, p5.y);
                            canvas.drawPath(path, mPaint);
                        }
                        mSurface.getHolder().unlockCanvasAndPost(canvas);

                    }
                    flag = !flag;
                }
            }
            // After recording ends, one last frame clears the surface so no waveform stays on
            // screen.
            Canvas canvas = mSurface.getHolder().lockCanvas();
            if (canvas != null) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
                mSurface.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
}
