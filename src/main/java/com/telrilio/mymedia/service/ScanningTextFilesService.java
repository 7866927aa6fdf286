/*
 * Indexes plain-text books into a Lucene index in the app's private "index" directory, storing one
 * Lucene document per non-empty line. onCreate puts the service in the foreground and takes a wake
 * lock. A START_SCAN intent opens an IndexWriter, then reads, adds and commits each line of each
 * BookModel in the list. Progress goes out both as notification updates and as BROADCAST_MAIN
 * broadcasts whose EXTRA_ACTION marks progress, abort or done. Books with at least one indexed
 * line are recorded through MediaDbHelper. A static running flag blocks overlapping scans, and
 * stopScan clears it to abort.
 */
package com.telrilio.mymedia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import app.core.common.utils.CommonUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.search_text.BookModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class ScanningTextFilesService extends IntentService {

    final protected static String WAKE_LOCK_TAG = "MyWakeLock";
    /**
     * Static, so stopScan and isRunning can reach it without the instance. It is set after
     * prepareIndex and cleared on abort, at the end of a scan and in onDestroy.
     */
    protected static AtomicBoolean running = new AtomicBoolean();
    protected static int notificationId = 123456789;
    protected File indexDirectory;
    protected IndexWriter indexWriter;
    protected NotificationCompat.Builder notificationBuilder;
    protected NotificationManager notificationManager;
    protected PowerManager.WakeLock wakeLock;


    public ScanningTextFilesService() {
        super("MyService");
    }

    /**
     * The charset comes from CommonUtils.detectCharset; when that gives null, IOUtils reads with
     * the platform default charset. Any failure, including a missing file, is printed and leaves
     * the list empty, so the caller never gets null. The stream is closed on both paths.
     */
    public static List<String> readFileLines(String path) {
        List<String> stringList = new ArrayList<>();
        File file = new File(path);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String charset=CommonUtils.detectCharset(file);
            if(charset!=null){
                stringList = IOUtils.readLines(fileInputStream, charset);

            }else{
                stringList = IOUtils.readLines(fileInputStream);
            }




        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileInputStream != null) {
            IOUtils.closeQuietly(fileInputStream);
        }
        return stringList;

    }


    public static boolean isRunning() {
        return running.get();
    }

    /**
     * The context is used only for the broadcast and the message string. The scan loop notices the
     * cleared flag at its next line and ends without a further broadcast.
     */
    public static void stopScan(Context context) {
        running.set(false);

        Intent intent = new Intent("com.telrilio.mymedia.BROADCAST_MAIN")
                .putExtra("com.telrilio.mymedia.EXTRA_ACTION",
                        "com.telrilio.mymedia.ACTION_SCAN_ABORT").putExtra( "EXTRA_PARAM",context.getResources().getString(R.string.stop_scan));

        context.sendBroadcast(intent);
    }


    /**
     * Closing the writer also commits pending changes, such as the deletion done on abort. Errors
     * are printed and not rethrown.
     */
    protected void closeIndex() {
        try {
            if (indexWriter != null) {
                indexWriter.close();
            }

        } catch (CorruptIndexException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new builder, so updateProgress and showScanComplete then change the
     * builder from the latest call. Tapping opens MainActivity the way the launcher would, and the
     * bar starts indeterminate.
     */
    protected Notification buildNotification() {

        notificationBuilder = new NotificationCompat.Builder(this);


        notificationBuilder.setContentTitle(getString(R.string.scanning_books));
        notificationBuilder.setContentText(getString(R.string.scanning_in_progress));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setOngoing(true);

        Notification notification;
        // From Android O a notification needs a channel; this one is low importance with sound and
        // vibration off. Creating a channel whose id already exists does not add a second one, so
        // repeated calls leave a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("Channel id: 412341", "notify gif channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);

            notification = notificationBuilder.setChannelId("Channel id: 412341").build();
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            notification = notificationBuilder.build();
        }
        notificationManager.notify(notificationId, notification);

        return notification;
    }

    protected void prepareIndex() {

        openIndex();
        // Each scan runs in the foreground again, also one queued after a finished scan.
        startForeground(notificationId, buildNotification());

    }

    /**
     * Uses a Lucene 3.0 StandardAnalyzer with no cap on field length. On any failure, such as
     * another writer holding the lock, the exception is printed and the field is not assigned;
     * onHandleIntent treats a null writer as a failed start.
     */
    protected void openIndex() {

        try {
            indexWriter = new IndexWriter(new SimpleFSDirectory(indexDirectory), new StandardAnalyzer(Version.LUCENE_30), IndexWriter.MaxFieldLength.UNLIMITED);
        } catch (CorruptIndexException | LockObtainFailedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses the current builder, so the title becomes the book's name and the bar shows value out
     * of 100; for example, 25 shows the text with "25%".
     */
    protected void updateProgress(int value, String title) {

        notificationBuilder.setContentTitle("" + title);
        notificationBuilder.setContentText(getString(R.string.scanning_in_progress) + " " + value + "%");
        notificationBuilder.setProgress(100, value, false);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }


    /**
     * Turns the ongoing notification into one that can be dismissed, plays the default
     * notification sound and clears when tapped.
     */
    protected void showScanComplete() {

        // Detached from the service first, so it stays shown after the service ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        notificationBuilder.setOngoing(false);
        notificationBuilder.setContentTitle(getString(R.string.scanning_txt));
        notificationBuilder.setContentText(getString(R.string.scanning_complete));
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setAutoCancel(true);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(sound);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    protected void cancelNotification() {
        notificationManager.cancel(notificationId);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getDir creates the directory if it is missing, so openIndex has a folder to open.
        indexDirectory = getDir("index", MODE_PRIVATE);
        startForeground(notificationId, buildNotification());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        // Held without timeout until onDestroy, so indexing continues with the screen off.
        wakeLock.acquire();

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
        // Intents with no action, or with any action other than START_SCAN, do nothing. If the
        // flag is set, the intent returns without work.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {

            return;
        }

        if (running.get()) {

            return;
        }

        if (action.equals("com.telrilio.mymedia.ACTION_START_SCAN")) {

            prepareIndex();
            // The flag goes up only after prepareIndex, so the foreground notification is already
            // showing when the scan starts.
            running.set(true);

            // A null writer means openIndex failed. This abort broadcast carries no EXTRA_PARAM
            // message, unlike the one from stopScan.
            if (indexWriter == null) {

                Intent abortIntent = new Intent("com.telrilio.mymedia.BROADCAST_MAIN")
                        .putExtra("com.telrilio.mymedia.EXTRA_ACTION",
                        "com.telrilio.mymedia.ACTION_SCAN_ABORT");

                sendBroadcast(abortIntent);
                running.set(false);
                return;
            }

            ArrayList<Parcelable> listBook = intent.getParcelableArrayListExtra("EXTRA_PARAM");
            if (listBook != null && !listBook.isEmpty()) {
                Log.i("list", listBook.toString());

                // size is sent with every progress broadcast as the count of books still to go. It
                // drops only when a book reaches the end of the try body, so books skipped by
                // continue or ended by an exception leave it unchanged. For example, with 3 books
                // where the first file is missing, the second book still reports 3.
                int size=listBook.size();
                for (int i = 0; i < listBook.size(); i++) {
                    try {

                        // A list element that is not a BookModel throws here; the catch below logs
                        // it and the loop moves on to the next book.
                        BookModel bookModel = (BookModel) listBook.get(i);
                        String path = bookModel.getData();
                        String nameBook = bookModel.getTitle();

                        if (TextUtils.isEmpty(path)) {
                            continue;

                        }

                        File file = new File(path);
                        if (!file.exists() || !file.canRead()) {

                            continue;

                        }
                        if (TextUtils.isEmpty(nameBook)) {
                            // A book without a title is named after the current time in
                            // milliseconds, and that name goes into the name field of its
                            // documents.
                            nameBook = (System.currentTimeMillis() + "");
                        }


                        List<String> listPageStrings = readFileLines(path);
                        if(listPageStrings==null || listPageStrings.isEmpty()){
                            continue;

                        }
                        boolean isAdded = false;
                        Log.i("extractText()", listPageStrings.toString());

                        // One intent is reused for every line, and putExtra overwrites the same
                        // keys, so each broadcast carries the current values.
                        Intent progressIntent = new Intent("com.telrilio.mymedia.BROADCAST_MAIN")
                                .putExtra("com.telrilio.mymedia.EXTRA_ACTION",
                                        "com.telrilio.mymedia.ACTION_SCAN_IN_PROGRESS");
                        Document pageDocument = null;

                        // name and path are NOT_ANALYZED, so each is kept as a single exact term;
                        // that lets deleteDocuments match the whole path on abort. Both Field
                        // objects are shared by every document of this book.
                        Field fieldName = new Field("name", nameBook, Field.Store.YES, Field.Index.NOT_ANALYZED);
                        Field fieldPath = new Field("path", path, Field.Store.YES, Field.Index.NOT_ANALYZED);
                        int max = listPageStrings.size();

                        for (int j = 0; j < max; j++) {

                            String pageStrings = listPageStrings.get(j);
                            // Scan aborted: drop this unrecorded book's lines indexed so far, so a
                            // later scan of it does not index them twice, close the index and end
                            // the whole scan. stopScan has already sent the abort broadcast.
                            if (!running.get()) {
                                indexWriter.deleteDocuments(new Term("path", path));
                                closeIndex();
                                cancelNotification();
                                return;
                            }

                            if (TextUtils.isEmpty(pageStrings)) {
                                continue;


                            }

                            try {

                                pageDocument = new Document();
                                pageDocument.add(fieldName);
                                pageDocument.add(fieldPath);
                                // page is the 1-based line number, so the third line is stored as
                                // "3". contents is analyzed so its words can be searched.
                                pageDocument.add(new Field("page", String.valueOf(j + 1), Field.Store.YES, Field.Index.NOT_ANALYZED));
                                pageDocument.add(new Field("contents", pageStrings, Field.Store.YES, Field.Index.ANALYZED));
                                indexWriter.addDocument(pageDocument);
                                // Committing after every line makes each line durable at once,
                                // which is why an abort must delete this book's lines by path.
                                indexWriter.commit();

                            } catch (CorruptIndexException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            isAdded = true;
                            // The percent compares the line index j with the full line count,
                            // empty lines included, and isAdded is set whatever the outcome of the
                            // write above.
                            int percent = CommonUtils.calculatePercent(j, max);
                            updateProgress(percent, nameBook);

                            sendBroadcast(progressIntent.putExtra("com.telrilio.mymedia.EXTRA_NAME", nameBook + "\n")
                                    .putExtra("com.telrilio.mymedia.EXTRA_SIZE", size).putExtra("com.telrilio.mymedia.EXTRA_PERCENT", percent));
                        }
                        // Only books with an indexed line are recorded. A book whose lines were
                        // all empty clears the notification and sends an abort broadcast naming
                        // it, yet the loop still goes on to the next book, whose progress posts
                        // the notification again.
                        if (isAdded) {
                            MediaDbHelper.insertIndexEntry(this,bookModel);
                            Log.i("MyService", "addScanningBook");


                        } else {
                            cancelNotification();

                            Intent abortIntent = new Intent("com.telrilio.mymedia.BROADCAST_MAIN")
                                    .putExtra("com.telrilio.mymedia.EXTRA_ACTION",
                                            "com.telrilio.mymedia.ACTION_SCAN_ABORT").putExtra( "EXTRA_PARAM",getString(R.string.no_text_in_book)+nameBook);

                            sendBroadcast(abortIntent);



                        }
                        size--;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Reached after the book loop, even when every book was skipped. The flag is cleared
            // first, the notification becomes the completed one, and closing the writer commits
            // pending changes before DONE is broadcast.
            running.set(false);
            showScanComplete();
            closeIndex();

            Intent intentDone = new Intent("com.telrilio.mymedia.BROADCAST_MAIN")
                    .putExtra("com.telrilio.mymedia.EXTRA_ACTION", "com.telrilio.mymedia.ACTION_SCAN_DONE");
            sendBroadcast(intentDone);

        }

    }

}
