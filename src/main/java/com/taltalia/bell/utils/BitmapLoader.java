/*
 * Loads picture and video bitmaps through two caches: a memory LruCache of an eighth of the heap
 * limit, and a 10 MiB DiskLruCache in the "fileManage" folder of the app cache directory. load
 * returns a memory hit directly. On a miss it makes a LoadTask, pushes it onto a stack and adds it
 * to a queue, and starts a pooled worker if none is running. The worker pops tasks newest first
 * and runs them; each task reads from disk or decodes the source, posts message 2 with the bitmap
 * to its handler, then caches the result. After each task the worker posts message 1, which
 * empties the queue and, once it is empty, clears loading so the worker ends.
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
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class BitmapLoader {
    /**
     * Created lazily by getInstance from the first Context passed; Context arguments to later
     * getInstance calls are not used.
     */
    private static BitmapLoader instance;
    private Context context;

    /**
     * Static but assigned in the constructor; its capacity and sizeOf are both counted in bytes.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;
    private static final CompressFormat compressFormat = CompressFormat.JPEG;

    /**
     * Pending tasks, popped newest first, so the latest request is decoded before older ones.
     */
    private Stack<LoadTask> stack = new Stack<>();
    /**
     * Tasks not yet confirmed finished on the handler thread; the worker keeps running until
     * message 1 finds this empty.
     */
    private Queue<LoadTask> queue = new LinkedList<>();
    /**
     * Cleared on the handler thread and read by the worker loop; volatile so the worker sees the
     * change and exits.
     */
    private volatile boolean loading = false;


    @SuppressLint("NewApi")
    private BitmapLoader(Context context) {
        this.context = context;
        // An eighth of the heap limit, in bytes; for example, a 256 MiB limit gives a cache of
        // 33554432 bytes.
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // getAllocationByteCount exists from KITKAT. Before that, row bytes times height
                // gives the pixel size: a 100x100 ARGB_8888 bitmap is 400 * 100 = 40000 bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return bitmap.getAllocationByteCount();
                }
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        // If the disk cache cannot be opened, diskCache stays null. saveToDisk, flushDisk and
        // readFromDisk then do nothing, and only the memory cache is used.
        initDiskCache(context);
    }

    /**
     * Memory first so a repeat request for the path is answered at once, then disk, which outlives
     * the process.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        if(path != null && bitmap != null){
            putToMemory(path, bitmap);

            saveToDisk(path, bitmap);
        }
    }

    /**
     * A zero request dimension means no limit, so 1 is returned. Otherwise the smaller rounded
     * ratio is used: 1000x500 into 300x300 gives round(3.33)=3 and round(1.67)=2, so 2. An image
     * already within both limits keeps 1.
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
     * A zero dimension decodes at full size. Otherwise the image is decoded in two passes: bounds
     * first, then the sampled pixels.
     */
    private Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        if(reqHeight == 0 || reqWidth == 0){
            return BitmapFactory.decodeFile(path);
        }

        final Options options = new Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory but
        // dropping alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uses the same two-pass sampling as decodeSampledFile, for a drawable resource, but keeps the
     * default pixel config.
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
     * Builds the path cacheDir/uniqueName without creating anything.
     */
    public static File getCacheFile(Context context, String uniqueName){
        final String cachePath = context.getCacheDir().getPath();
        return  new File(cachePath + File.separator + uniqueName);
    }


    /**
     * The lock is taken only while no instance exists, and the second check stops two threads both
     * constructing one.
     */
    public static BitmapLoader getInstance(Context context){
        if(instance == null){
            synchronized (BitmapLoader.class) {
                if(instance == null){
                    instance = new BitmapLoader(context);
                }
            }
        }
        return instance;
    }

    private void runTask(LoadTask task){
        task.run();
    }

    /**
     * Writes a JPEG at quality 98 under the hashed url unless an entry already exists. An existing
     * entry is left alone and its stream is just closed.
     */
    public void saveToDisk(String url, Bitmap bitmap){
        if(diskCache != null){
            String key = BitmapFileUtil.hashKey(url);
            OutputStream out = null;
            try{
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if(snapshot == null){
                    // edit returns null while another edit of the same key is open, and then
                    // nothing is written.
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if(editor != null){
                        out = editor.newOutputStream(0);
                        bitmap.compress(compressFormat, 98, out);
                        editor.commit();
                        out.flush();
                        out.close();
                        // Flushing writes the journal so the committed entry is recorded on disk.
                        flushDisk();
                    }
                } else {
                    snapshot.getInputStream(0).close();
                }
            }catch(IOException e){
                e.printStackTrace();
                // The cache folder is recreated if it is missing; diskCache itself is not reopened
                // here.
                File file = this.getCacheFile(context, "fileManage");
                if(file != null && !file.exists()){
                    file.mkdirs();
                }
            } finally{
                // Closes the stream on exception paths too; errors on this close are ignored.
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
     * Returns null for a null url, a missing entry, an unopened cache, an IOException or an
     * OutOfMemoryError. The decode is full size, with no sampling.
     */
    public final Bitmap readFromDisk(String url){
        if(url == null){
            return null;
        }
        String key = BitmapFileUtil.hashKey(url);
        Bitmap bitmap = null;
        if(diskCache != null){
            FileInputStream in = null;
            try{
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if(snapshot == null){
                    bitmap =  null;
                } else {
                    in = (FileInputStream) snapshot.getInputStream(0);
                    // The snapshot stream is cast to a file stream so its descriptor can be handed
                    // to BitmapFactory.
                    FileDescriptor fd = in.getFD();
                    if(fd != null){
                        bitmap =  BitmapFactory.decodeFileDescriptor(fd);
                    }

                }

            }catch(IOException e){
                e.printStackTrace();
            }catch(OutOfMemoryError oom){
                // When memory runs out the bitmap stays null, and a collection is only requested.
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
                // DiskLruCache discards the whole cache when the app version changes. Each entry
                // holds one value, and the cache is capped at 10485760 bytes.
                diskCache = DiskLruCache.open(folder, BitmapFileUtil.getAppVersion(context), 1, 10 * 1024 * 1024);
            }catch(IOException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Called on the handler thread with the bitmap, or null if none could be made, and the
     * requested path.
     */
    public interface ResultCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    // Message what: 1 = a task has run and leaves the queue, 2 = a decoded bitmap is delivered.
    public Bitmap load(int type, String path, Point size, ResultCallback callback){
        // A memory hit is returned at once, no task is made and the callback is not called.
        Bitmap bitmap = getFromMemory(path);

        // Each call replaces the shared handler. This one captures this call's callback and path,
        // and the task below keeps it, so message 2 reaches this caller. The worker sends message
        // 1 to whichever handler is newest.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case 1:
                        LoadTask task = (LoadTask) msg.obj;
                        // While other tasks remain queued, the same message is sent again, so the
                        // check repeats until the queue empties. Then loading goes false, which
                        // ends the worker loop, and leftover message 1s are removed.
                        queue.remove(task);
                        if(queue.size() > 0){
                            handler.sendMessage(handler.obtainMessage(1, task));
                        } else if(queue.size() == 0){
                            loading = false;
                            handler.removeMessages(1);
                        }
                        break;
                    case 2:
                        callback.onBitmapLoaded((Bitmap) msg.obj, path);
                        break;
                }
            }
        };


        if(bitmap == null){
            LoadTask task = new LoadTask(path, type, handler, size);
            stack.push(task);
            queue.add(task);
            // Later requests are pushed onto the stack the worker drains; a load just after the
            // queue drained can start a worker while the previous one has not yet seen loading go
            // false, and the workers then share the stack.
            if(!loading){
                loading = true;
                startLoading();
            }
        }

        // Null means the bitmap will arrive later through the callback.
        return bitmap;
    }

    /**
     * Replaced by every load call; the worker reads it when sending message 1.
     */
    Handler handler;

    /**
     * Starts one worker on the TaskExecutors executor. It polls while loading is true, sleeping 50
     * ms whenever the stack is empty, so it lives until the handler clears loading.
     */
    public void startLoading(){
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while(loading){
                    LoadTask task = null;
                    // Size and pop in one step, so two workers never pop the same last task.
                    synchronized (stack) {
                        if (stack.size() > 0) {
                            task = stack.pop();
                        }
                    }
                    if(task != null){
                        // Runs the task on the worker thread, which keeps decoding and disk access
                        // off the handler thread.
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
     * One request: the path, the media type, the handler of its load call and the target size. A
     * null size decodes at full size.
     */
    public class LoadTask implements Runnable {
        int type;
        String path;
        Handler handler;
        Point point;
        public LoadTask(String url, int type, Handler handler, Point point) {
            this.path = url;
            this.type = type;
            this.handler = handler;
            this.point = point;
        }

        @Override
        public void run() {
            // The disk cache is tried before the source file.
            Bitmap bitmap = readFromDisk(path);
            Bitmap placeholder = null;
            if(bitmap == null){
                // Types other than picture and video leave the bitmap null, and null is delivered.
                if(type == MediaItem.TYPE_PICTURE){
                    bitmap = decodeSampledFile(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                }else if (type == MediaItem.TYPE_VIDEO){
                    bitmap = BitmapFileUtil.loadBitmap(path);
                    if(bitmap == null){
                        // If BitmapFileUtil.loadBitmap gives nothing, a drawable is decoded at the
                        // requested size and marked as the placeholder.
                        bitmap = placeholder = decodeSampledResource(R.drawable.friends_sends_pictures_no, point == null ? 0 : point.x, point == null? 0 : point.y);
                    }
                }
            }
            // The message goes to the handler from this task's own load call.
            Message msg = handler.obtainMessage();
            msg.obj = bitmap;
            msg.what = 2;
            handler.sendMessage(msg);

            // Caching runs after delivery on the worker thread; a null bitmap is not cached, nor
            // the placeholder, so a failed load is tried again.
            if (bitmap != placeholder) {
                cacheBitmap(path, bitmap);
            }
        }
    }
}
