/*
 * Turns a list of video timestamps into an animated GIF, one queued job at a time on the
 * IntentService worker thread. onCreate prepares what every job shares: the output folder under
 * public Pictures, one GifEncoder, a main-thread Handler, a partial wake lock and an ongoing
 * notification. onHandleIntent grabs one frame per timestamp with MediaMetadataRetriever and feeds
 * it to the encoder, which writes into memory. Only after the last frame does it copy the bytes to
 * the file and post the toast and media scan. A static running flag, cleared by stopCreating or
 * onDestroy, is checked before each frame to abort.
 */
package com.telrilio.mymedia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import app.core.common.utils.CommonUtils;

import com.telrilio.mymedia.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CreateGifService extends IntentService {
    final private static String WAKE_LOCK_TAG = "MyWakeLock";
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so stopCreating can reach the running job without holding the service instance;
     * onHandleIntent sets it at the start of each job and clears it in its finally block.
     */
    private static AtomicBoolean running = new AtomicBoolean();
    /**
     * One id for the post, update and cancel calls, so all of them act on the same notification.
     */
    private static int notificationId = 2334789;

    /**
     * The context is unused. The running job sees the cleared flag before its next frame, deletes
     * the partial file and returns.
     */
    public static void stopCreating(Context context) {
        running.set(false);
    }

    private File outputDirectory;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Handler handler;
    private GifEncoder encoder;


    public CreateGifService() {
        super("CreateGifService");
    }

    /**
     * Tapping the notification opens AbortCreateGif, and FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent with request code 0. updateProgress reuses this builder, so the ongoing and
     * no-auto-cancel settings carry over to each update.
     */
    private Notification buildNotification() {
        notificationBuilder.setContentTitle(getString(R.string.create_gif));
        notificationBuilder.setContentText(getString(R.string.creating_in_progress));
        notificationBuilder.setSmallIcon(R.drawable.ic_gif);
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, 0, (new Intent(this, AbortCreateGif.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(cancelPendingIntent);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
        return notification;
    }

    /**
     * Switches the bar from indeterminate to determinate; for example, value 40 shows the text
     * with "40%" and the bar at 40 of 100. A null title shows as "null" through the concatenation.
     */
    private void updateProgress(int value, String title) {

        notificationBuilder.setContentTitle("" + title);
        notificationBuilder.setContentText(getString(R.string.creating_in_progress) + " " + value + "%");
        notificationBuilder.setProgress(100, value, false);
        notificationBuilder.setSmallIcon(R.drawable.ic_gif);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Called on the worker thread, so the toast and the scan are posted to the handler made in
     * onCreate, whose looper is the main thread's. The scan adds the new GIF to the media store so
     * gallery apps list it.
     */
    private void notifyGifCreated(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Context context = getApplicationContext();
                Toast.makeText(context, R.string.gif_created, Toast.LENGTH_SHORT).show();
                String filePath = file.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Đối với Android 4.4 trở lên
                    MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
                } else {
                    // Đối với Android 4.3 trở xuống (API < 19)
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath));
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The shown code never creates this folder; if it is absent, FileOutputStream throws and
        // the job ends in the outer catch.
        outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ File.separator +  "All Images GIF From Video");

        encoder = new GifEncoder();
        handler = new Handler();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        // Held without timeout until onDestroy, across all queued jobs, so the CPU keeps encoding
        // with the screen off.
        wakeLock.acquire();

        notificationBuilder = new NotificationCompat.Builder(this);
        buildNotification();
    }

    @Override
    public void onDestroy() {
        running.set(false);

        if (wakeLock != null) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set at the start of every job, so a stop left over from before this job does not carry
        // into it.
        running.set(true);
        MediaMetadataRetriever retriever=null;
        File gifFile = null;
        BufferedOutputStream bos = null;
        try{
            ArrayList<Integer> frameTimes = intent.getIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES");
            int startPos = intent.getIntExtra("EXTRA_GIF_MIN", 0);
            // EXTRA_GIF_MIN is taken as 1-based and EXTRA_GIF_MAX as an exclusive 0-based bound on
            // frameTimes. For example, min 1 and max 10 give indices 0 to 9, which is ten frames;
            // a min of 0 is also clamped to index 0.
            startPos=startPos-1;
            startPos=(startPos<0)?0:startPos;

            int endPos = intent.getIntExtra("EXTRA_GIF_MAX", 300);
            int fps = intent.getIntExtra("EXTRA_GIF_FPS", 2);
            intent.getIntExtra("EXTRA_GIF_TOTAL_FRAMES", 2);
            String gifTitle = intent.getStringExtra("EXTRA_GIF_TITLE");
            boolean isResize = intent.getBooleanExtra("EXTRA_GIF_IS_RESIZE", false);
            int widthGIF = intent.getIntExtra("EXTRA_GIF_WIDTH", 400);
            int heightGIF = intent.getIntExtra("EXTRA_GIF_HEIGTH", 200);

            // The millisecond timestamp keeps each run's name distinct. A null title gives a name
            // starting with "null_"; a "/" in the title is dropped, as it would name a folder.
            String gifName = (gifTitle + "_" + System.currentTimeMillis() + "_videotoimagegif.gif").replaceAll("/", "");
            gifFile = new File(outputDirectory, gifName);

            String videoPath = intent.getStringExtra("EXTRA_GIF_PATH");
            // A missing EXTRA_GIF_PATH makes new File throw, which ends the job in the outer
            // catch.
            Uri videoUri = Uri.fromFile(new File(videoPath));

            retriever = new  MediaMetadataRetriever();

            retriever.setDataSource(this, videoUri);
            // The whole GIF is built in this buffer, so the file on disk stays empty until
            // encoding completes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Opening the stream creates the file, which is why the abort and failure paths delete
            // it.
            bos = new BufferedOutputStream(new FileOutputStream(gifFile));

            encoder.setRepeat(0);
            encoder.width = widthGIF;
            encoder.height = heightGIF;
            encoder.setFrameRate(fps);
            encoder.start(baos);
            // maxOrders is the number of timestamps to visit and serves as the progress
            // denominator. order counts the timestamps visited, including those whose frame came
            // back null.
            int maxOrders=endPos-startPos;

            int order=0;
            for (int i = startPos; i < endPos; i++) {

                // Aborted: drop the partial file and stop without saving
                if (!running.get()) {
                    if (gifFile.exists()) {
                        gifFile.delete();
                        cancelNotification();
                    }

                    // The encoder and stream are still finished and closed. The return then runs
                    // the finally block, which releases the retriever.
                    try {
                        encoder.finish();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    running.set(false);
                    return;
                }

                // frameTimes holds milliseconds but getFrameAtTime takes microseconds, so 1500
                // becomes 1,500,000. An index past the end of the list throws and ends the job in
                // the outer catch.
                int position = frameTimes.get(i);
                long targetTime = (long) position * 1000;
                Bitmap frame = retriever.getFrameAtTime(targetTime, MediaMetadataRetriever.OPTION_CLOSEST);
                if (isResize) {
                    // A null frame is skipped but still counted for progress. Only the scaled copy
                    // is encoded, so the original is recycled at once; in the unscaled branch the
                    // frame itself goes to the encoder and is not recycled.
                    if (frame != null) {
                        Bitmap bitmapScale = Bitmap.createScaledBitmap(frame, widthGIF, heightGIF, false);
                        if (bitmapScale != null) {
                            encoder.addFrame(bitmapScale);
                        }
                        frame.recycle();

                    }
                } else {
                    if (frame != null) {
                        encoder.addFrame(frame);

                    }
                }

                int progress = CommonUtils.calculatePercent(order,maxOrders);
                updateProgress(progress, gifTitle);


                Log.i("isResize", isResize + "  " + widthGIF + " x " + heightGIF);

                order++;


            }

            try {

                // finish completes the data in baos; only then are its bytes copied into the file.
                encoder.finish();
                bos.write(baos.toByteArray());
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // An unfinished GIF is not kept.
                gifFile.delete();
            }

            // The file still exists only if the write succeeded, because the catch above deletes
            // it otherwise.
            if (gifFile.exists()) {
                notifyGifCreated(gifFile);
                cancelNotification();
            } else {
                cancelNotification();
            }
            Log.i("gifCreator", "gifCreator");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed job must not leave the ongoing "creating" notification behind, nor a
            // partial GIF.
            cancelNotification();
            if (gifFile != null)
                gifFile.delete();
        } finally {
            try {
                if(retriever!=null){
                    retriever.release();
                    Log.i("mRetriever", "mRetriever release()");
                }
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            running.set(false);
        }

    }
}
