/*
 * Drives three native audio modules, AECM, AGC and NS, at a shared 8000 sample rate through static
 * calls, with optional PCM dumps through PcmDumper. The expected order is setEnabled, then
 * initModules to create the enabled modules and open the dumps, then pushFarend and processAudio
 * for each frame, and finally release. Each step reads the same static enable flags at call time.
 * If the flags change between initModules and release, modules get processed or freed that were
 * never set up.
 */
package com.quavito;

import java.io.IOException;
import java.util.Arrays;

public class WebrtcAudio {

    // debug aecm or agc or ns
    static boolean logEnabled = false;
    // whether to dump pcm
    static boolean dumpEnabled = false;
    // pcm dump dir
    static String dumpPath = "";
    private static boolean aecmEnabled;
    private static boolean agcEnabled;
    private static boolean nsEnabled;
    // aecm delay
    private static short aecmDelay = 50;
    // audio sample rate
    private static int sampleRate = 8000;
    // aecm frame size
    private static short aecmFrameSize = 160;
    // ns frame size
    private static int nsFrameSize = 80;
    // ns policy
    private static int nsPolicy = 2;
    // agc frame size
    private static int agcFrameSize = 80;
    // set the min and max volume allowed
    private static int agcMinLevel = 0;
    private static int agcMaxLevel = 255;
    // agc mode
    private static int agcMode = 1;
    // agc target level
    private static int agcTargetLevel = 0;
    // agc compression gain
    private static int agcCompressionGain = 15;

    static {
        // If the library cannot be loaded, class initialization fails and no method of this class
        // can run.
        System.loadLibrary("WebrtcAudio");
    }

    public static void setAecmDelay(short delay) {
        aecmDelay = delay;
    }

    private static native int AecmProcess(short[] nearends, short[] loopbacks,
                                          short[] outs, short arrayLen,
                                          short compensatedDelay);

    /**
     * buffer echo stream to aecm
     * @param audio  audio stream
     */
    private static int feedFarend(short[] audio) {
        // The size passed is always aecmFrameSize, not audio.length, so each push is described to
        // the native side as one 160-sample frame.
        int ret = BufferFarend(audio, aecmFrameSize);
        WebrtcLog.info("aecm buffer farend : " + ret);
        return ret;
    }

    private static native int BufferFarend(short[] audio, int size);

    private static native int FreeAecm();

    /**
     * release aecm instance
     */
    private static int freeAecm() {
        WebrtcLog.debug("aecm free");
        return FreeAecm();
    }

    /**
     * create aecm instance
     */
    private static void setupAecm() {
        // Create, init and config run in this order, and their return codes are only logged, so a
        // failed step does not stop the later ones.
        CreateAecm();
        WebrtcLog.debug("aecm create");
        int ret = initAecm(sampleRate);
        WebrtcLog.debug("aecm init : " + ret);
        ret = AecmSetConfig();
        WebrtcLog.debug("aecm set config : " + ret);
    }

    private static native void CreateAecm();


    private static native int initAecm(int sampleRate);

    private static native int AecmSetConfig();

    /**
     * Aecm Process, the result replaces the contents of near
     */
    private static int processAecm(short[] near, short[] far) {
        // Output goes to a scratch array and is then copied over near, so on return the caller's
        // array holds the AECM result. The native call is always told aecmFrameSize, which is 160
        // samples or 20 ms at 8000, whatever near.length is.
        short outs[] = new short[near.length];
        int ret = AecmProcess(near, far, outs, aecmFrameSize, aecmDelay);
        WebrtcLog.info("aecm process : " + ret);
        System.arraycopy(outs, 0, near, 0, near.length);
        return ret;
    }

    /**
     * release agc instance
     */
    private static void freeAgc() {
        releasesAgc();
        WebrtcLog.debug("agc free");
    }

    private static native void releasesAgc();

    /**
     * create agc instance
     */
    private static void setupAgc() {
        int ret = initAgc(agcMinLevel, agcMaxLevel, sampleRate);
        WebrtcLog.debug("Agc init : " + ret);
        ret = agcSetConfig(agcMode, agcTargetLevel, agcCompressionGain);
        WebrtcLog.debug("Agc setConfig : " + ret);
    }

    private static native int initAgc(int minLevel,
                                      int maxLevel,
                                      int sample_rate);

    private static native int agcSetConfig(int mode,
                                           int agcTargetLevel,
                                           int agcCompressionGain);

