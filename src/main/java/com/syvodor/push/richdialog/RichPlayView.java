/*
 * Shows a floating system-window dialog for a pushed audio or video file and drives its download
 * display and playback. The constructor registers downloadObserver with the downloads provider and
 * loads cached play/pause icons, or starts fetching them. showWindow then builds the view tree
 * into the static windowView, adds it through WindowManager, reads the download status once and
 * wires the three button listeners. The listener classes read and write this object's
 * package-private fields, so mediaPlayer, paused, handler and the buttons are shared state.
 * showPathAndClose and onScanCompleted each unregister the observer when the dialog's work ends.
 */
package com.syvodor.push.richdialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.providers.DownloadQuery;
import com.syvodor.push.providers.downloads.DownloadsContract;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public final class RichPlayView implements MediaScannerConnection.MediaScannerConnectionClient {

    private Button closeButton;

    /**
     * Live scanner connection. startMediaScan replaces it, and onScanCompleted disconnects and
     * clears it.
     */
    private MediaScannerConnection scanner;

    /**
     * Download ring, changed only in refreshDownloadStatus. It stays null until buildLayout runs,
     * which the null checks there account for.
     */
    private CircleProgressView progressRing;

    /**
     * Static so that any instance can find and remove the window currently on screen. Only one
     * window is tracked, and showWindow removes an earlier one before adding its own.
     */
    static        RelativeLayout windowView = null;
    ProgressBar   progressBar;
    Button        playButton;
    Button        pauseButton;
    /**
     * Carries the payload. largeIconUrl picks the kind ("1", "2", "3"), bigText is the file name
     * in the rich cache, subText is the size in kilobytes, and bigPicture is the download URI
     * matched in refreshDownloadStatus.
     */
    NotificationBean notification;
    Bitmap             playIcon       = null;
    Bitmap             pauseIcon      = null;
    /**
     * View ids for the RelativeLayout rules below. They must stay distinct within the tree,
     * because the BELOW and ALIGN rules find their anchors by id.
     */
    private final int  idPlay         = 1;
    private final int  idPause        = 2;
    private final int  idClose        = 3;
    private final int  idTitleBar     = 4;
    private final int  idTitleText    = 5;
    private final int  idDivider      = 6;
    private final int  idInfoLayout   = 7;
    private final int  idControlsLayout = 8;
    private final int  idSizeText      = 9;
    private final int  idNameText      = 10;
    private final int  idProgress      = 11;
    /**
     * True between a pause click and the next completion. PlayClickListener reads it to choose
     * between resuming and reloading.
     */
    boolean                   paused = false;
    /**
     * Created lazily on the first audio play, and set back to null only by the close button.
     */
    MediaPlayer               mediaPlayer;
    /**
     * Created with the instance so that the constructor registers, and the close paths unregister,
     * the same object.
     */
    DownloadObserver          downloadObserver=new DownloadObserver(this);
    Handler                   handler;
    /**
     * Static and rewritten by every constructor. openVideo and the scanner build file paths from
     * it.
     */
    static String cacheDir;
    Context context;
    /**
     * Set by showWindow just before buildLayout. All of buildLayout's sizes derive from it, so
     * building earlier would size everything from 0.
     */
    private int viewHeight;
    private DownloadHelper downloads;
    private Runnable       downloadTask = new PicDownloader(this);
    Runnable                  progressTicker;
    public RichPlayView(Context ctx,NotificationBean notification){
        handler=new PlayHandler(this);
        progressTicker=new ProgressTicker(this);
        context=ctx;
        this.notification=notification;
        cacheDir=Environment.getExternalStorageDirectory()+"/ZYDownLoad/cache/rich/";
        downloads=new DownloadHelper(ctx.getContentResolver(),ctx.getPackageName());
        // With notifyForDescendants true, changes under any download row reach the observer. The
        // observer stays registered until one of the close paths unregisters it.
        ctx.getContentResolver().registerContentObserver(DownloadsContract.getContentUri(),true,downloadObserver);
        // Runs last, because the fallback download thread it may start writes playIcon and
        // pauseIcon on this fully set-up instance.
        loadCachedIcons();
    }

    /**
     * Fetches the URL with 10-second connect and read timeouts. For HTTP 200 it reads the whole
     * body in 512-byte chunks into a growable buffer and decodes it as an image. Any other status
     * returns null, as does data BitmapFactory cannot decode. Network failures propagate as
     * IOException to PicDownloader.
     */
    static Bitmap downloadBitmap(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() == 200)
        {
            InputStream input = connection.getInputStream();
            ByteArrayBuffer buffer = new ByteArrayBuffer(2048);
            byte[] chunk = new byte[512];
            while (true)
            {
                // read returns -1 only at end of stream, and any shorter count is appended as it
                // is.
                int count = input.read(chunk);
                if (count == -1)
                    break;
                buffer.append(chunk, 0, count);
            }
            input.close();
            Bitmap bitmap = null;
            try
            {
                // buffer.length() is the number of bytes appended, so the decode covers the whole
                // body.
                bitmap = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.length());
                return bitmap;
            }
            catch (Exception e)
            {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Bitmap bitmap, String Name) throws IOException {
        // nothing to save when the download failed
        if (bitmap == null) {
            return;
        }
        // mkdir creates only the last level, so the parent directory must already exist. An
        // existing file with the same name is overwritten.
        String str = Environment.getExternalStorageDirectory() + "/ZYDownLoad/cache/pic";
        File file = new File(str);
        if (!file.exists()) {
            file.mkdir();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(str, Name)));
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();

    }

    /**
     * Builds the whole dialog in code and publishes its root in windowView. It must run after
     * viewHeight is set and before the listeners are attached, because it creates playButton,
     * pauseButton and closeButton. Nesting: the border root holds an inner frame with a title bar,
     * a divider and the content. The content holds the info row (name, size, and play/pause/ring
     * stacked at the right), the progress bar and the close button.
     */
    private void buildLayout()
    {
        RelativeLayout rootLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        // The inner frame's 2px margins let this colour show around it as a border.
        rootLayout.setBackgroundColor(Color.argb(240, 187, 199, 208));
        RelativeLayout frameLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameParams.leftMargin = 2;
        frameParams.rightMargin = 2;
        frameParams.topMargin = 2;
        frameParams.bottomMargin = 2;
        frameLayout.setLayoutParams(frameParams);
        frameLayout.setBackgroundColor(Color.argb(240, 247, 249, 251));
        RelativeLayout titleLayout = new RelativeLayout(this.context);
        // Example: a 1280px-tall display gives viewHeight 512 in showWindow, so the title bar is
        // 512 / 6 = 85px tall.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.viewHeight / 6);
        titleLayoutParams.leftMargin = 15;
        titleLayoutParams.rightMargin = 15;
        titleLayoutParams.topMargin = 15;
        titleLayoutParams.bottomMargin = 15;
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setId(idTitleBar);
        TextView titleText = new TextView(this.context);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(titleTextParams);
        titleText.setId(idTitleText);
        titleText.setTextSize(20.0F);
        // Any other largeIconUrl value leaves the title empty.
        if (this.notification.getLargeIconUrl().equals("2")){
            titleText.setText("音频");
        }else if (this.notification.getLargeIconUrl().equals("3")){
            titleText.setText("视频");
        }else if (this.notification.getLargeIconUrl().equals("1")) {
            titleText.setText("图片");
        }
        titleText.setTextColor(Color.argb(255, 0, 0, 0));
        titleLayout.addView(titleText);
        frameLayout.addView(titleLayout);
        TextView divider = new TextView(this.context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.BELOW, idTitleBar);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.argb(255, 187, 199, 208));
        divider.setId(idDivider);
        frameLayout.addView(divider);
        RelativeLayout contentLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, idDivider);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setId(idControlsLayout);
        RelativeLayout infoLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 30 + this.viewHeight / 6);
        infoParams.leftMargin = 15;
        infoParams.rightMargin = 15;
        infoParams.topMargin = 20;
        infoParams.bottomMargin = 10;
        infoLayout.setLayoutParams(infoParams);
        infoLayout.setId(idInfoLayout);
        TextView nameText = new TextView(this.context);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.rightMargin = 85;
        nameText.setLayoutParams(nameParams);
        nameText.setId(idNameText);
        nameText.setSingleLine();
        // Strips only the last extension for display: song.v2.mp3 shows as song.v2, and a name
        // without a dot is shown whole.
        String fileName = this.notification.getBigText();
        if(this.notification.getBigText().contains("."))
        {
            int idx =  this.notification.getBigText().lastIndexOf(".");
            fileName = this.notification.getBigText().substring(0, idx);
        }
        if (this.notification.getLargeIconUrl().equals("2"))
            nameText.setText("音频名字：" + fileName);
        else if (this.notification.getLargeIconUrl().equals("3"))
            nameText.setText("视频名字：" + fileName);

            // Runs whichever branch above was taken; only the label text depends on the kind.
            nameText.setTextSize(20.0F);
        nameText.setTextColor(Color.argb(255, 82, 92, 102));
        infoLayout.addView(nameText);
        TextView sizeText = new TextView(this.context);
        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sizeParams.rightMargin = 85;
        sizeParams.addRule(RelativeLayout.BELOW, nameText.getId());
        sizeText.setLayoutParams(sizeParams);
        sizeText.setId(idSizeText);

        // Cuts everything from the last dot and writes the result back into the notification, so
        // the parse below sees an integer: 2048.5 becomes 2048.
        String sizeValue = this.notification.getSubText();
        if(this.notification.getSubText().contains("."))
        {
            int i =  this.notification.getSubText().lastIndexOf(".");
            sizeValue = this.notification.getSubText().substring(0, i);
            this.notification.setSubText(sizeValue);
        }
        Logger.debug("Log", "RichPlayWindowView----------466--->"+sizeValue);
        long sizeBytes = -1L;
        try {
            // subText is read as kilobytes: 2048 gives 2,097,152 bytes. A non-numeric value leaves
            // -1, which is passed on as it is.
            sizeBytes = 1024 *Long.parseLong(this.notification.getSubText());
        } catch (NumberFormatException e) {
            // 大小不是数字时显示未知大小
        }
        String sizeLabel = PushUtils.formatFileSize(context, sizeBytes);
        if (this.notification.getLargeIconUrl().equals("2"))
            sizeText.setText("音频大小：" + sizeLabel);
        else if (this.notification.getLargeIconUrl().equals("3"))
            sizeText.setText("视频大小：" + sizeLabel);
        sizeText.setTextSize(20.0F);
        sizeText.setTextColor(Color.argb(255, 82, 92, 102));
        infoLayout.addView(sizeText);
        this.playButton = new Button(this.context);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(60, 60);
        playParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.playButton.setLayoutParams(playParams);
        this.playButton.setId(idPlay);
        // Prefers the icon loaded by the constructor. Otherwise it rescans the pic directory, but
        // decodes only when that directory has exactly six entries. With any other count, or no
        // directory, the system play drawable is used. With six entries but no play.png, the
        // button keeps its default background.
        if(this.playIcon!=null){
            this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
        }else {
            this.playButton.setTextSize(20.0F);
            String filePath = Environment.getExternalStorageDirectory() + "/";
            File fileList = new File(filePath + "ZYDownLoad/pic/");
            File[] lis = fileList.listFiles();
            if (lis != null && lis.length == 6) {
                for (int i = 0; i < lis.length; i++) {
                    Logger.debug("Log", "454------------->" + lis[i].getName());
                    if (lis[i].getName().equals("play.png")) {
                        this.playIcon = BitmapFactory.decodeFile(filePath + "ZYDownLoad/pic/" + "/" + lis[i].getName());
                        this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
                    }
                }
            } else {
                this.playButton.setBackgroundResource(android.R.drawable.ic_media_play);
            }
        }
        // Hidden until refreshDownloadStatus sees the download succeed.
        this.playButton.setVisibility(View.INVISIBLE);
        infoLayout.addView(this.playButton);
        this.pauseButton = new Button(this.context);
        RelativeLayout.LayoutParams pauseParams = new RelativeLayout.LayoutParams(60, 60);
        pauseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.pauseButton.setLayoutParams(pauseParams);
        this.pauseButton.setId(idPause);
        // Same fallback logic as the play button, matching pause.png and falling back to the
        // system pause drawable.
        if(this.pauseIcon!=null){
            this.pauseButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
        }else {
            this.pauseButton.setTextSize(20.0F);
            String filePath = Environment.getExternalStorageDirectory() + "/";
            File fileList = new File(filePath + "ZYDownLoad/pic/");
            File[] lis = fileList.listFiles();
            if (lis != null && lis.length == 6) {
                for (int i = 0; i < lis.length; i++) {
                    Logger.debug("Log", "486------------->" + lis[i].getName());
                    if (lis[i].getName().equals("pause.png")) {
                        this.pauseIcon = BitmapFactory.decodeFile(filePath + "ZYDownLoad/pic/" + "/" + lis[i].getName());
                        this.pauseButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
                    }
                }
            } else {
                this.pauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            }
        }
        // Play, pause and the ring all align to the right edge and overlap, so visibility alone
        // decides which one shows. PlayClickListener reveals this button when playback starts.
        this.pauseButton.setVisibility(View.GONE);
        infoLayout.addView(this.pauseButton);
        contentLayout.addView(infoLayout);
        this.progressRing = new CircleProgressView(this.context);
        RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(80, 80);
        ringParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.progressRing.setLayoutParams(ringParams);
        // A range of 100 suits the percent values that refreshDownloadStatus passes in.
        this.progressRing.reset(100);
        this.progressRing.setProgress(0);
        infoLayout.addView(this.progressRing);
        this.progressBar = new ProgressBar(this.context,  null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3);
        progressParams.addRule(RelativeLayout.BELOW, idInfoLayout);
        progressParams.topMargin = 0;
        progressParams.leftMargin = 15;
        progressParams.rightMargin = 15;
        this.progressBar.setLayoutParams(progressParams);
        this.progressBar.setBackgroundColor(Color.argb(255, 96, 99, 96));
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setId(idProgress);
        // This later call wins, so the bar starts hidden. PlayClickListener shows it on play and
        // CompletionListener hides it again.
        this.progressBar.setVisibility(View.INVISIBLE);
        contentLayout.addView(this.progressBar);
        RelativeLayout bottomLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, idControlsLayout);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomParams.addRule(RelativeLayout.BELOW, idProgress);
        bottomParams.topMargin = 20;
        bottomParams.bottomMargin = 20;
        bottomLayout.setLayoutParams(bottomParams);
        this.closeButton = new Button(this.context);
        // The height and the bottom margin scale with viewHeight. For 512 they are 100px and 45px.
        // Below a viewHeight of 240 the margin becomes negative.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 15 + this.viewHeight / 6);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.leftMargin = 100;
        closeParams.rightMargin = 100;
        closeParams.topMargin = 0;
        closeParams.bottomMargin = (-40 + this.viewHeight / 6);
        this.closeButton.setLayoutParams(closeParams);
        this.closeButton.setBackgroundColor(Color.argb(255, 105, 105, 105));
        this.closeButton.setText("关闭");
        this.closeButton.setTextSize(20.0F);
        this.closeButton.setId(idClose);
        this.closeButton.setTextColor(Color.argb(255, 255, 255, 255));
        bottomLayout.addView(this.closeButton);
        contentLayout.addView(bottomLayout);
        frameLayout.addView(contentLayout);
        rootLayout.addView(frameLayout);
        // This static root is what showWindow adds to the window manager and what the close paths
        // remove.
        windowView = rootLayout;
    }

    /**
     * When storage is mounted, decodes play.png and pause.png from the SD-card pic directory. If
     * neither is found, including when storage is unmounted or the directory is empty, it starts
     * the background icon download. Finding only one of the two still counts as found, so no
     * download runs. Any exception is swallowed, leaving the icons null for buildLayout's
     * fallbacks.
     */
    private void loadCachedIcons()
    {
        try
        {
            ArrayList found = new ArrayList();
            String state = Environment.getExternalStorageState();
            String basePath = null;
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (state.equals("mounted"))
            {
                basePath = Environment.getExternalStorageDirectory() + "/";
                File picDir = new File(basePath + "ZYDownLoad/pic/");
                File[] files = picDir.listFiles();
                if ((files != null) && (files.length > 0))
                    for (int j = 0; j < files.length; j++)
                    {
                        Logger.debug("Log", "314------------->" + files[j].getName());
                        if (files[j].getName().equals("play.png"))
                        {
                            this.playIcon = BitmapFactory.decodeFile(basePath + "ZYDownLoad/pic/" + "/" + files[j].getName());
                            found.add("true");
                        }
                        else if (files[j].getName().equals("pause.png"))
                        {
                            this.pauseIcon = BitmapFactory.decodeFile(basePath + "ZYDownLoad/pic/" + "/" + files[j].getName());
                            found.add("true");
                        }
                    }
            }
             if (found.size() == 0)
             {
                 startDownload();
                 return;
             }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs PicDownloader on a new plain thread; each call starts another thread.
     */
    private void startDownload(){
        new Thread(this.downloadTask).start();
    }

    /**
     * Asks another app to show the cached video, using the MIME type video/ followed by the
     * lower-cased extension: clip.MP4 gives video/mp4. An extension outside the four listed gives
     * just "video/". NEW_TASK is required because the context may not be an Activity.
     */
    static void openVideo(RichPlayView view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "";
        String path = cacheDir + view.notification.getBigText();
        if (path.toLowerCase().endsWith(".mp4"))
            type = "mp4";
        else if (path.toLowerCase().endsWith(".3gp"))
            type = "3gp";
        else if (path.toLowerCase().endsWith(".mov"))
            type = "mov";
        else if (path.toLowerCase().endsWith(".wmv"))
            type = "wmv";
        intent.setDataAndType(Uri.fromFile(new File(path)), "video/" + type);
        view.context.startActivity(intent);
    }

    /**
     * Shows the user where the file is stored, unregisters the download observer and removes the
     * static window. Removal errors are ignored, and when removeView throws, windowView keeps its
     * value.
     */
    static void showPathAndClose(RichPlayView view) {
        String path = Environment.getExternalStorageDirectory().toString() + "/ZYDownLoad/cache/rich/" + view.notification.getBigText();
        if (path != null && !path.equals(""))
            Toast.makeText(view.context, "文件保存路径为：" + path, Toast.LENGTH_LONG).show();
        view.context.getContentResolver().unregisterContentObserver(view.downloadObserver);

        try {
            if (windowView != null) {
                WindowManager wm = (WindowManager) view.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(windowView);
                windowView = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Queries every download row but acts only on rows whose uri equals the notification's
     * bigPicture. Pending, running and paused rows show the ring at the current percent. A
     * successful row hides the ring and reveals the play button. A failed row deletes the cached
     * file and the provider row. View updates are skipped for kind "1" and before buildLayout has
     * created the views. Because this method changes views, it must run on the thread that built
     * them.
     */
    public final void refreshDownloadStatus()
    {
        Cursor cursor = this.downloads.query(new DownloadQuery().setShowAll(true));
        if (cursor != null)
        {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
            // column, so every name here must match the provider schema.
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int statusColumn = cursor.getColumnIndexOrThrow("status");
            int totalColumn = cursor.getColumnIndexOrThrow("total_size");
            int bytesColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
            int titleColumn = cursor.getColumnIndexOrThrow("title");
            int uriColumn = cursor.getColumnIndexOrThrow("uri");
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            while (cursor.moveToNext())
            {
                long id = cursor.getLong(idColumn);
                long totalBytes = cursor.getLong(totalColumn);
                long currentBytes = cursor.getLong(bytesColumn);
                int status = cursor.getInt(statusColumn);
                cursor.getString(titleColumn);
                int percent = PushUtils.percentage(totalBytes, currentBytes);
                String uri = cursor.getString(uriColumn);
                String data = cursor.getString(dataColumn);
                Logger.trace("log", "--RichPlayWindowView------132---------->" + data);
                if (uri.equals(this.notification.getBigPicture()))
                {
                    switch (status)
                    {
                        case DownloadManager.STATUS_PENDING:
                            if ((!this.notification.getLargeIconUrl().equals("1")) && (this.progressRing != null) && (this.playButton != null))
                            {
                                this.progressRing.setVisibility(View.VISIBLE);
                                this.progressRing.setProgress(percent);
                                break;
                            }
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            if ((!this.notification.getLargeIconUrl().equals("1")) && (this.progressRing != null) && (this.playButton != null))
                            {
                                this.progressRing.setVisibility(View.VISIBLE);
                                this.progressRing.setProgress(percent);
                                break;
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            if ((!this.notification.getLargeIconUrl().equals("1")) && (this.progressRing != null) && (this.playButton != null))
                            {
                                this.progressRing.setVisibility(View.VISIBLE);
                                this.progressRing.setProgress(percent);
                                break;
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Logger.info("Log", "当前状态，下载完成");
                            if ((!this.notification.getLargeIconUrl().equals("1")) && (this.progressRing != null) && (this.playButton != null))
                            {
                                this.progressRing.setVisibility(View.INVISIBLE);
                                this.playButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Logger.info("Log", "当前状态，下载失败");
                            // The file is deleted only if it lies inside the rich cache directory.
                            // A bigText such as ../x resolves outside that directory and is left
                            // in place.
                            String richDir = String.valueOf(PushUtils.getStoragePath("ZYDownLoad/cache/rich/"));
                            File file = new File(richDir + notification.getBigText());
                            if (isWithinDir(new File(richDir), file) && file.exists() && file.isFile() && file.exists())
                                file.delete();
                            // Removing the row means a later refresh no longer finds this failed
                            // download.
                            this.downloads.deleteDownloads(new long[] { id });
                            break;
                    }
                }

            }
            // The cursor is closed only after the whole loop; an exception inside the loop would
            // skip the close.
            cursor.close();
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symlinks. The trailing separator
     * stops a sibling from passing as inside: /a/rich2/f does not start with /a/rich/. Any
     * IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes any window already shown, then adds a new one as wide as the screen minus 50px and
     * two fifths of the screen's height. It builds the layout at that height, syncs the download
     * state once and attaches the button listeners. The flags let touches outside the window reach
     * what lies behind it and keep the window from taking focus. Listeners are attached last
     * because the buttons exist only after buildLayout.
     */
    public final void showWindow()
    {
        try {
            if (windowView != null) {
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(windowView);
                windowView = null;
            }
        } catch (Exception e) {

        }
        // If the removal above threw, windowView is still set, and no new window is shown.
        if (windowView == null) {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Integer division comes first: 1280 / 5 = 256, times 2 = 512.
            wmParams.height=(wm.getDefaultDisplay().getHeight()/ 5 * 2);
            this.viewHeight = wmParams.height;
            wmParams.width=wm.getDefaultDisplay().getWidth()-50;
            wmParams.gravity = Gravity.CENTER;
            wmParams.format= PixelFormat.RGBA_8888;
            if (windowView != null) {
                wm.removeView(windowView);
                windowView = null;
            }
            buildLayout();
            wm.addView(windowView, wmParams);
            // Runs after addView so that a download that has already finished shows the play
            // button immediately.
            refreshDownloadStatus();
            this.playButton.setOnClickListener(new PlayClickListener(this));
            this.pauseButton.setOnClickListener(new PauseClickListener(this));
            this.closeButton.setOnClickListener(new CloseClickListener(this));
        }
    }

    /**
     * Disconnects any earlier scanner and connects a new one. The scan itself starts in
     * onMediaScannerConnected once the service is bound.
     */
    public final void startMediaScan(){
        if (this.scanner != null)
            this.scanner.disconnect();
        this.scanner = new MediaScannerConnection(this.context,this);
        this.scanner.connect();
    }

    @Override
    public final void onMediaScannerConnected(){

        Logger.debug("RichPlayWindowView", "RichPlayWindowView----------732---->" + cacheDir + notification.getBigText());
        // Scans the cached file with an image MIME type; the result arrives in onScanCompleted.
        this.scanner.scanFile(cacheDir + notification.getBigText(),"image/*");

    }
    @Override
    public final void onScanCompleted(String path, Uri uri){

        try {
            if(uri!=null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                this.context.startActivity(intent);
            }
        } finally {
            this.scanner.disconnect();
            this.scanner = null;
            this.context.getContentResolver().unregisterContentObserver(this.downloadObserver);
        }

    }
}
