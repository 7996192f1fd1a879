/*
 * Loads picture and video bitmaps through a memory LruCache of an eighth of the heap limit and a
 * 10 MiB DiskLruCache in the "fileManage" cache folder, and a refresh can bypass both. load
 * answers a memory hit directly; otherwise it pushes a CachedLoadTask onto a stack and a queue,
 * starting a pooled worker if none runs. The worker pops tasks newest first and runs each. The
 * task stores its bitmap in result and posts itself to one ResultHandler, which calls that task's
 * own callback. After each run the worker posts message 1, and once the queue is empty the handler
 * clears loading to end the worker.
 */
package com.taltalia.bell.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import com.taltalia.bell.entity.MediaItem;
import com.tantos.easyvdp.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class CachedBitmapLoader {
    /**
     * Created lazily by getInstance from the first Context given; Context arguments to later calls
     * are ignored.
     */
    private static CachedBitmapLoader instance;
    private Context context;

    /**
     * A static cache of this class alone, separate from the one in BitmapLoader, assigned in the
     * constructor.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;
    private static final CompressFormat compressFormat = CompressFormat.JPEG;

    /**
     * Pending tasks, popped newest first so the latest request is served before older ones.
     */
    private Stack<CachedLoadTask> stack = new Stack<>();
    /**
     * Tasks whose completion has not yet been handled by message 1; loading stays true while it is
     * non-empty.
     */
    private Queue<CachedLoadTask> queue = new LinkedList<>();
    /**
     * Cleared on the handler thread and polled by the worker; volatile so the worker loop sees it
     * turn false.
     */
    private volatile boolean loading = false;
    /**
     * Made once in the constructor and shared by every task and message.
     */
    private ResultHandler handler;
    /**
     * Set from refresh by each load call; tasks read it when they run, not when they are queued.
     */
    private boolean skipCache = false;


    @SuppressLint("NewApi")
    private CachedBitmapLoader(Context context) {
        this.context = context;
        handler = new ResultHandler(this);
        // An eighth of the heap limit in bytes; for example, a 512 MiB limit gives 67108864 bytes.
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in bytes, matching the capacity: a 200x100 ARGB_8888 bitmap counts 800
                // * 100 = 80000.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return bitmap.getAllocationByteCount();
                }
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        // If opening fails, diskCache stays null and the disk read, write and flush do nothing.
        initDiskCache(context);
    }

    /**
     * Null path or bitmap caches nothing; otherwise memory is filled first, then disk.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        if(path != null && bitmap != null){
            putToMemory(path, bitmap);

            saveToDisk(path, bitmap);
        }
    }

    /**
     * Either requested dimension being zero keeps full size. Otherwise the smaller rounded ratio
     * wins: 800x600 into 200x200 gives round(4)=4 and round(3)=3, so 3. Images within both limits
     * keep 1.
     */
    private int calculateInSampleSize(final Options options, int reqWidth, int reqHeight) {
        if(reqWidth == 0 || reqHeight == 0){
            return 1;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * With no requested size, the file is decoded whole; otherwise it is measured first, then
     * decoded sampled.
     */
    private Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        if(reqHeight == 0 || reqWidth == 0){
            return BitmapFactory.decodeFile(path);
        }

        final Options options = new Options();
        // Reads only the dimensions into options, allocating no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 2 bytes per pixel with no alpha, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the drawable with the same two-pass sampling as a file, keeping the default config.
     */
    private Bitmap decodeSampledResource(int id, int reqWidth, int reqHeight) {
        if(reqHeight == 0 || reqWidth == 0){
            return BitmapFactory.decodeResource(context.getResources(), id);
        }

        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    private Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    /**
     * Returns cacheDir/uniqueName; the directory is not created here.
     */
    public static File getCacheFile(Context context, String uniqueName){
        final String cachePath = context.getCacheDir().getPath();
        return  new File(cachePath + File.separator + uniqueName);
    }


    /**
     * The inner check keeps a second thread, once it gets the lock, from building another
     * instance.
     */
    public static CachedBitmapLoader getInstance(Context context){
        if(instance == null){
            synchronized (CachedBitmapLoader.class) {
                if(instance == null){
                    instance = new CachedBitmapLoader(context);
                }
            }
        }
        return instance;
    }

    private void runTask(CachedLoadTask task){
        task.run();
    }

    /**
     * Stores the bitmap as JPEG quality 98 if no entry exists yet; an existing entry is not
     * replaced, only its stream closed.
     */
    public void saveToDisk(String url, Bitmap bitmap){
        if(diskCache != null){
            // The path concatenated with itself is hashed, so these keys differ from keys made
            // from the path alone.
            String key = BitmapFileUtil.hashKey(url + url);
            OutputStream out = null;
            try{
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if(snapshot == null){
                    // Null while the key is being edited elsewhere; the write is then skipped.
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if(editor != null){
                        out = editor.newOutputStream(0);
                        bitmap.compress(compressFormat, 98, out);
                        editor.commit();
                        out.flush();
                        out.close();
                        // The journal is flushed after each new entry.
                        flushDisk();
                    }
                } else {
                    snapshot.getInputStream(0).close();
                }
            }catch(IOException e){
                e.printStackTrace();
                // Recreates the cache folder if it has gone; the open diskCache is kept as it is.
                File file = this.getCacheFile(context, "fileManage");
                if(file != null && !file.exists()){
                    file.mkdirs();
                }
            } finally{
                // Closes the stream on any path that opened it, ignoring errors from this close.
                if(out != null){
                    try{
                        out.close();
                    }catch(IOException | IllegalStateException e){
                        // ignore
                    }
                }
            }
        }
    }


    public void putToMemory(String url, Bitmap bitmap){
        memoryCache.put(url, bitmap);
    }


    public void flushDisk(){
        if(diskCache != null){
            try{
                diskCache.flush();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Null for a null url, no entry, no cache, an IOException or running out of memory. The stored
     * image is decoded full size.
     */
    public final Bitmap readFromDisk(String url){
        if(url == null){
            return null;
        }
        // Must match the key form used in saveToDisk.
        String key = BitmapFileUtil.hashKey(url + url);
        Bitmap bitmap = null;
        if(diskCache != null){
            FileInputStream in = null;
            try{
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if(snapshot == null){
                    bitmap = null;
                } else {
                    in = (FileInputStream) snapshot.getInputStream(0);
                    // The stream is cast to a file stream so BitmapFactory can decode from its
                    // descriptor.
                    FileDescriptor fd = in.getFD();
                    if(fd != null){
                        bitmap = BitmapFactory.decodeFileDescriptor(fd);
                    }

                }

            }catch(IOException e){
                e.printStackTrace();
            }catch(OutOfMemoryError oom){
                // The bitmap stays null; only a garbage collection is requested.
                System.gc();
            } finally{
                if(in != null){
                    try{
                        in.close();
                    }catch(IOException ioe){
                        ioe.printStackTrace();
                    }
                }
            }

        }
        return bitmap;
    }

    public void initDiskCache(Context context){
        File folder = this.getCacheFile(context, "fileManage");
        if(folder != null){
            if(!folder.exists()){
                folder.mkdirs();
            }
            try{
                // A changed app version makes DiskLruCache clear the cache. Each entry holds one
                // value, and the total is capped at 10485760 bytes.
                diskCache = DiskLruCache.open(folder, BitmapFileUtil.getAppVersion(context), 1, 10 * 1024 * 1024);
            }catch(IOException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Invoked on the handler thread with the result, which may be null, and the path of the
     * request.
     */
    public interface ResultCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    // Message what: 1 = a task has run and leaves the queue, 2 = a decoded bitmap is delivered.
    private static class ResultHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the loader reachable; once it is gone,
         * messages are ignored.
         */
        private final WeakReference<CachedBitmapLoader> outerRef;

        private ResultHandler(CachedBitmapLoader outerRef) {
            this.outerRef = new WeakReference<>(outerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CachedBitmapLoader outer = outerRef.get();
            if (outer == null) {
                return;
            }
            // Both message kinds carry the task; message 2 uses the result the task stored before
            // posting.
            CachedLoadTask task = (CachedLoadTask) msg.obj;
            switch (msg.what) {
                case 1:
                    // While other tasks are still queued, the same message is posted again,
                    // repeating this check. When the queue is empty, loading goes false, which
                    // stops the worker, and pending message 1s are removed.
                    outer.queue.remove(task);
                    if (outer.queue.size() > 0) {
                        outer.handler.sendMessage(outer.handler.obtainMessage(1, task));
                    } else if (outer.queue.size() == 0) {
                        outer.loading = false;
                        outer.handler.removeMessages(1);
                    }
                    break;
                case 2:
                    // Each task carries its own callback and path, so one shared handler serves
                    // every caller.
                    task.callback.onBitmapLoaded(task.result, task.path);
                    break;
            }
        }
    }

    // With refresh set, the memory cache is bypassed and the loaded bitmap is not cached.
    public synchronized Bitmap load(int type, String path, Point size, boolean refresh, ResultCallback callback){
        // load is synchronized, so callers set skipCache and push tasks one at a time.
        skipCache = refresh;
        // A memory hit is returned without a task, unless refresh forces a reload.
        Bitmap bitmap = getFromMemory(path);

        if(skipCache){
            bitmap = null;
        }

        if(bitmap == null){
            // The task holds the callback, so no per-call handler is needed.
            CachedLoadTask task = new CachedLoadTask(path, type, handler, size, callback);
            stack.push(task);
            queue.add(task);
            // A load just after the queue drained can start a worker while the previous one has
            // not yet seen loading go false; the workers then share the stack.
            if(!loading){
                loading = true;
                startLoading();
            }
        }

        // Null means the result comes later through the callback.
        return bitmap;
    }

    /**
     * Starts a worker on the TaskExecutors executor. It runs until loading is cleared and waits 50
     * ms between checks whenever the stack is empty.
     */
    public void startLoading(){
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while(loading){
                    CachedLoadTask task = null;
                    // Size and pop in one step, so two workers never pop the same last task.
                    synchronized (stack) {
                        if (stack.size() > 0) {
                            task = stack.pop();
                        }
                    }
                    if(task != null){
                        // Decoding and disk access run here on the worker, not on the handler
                        // thread.
                        runTask(task);

                        Message msg = handler.obtainMessage(1, task);
                        handler.sendMessage(msg);

                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * One request: path, media type, shared handler, target size (null for full size) and the
     * callback to notify.
     */
    public class CachedLoadTask implements Runnable {
        int type;
        String path;
        Handler handler;
        Point point;
        ResultCallback callback;
        /**
         * Written on the worker before message 2 is sent and read on the handler thread.
         */
        Bitmap result;
        public CachedLoadTask(String url, int type, Handler handler, Point point, ResultCallback callback) {
            this.path = url;
            this.type = type;
            this.handler = handler;
            this.point = point;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A refresh skips the disk copy as well as the memory lookup and the write-back.
            Bitmap bitmap = skipCache ? null : readFromDisk(path);
            // Set only when the drawable replaces a missing video bitmap, so it can be told apart
            // from a real result.
            Bitmap placeholder = null;
            if(bitmap == null){
                // Types other than picture and video leave the bitmap null, and null is delivered.
                if(type == MediaItem.TYPE_PICTURE){
                    bitmap = decodeSampledFile(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                }else if (type == MediaItem.TYPE_VIDEO){
                    bitmap = BitmapFileUtil.loadBitmap(path);
                    if(bitmap == null){
                        // If BitmapFileUtil.loadBitmap gives nothing, the drawable is decoded at
                        // the requested size.
                        bitmap = placeholder = decodeSampledResource(R.drawable.friends_sends_pictures_no, point == null ? 0 : point.x, point == null? 0 : point.y);
                    }
                }
            }
            Message msg = handler.obtainMessage();
            // result is set before the message is sent, so the handler always finds it filled.
            result = bitmap;
            msg.obj = this;
            msg.what = 2;
            handler.sendMessage(msg);

            // Null bitmaps are skipped by cacheBitmap, nothing at all is cached while refresh is
            // set, and the placeholder is not cached, so a failed load is tried again.
            if (!skipCache && bitmap != placeholder) {
                cacheBitmap(path, bitmap);
            }
        }
    }
}