    /**
     * Agc Process, in place, frame by frame
     */
    private static int processAgc(short audio[]) {
        if (null == audio) {
            return -1;
        }
        // Only whole 80-sample frames are processed: 170 samples give 2 frames covering 0 to 159,
        // and samples 160 to 169 stay as they were. The result is the last frame's return code, or
        // -1 when fewer than 80 samples arrive and the loop never runs.
        int length = audio.length / agcFrameSize;
        short[] out = new short[agcFrameSize];
        int ret = -1;
        for (int i = 0; i < length; i++) {
            short[] farend =
                    Arrays.copyOfRange(audio, i * agcFrameSize,
                            (i + 1) * agcFrameSize);

            ret = agcProcess(farend, out, agcFrameSize);

            System.arraycopy(out, 0, audio,
                    i * agcFrameSize, agcFrameSize);
            WebrtcLog.info("agc process : " + ret);
        }
        return ret;
    }

    private static native int agcProcess(short[] farend, short[] out,
                                         int frameSize);

    /**
     * init enable modules
     */
    public static void initModules() {
        if (aecmEnabled) {
            setupAecm();
        }
        if (agcEnabled) {
            setupAgc();
        }
        if (nsEnabled) {
            setupNs();
        }
        if (dumpEnabled) {
            PcmDumper.getInstance().setDumpDir(dumpPath);

            try {
                // Dumping always includes the raw input file, and the stage dumps follow the
                // module flags. An IOException is only printed, which leaves files opened before
                // it in use and the rest disabled.
                PcmDumper.getInstance().open(true, aecmEnabled, nsEnabled,
                        agcEnabled);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * enable aecm,agc,ns
     * @param aecm echo cancellation
     * @param agc  auto gain control
     * @param ns   noise suppress
     */
    public static void setEnabled(boolean aecm, boolean agc,
                                  boolean ns) {
        aecmEnabled = aecm;
        agcEnabled = agc;
        nsEnabled = ns;
    }

    private static void freeNs() {
        releaseNs();
        WebrtcLog.debug("ns free");
    }

    private static native void nsProcessNoise(short[] in, short[] out);

    /**
     * create ns instance
     */
    private static void setupNs() {
        int ret = initNs(sampleRate, nsPolicy);
        WebrtcLog.debug("ns init : " + ret);
    }

    private static native int initNs(int sampleRate, int policy);

    /**
     * release ns instance
     */
    private static native void releaseNs();

    /**
     * ns process data, returns a new array
     */
    private static short[] processNs(short[] audio) {
        if (null == audio) {
            return null;
        }
        // Samples past the last whole frame are copied unchanged from the input.
        int length = audio.length / nsFrameSize;
        short[] tmp = Arrays.copyOf(audio, audio.length);
        short[] out = new short[nsFrameSize];
        // 160 samples give 2 frames of 80. audio itself is never modified, so the caller decides
        // whether to use the returned array.
        for (int i = 0; i < length; i++) {
            short[] near =
                    Arrays.copyOfRange(audio, i * nsFrameSize,
                            (i + 1) * nsFrameSize);
            nsProcessNoise(near, out);
            System.arraycopy(out, 0, tmp, i * nsFrameSize,
                    nsFrameSize);
        }
        return tmp;
    }


    /**
     * On return, audio holds the NS result when NS runs alone, and the AECM output when AECM runs
     * without AGC. With AGC on, it holds the AGC output of the AECM result, of the NS result, or
     * of the raw input, in that order of precedence. With nothing enabled it keeps the raw input.
     */
    public static void processAudio(short[] audio) throws IOException {
        PcmDumper.getInstance().writeStartSamples(audio);
        short ns[] = null;
        if (nsEnabled) {
            ns = processNs(audio);
            PcmDumper.getInstance().writeNsSamples(ns);
            if (!aecmEnabled && !agcEnabled) {
                // With neither AECM nor AGC to take the NS result, it is copied back into audio.
                System.arraycopy(ns, 0, audio, 0, ns.length);
            }
        }
        if (aecmEnabled) {
            // When NS is off, ns is still null here and is passed to the native call as is.
            processAecm(audio, ns);
            PcmDumper.getInstance().writeAecmSamples(audio);
        }
        if (agcEnabled) {
            // With AECM on, audio already holds the AECM output, and with NS off there is no
            // separate array. Only the NS-plus-AGC case without AECM has its newest signal in ns,
            // so AGC runs on ns and the result is copied back into audio.
            if (!nsEnabled || aecmEnabled) {
                processAgc(audio);
            } else {
                processAgc(ns);
                if (ns != null) {
                    System.arraycopy(ns, 0, audio, 0, ns.length);
                }
            }
            PcmDumper.getInstance().writeAgcSamples(audio);
        }
    }

    /**
     * push farend pcm
     */
    public static void pushFarend(short audio[]) {
        if (aecmEnabled) {
            feedFarend(audio);
        }
    }

    public static void release() {
        if (agcEnabled) {
            freeAgc();
        }
        if (aecmEnabled) {
            freeAecm();
        }
        if (nsEnabled) {
            freeNs();
        }
        if (dumpEnabled) {
            try {
                PcmDumper.getInstance().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
