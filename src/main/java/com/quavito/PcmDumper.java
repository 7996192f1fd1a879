/*
 * Writes 16-bit PCM sample arrays to up to four raw files in one dump directory: the unprocessed
 * input and the output of three processing stages. One shared instance comes from getInstance, and
 * setDumpDir has to run before open, because open builds each path by appending a timestamped name
 * to the stored directory. After open, each write method appends little-endian sample bytes to its
 * own buffered file, but only if that file was opened. Calls for a disabled stage do nothing.
 * close flushes and closes each opened file.
 */
package com.quavito;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

class PcmDumper {
    private FileOutputStream startStream;
    private FileOutputStream agcStream;
    private FileOutputStream nsStream;
    private FileOutputStream aecmStream;
    private BufferedOutputStream startWriter;
    private BufferedOutputStream agcWriter;
    private BufferedOutputStream nsWriter;
    private BufferedOutputStream aecmWriter;
    private String startPcmPath;
    private String aecmPcmPath;
    private String agcPcmPath;
    private String nsPcmPath;
    private String dumpDir;
    /**
     * These flags gate every write method and close, and each stays false until open has opened
     * its file.
     */
    private boolean startEnabled = false;
    private boolean aecmEnabled = false;
    private boolean nsEnabled = false;
    private boolean agcEnabled = false;

    /**
     * The format has minute resolution, so two open calls within the same minute give the same
     * file names. Because FileOutputStream is created without append, the later open truncates the
     * earlier file.
     */
    public static String formatTime(Date date) {
        SimpleDateFormat df = new
                SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(date);
    }

    public static PcmDumper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * mkdirs also creates any missing parents, and its result is not checked. A directory that
     * cannot be made shows up later as an IOException from open.
     */
    public static void ensureDirectory(String path) {
        File f = new File(path);
        if (!f.exists()) {
            WebrtcLog.info("FileUtils file not exist");
            f.mkdirs();
        }
        WebrtcLog.info("FileUtils file exist");
    }

    /**
     * Each short becomes two bytes, low byte first: a sample of 0x1234 is written as 0x34 then
     * 0x12, so a 160-sample frame adds 320 bytes to the file.
     */
    private void writeSamples(BufferedOutputStream writer,
                              short[] samples) throws IOException {
        byte[] bytes = new byte[2 * samples.length];
        ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .put(samples);

        writer.write(bytes);
    }

    public void open(boolean start, boolean aecm,
                     boolean ns, boolean agc) throws IOException {
        // The first flag controls the unprocessed input dump; the others pick the per-module
        // dumps.
        // Each flag is set only once its file is open, so a failed open leaves no flag without
        // its writer.
        startEnabled = false;
        aecmEnabled = false;
        nsEnabled = false;
        agcEnabled = false;

        // All files opened in this call share one timestamp, so the dumps of one session carry
        // matching names.
        Date date = new Date();
        String time = formatTime(date);

        if (start) {
            // No separator is inserted, so dumpDir must already end with one for the file to land
            // inside the directory.
            startPcmPath = dumpDir +
                    String.format("start_%s.pcm", time);
            File file = new File(startPcmPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            startStream = new FileOutputStream(file);
            startWriter = new BufferedOutputStream(startStream);
            startEnabled = true;
        }

        if (aecm) {
            aecmPcmPath = dumpDir +
                    String.format("aecm_%s.pcm", time);
            File file = new File(aecmPcmPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            aecmStream = new FileOutputStream(file);
            aecmWriter = new BufferedOutputStream(aecmStream);
            aecmEnabled = true;
        }
        if (ns) {
            nsPcmPath = dumpDir +
                    String.format("ns_%s.pcm", time);
            File file = new File(nsPcmPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            nsStream = new FileOutputStream(file);
            nsWriter = new BufferedOutputStream(nsStream);
            nsEnabled = true;
        }
        if (agc) {
            agcPcmPath = dumpDir +
                    String.format("agc_%s.pcm", time);
            File file = new File(agcPcmPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            agcStream = new FileOutputStream(file);
            agcWriter = new BufferedOutputStream(agcStream);
            agcEnabled = true;
        }
    }

    /**
     * Nothing is written while the AECM dump is not open, and the other three write methods follow
     * the same pattern.
     */
    public void writeAecmSamples(short[] samples) throws IOException {
        if (aecmEnabled) {
            writeSamples(aecmWriter, samples);
        }
    }

    public void writeAgcSamples(short[] samples) throws IOException {
        if (agcEnabled) {
            writeSamples(agcWriter, samples);
        }
    }

    public void writeNsSamples(short[] samples) throws IOException {
        if (nsEnabled) {
            writeSamples(nsWriter, samples);
        }
    }

    public void writeStartSamples(short[] samples) throws IOException {
        if (startEnabled) {
            writeSamples(startWriter, samples);
        }
    }

    /**
     * Only files whose flag is set are closed, and the flags stay set afterwards; only open clears
     * them.
     */
    public void close() throws IOException {
        if (startEnabled) {
            startWriter.flush();
            startWriter.close();
            startStream.close();
        }

        if (aecmEnabled) {
            aecmWriter.flush();
            aecmWriter.close();
            aecmStream.close();
        }
        if (nsEnabled) {
            nsWriter.flush();
            nsWriter.close();
            nsStream.close();
        }
        if (agcEnabled) {
            agcWriter.flush();
            agcWriter.close();
            agcStream.close();
        }
    }

    public void setDumpDir(String dir) {
        dumpDir = dir;
        ensureDirectory(dumpDir);
    }

    private PcmDumper() {
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final PcmDumper instance = new PcmDumper();
    }
}
