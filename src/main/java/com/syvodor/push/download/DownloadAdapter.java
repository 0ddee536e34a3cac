/*
 * Builds the rows of a download list in code and draws each DownloadBean according to its
 * DownloadManager status. The constructor merges the given list into the shared static
 * Consts.downList by key. It also creates the DownloadHelper that DownloadClickListener uses,
 * through the package-private downloads, context and downloader fields, to enqueue, pause and
 * resume downloads. getView builds a new view tree on each call and fills the title, icon, sizes,
 * progress and two buttons from the bean at that position. Both buttons use DownloadClickListener,
 * which tells them apart by view id. APK files go in a ZYDownLoad folder on external storage,
 * named after the bean's name.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.image.ImageLoader2;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表适配器，列表项的状态与 Consts.downList 同步
 */
public  final class DownloadAdapter extends BaseAdapter {
    /**
     * context, downloads and downloader are package-private because DownloadClickListener reads
     * them directly.
     */
    Context context;
    List downloads;
    DownloadHelper downloader;
    /**
     * Fixed view ids for setId and findViewById within a row. DownloadClickListener switches on 6
     * for the download button and 8 for the install button, so changing those values breaks its
     * click handling.
     */
    private final int idTitle = 1;
    private final int idContainer = 2;
    private final int idIcon = 3;
    private final int idDetailLayout = 4;
    private final int idDescription = 5;
    private final int idDownloadButton = 6;
    private final int idProgressBar = 7;
    private final int idInstallButton = 8;
    private final int idSizeText = 9;
    /**
     * These fields point at the views of the row built by the most recent getView call. Each call
     * overwrites them, so they never refer to the other rows.
     */
    private TextView titleView;
    private TextView sizeView;
    private ProgressBar progressBar;
    private TextView descView;
    private ImageView iconView;
    private Button actionButton;
    private Button installButton;

    /**
     * If Consts.downList exists, beans whose key it does not yet hold are appended; otherwise a
     * new list is created with all of them. For example, if downList holds keys A and B and
     * downloads holds B and C, the result is A, B, C, and the existing B is kept rather than
     * replaced. The adapter still draws from the given list, not from downList.
     */
    public DownloadAdapter(Context context, List downloads) {
        this.context = context;
        this.downloads = downloads;
        if (Consts.downList != null) {
            Map maps = new HashMap();
            for (int i = 0; i < Consts.downList.size(); i++) {
                DownloadBean bean = Consts.downList.get(i);
                maps.put(bean.getKey(), bean);
            }

            for (int i = 0; i < downloads.size(); i++) {
                DownloadBean bean = (DownloadBean) downloads.get(i);
                // maps is not updated inside this loop, so if two beans in downloads share a key
                // that is new to downList, both are appended.
                if (!maps.containsKey(bean.getKey())) {
                    Consts.downList.add(bean);
                }

            }

        } else {
            Consts.downList = new ArrayList();
            Consts.downList.addAll(downloads);
        }
        // This single helper, built from the app's content resolver and package name, handles the
        // remove calls below and the enqueue, pause and resume calls in DownloadClickListener.
        downloader = new DownloadHelper(context.getContentResolver(), context.getPackageName());
    }

    /**
     * Returns the ZYDownLoad folder under external storage, creating it if it is missing. Returns
     * null when storage is not mounted. Callers pass the result to new File(parent, name); with a
     * null parent, Java resolves the name on its own, relative to the working directory.
     */
    static File getDownloadDir() {
        File file = null;
        // "mounted" is the string value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            file = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad");
        }
        if (file != null && !file.exists()) {
            // The result of mkdirs is not checked, so if creation fails the returned folder may
            // still not exist.
            file.mkdirs();
        }
        return file;
    }

    /**
     * Builds "<name>.apk" and keeps only the last path segment, so any directory parts in the name
     * are dropped. For example, "a/b" gives "b.apk", and a null name gives "null.apk".
     * DownloadClickListener has an identical copy, and both must stay the same.
     */
    private static String apkFileName(DownloadBean bean) {
        return new File(String.valueOf(bean.getName()) + ".apk").getName();
    }

    /**
     * Negative sizes leave s as the initial "" literal. The == test matches that literal, so the
     * method returns 未知大小 (unknown size). A size of 0 or more is formatted by the platform into a
     * short string with a unit.
     */
    private String formatSize(long l) {
        String s = "";
        if (l >= 0L) {
            s = Formatter.formatFileSize(context, l);
        }
        return s == "" ? "未知大小" : s;
    }


    /**
     * 根据APK文件路径，安装APK
     *
     * @param context
     * @param path    路径
     * @return
     */
    public final boolean installApk(Context context, String path) {
            // Installs only a path that equals some bean's localPath exactly. If the path matches
            // and the file is a non-empty regular file, it starts a package-install view intent
            // and returns true. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
            // activity. If the path matches but the file is missing or empty, it shows a toast and
            // returns false. If no bean matches, it returns false and shows nothing.
            ArrayList paths = new ArrayList();
            for (int i = 0; i < downloads.size(); i++) {
                DownloadBean bean = (DownloadBean) downloads.get(i);
                paths.add(bean.getLocalPath());
            }
            if (paths.contains(path)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (file.exists() && file.isFile() && file.length() > 0L) {
                    intent.setDataAndType(Uri.parse("file://" + path),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "安装文件不存在！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        return paths.contains(path);
    }


    @Override
    public final int getCount() {
        return downloads.size();
    }

    @Override
    public final Object getItem(int i) {
        return downloads.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the id, so an id follows the row's place in the list, not the
        // bean.
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is ignored and the whole tree is rebuilt on every call, so a row never
        // reuses views, or their state, from another bean.
        Context ctx = context;
        RelativeLayout rootLayout = new RelativeLayout(ctx);
        rootLayout.setBackgroundColor(Color.argb(0xff, 0xf2, 0xf2, 0xf2));
        RelativeLayout headerLayout = new RelativeLayout(ctx);
        headerLayout.setId(idContainer);
        rootLayout.addView(headerLayout);

        // image图片
        ImageView imageView = new ImageView(ctx);
        // LayoutParams sizes and margins are raw pixels, not dp: a 72x72 icon with 15 px margins.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(72, 72);
        iconParams.leftMargin = 15;
        iconParams.rightMargin = 15;
        iconParams.topMargin = 15;
        imageView.setLayoutParams(iconParams);
        imageView.setId(idIcon);
        headerLayout.addView(imageView);

        // title
        TextView titleView = new TextView(ctx);
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.leftMargin = 2;
        titleParams.topMargin = 15;
        titleParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        titleView.setId(idTitle);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(14f);
        titleView.setSingleLine();
        titleView.setLayoutParams(titleParams);
        headerLayout.addView(titleView);

        // 下载按钮
        Button downloadBtn = new Button(ctx);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-2, -1);
        buttonParams.topMargin = 15;
        buttonParams.rightMargin = 5;
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadBtn.setLayoutParams(buttonParams);
        downloadBtn.setBackgroundColor(Color.argb(0xff, 2, 109, 189));
        downloadBtn.setId(idDownloadButton);
        downloadBtn.setTextColor(Color.rgb(255, 255, 255));
        downloadBtn.setText("下载");
        headerLayout.addView(downloadBtn);

        // 安装按钮
        Button installBtn = new Button(ctx);
        // The install button sits in the same right-aligned place as the download button and
        // starts invisible. After the status switch, exactly one of the two buttons is visible.
        RelativeLayout.LayoutParams installParams = new RelativeLayout.LayoutParams(-2, -1);
        installParams.topMargin = 15;
        installParams.rightMargin = 5;
        installParams.addRule(RelativeLayout.CENTER_VERTICAL);
        installParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        installBtn.setLayoutParams(installParams);
        installBtn.setId(idInstallButton);
        installBtn.setBackgroundColor(Color.argb(0xff, 2, 109, 189));
        installBtn.setText("安装");
        installBtn.setTextColor(Color.rgb(255, 255, 255));
        installBtn.setVisibility(View.INVISIBLE);
        headerLayout.addView(installBtn);

        // 大小文本
        TextView sizeView = new TextView(ctx);
        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(-2, -2);
        sizeParams.topMargin = 3;
        sizeParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        sizeParams.addRule(RelativeLayout.BELOW, titleView.getId());
        sizeView.setId(idSizeText);
        sizeView.setTextSize(12f);
        sizeView.setTextColor(Color.argb(0xff, 102, 102, 102));
        sizeView.setLayoutParams(sizeParams);
        headerLayout.addView(sizeView);

        // 进度条
        ProgressBar progressView = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        // The bar runs from the title's left edge to the left edge of the download button, so it
        // stops before the button.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, 25);
        progressParams.topMargin = 5;
        progressParams.addRule(RelativeLayout.BELOW, sizeView.getId());
        progressParams.addRule(RelativeLayout.LEFT_OF, downloadBtn.getId());
        progressParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        progressView.setPadding(0, 0, 0, 5);
        progressView.setLayoutParams(progressParams);
        progressView.setId(idProgressBar);
        headerLayout.addView(progressView);

        // 布局
        RelativeLayout detailLayout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(-1, -2);
        detailParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        detailLayout.setLayoutParams(detailParams);
        detailLayout.setId(idDetailLayout);
        rootLayout.addView(detailLayout);

        TextView descView = new TextView(ctx);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(-1, -2);
        descParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        // 102 = 15 + 72 + 15, the icon's left margin, width and right margin, so the description
        // starts in line with the title column.
        descView.setPadding(102, 15, 15, 15);
        descView.setLayoutParams(descParams);
        descView.setId(idDescription);
        descView.setTextSize(12f);
        descView.setTextColor(Color.argb(0xff, 102, 102, 102));
        detailLayout.addView(descView);

        TextView dividerView = new TextView(ctx);
        // A 1 px high view below the description serves as the row divider.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, 1);
        dividerParams.addRule(RelativeLayout.BELOW, descView.getId());
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(Color.argb(0xff, 0xcc, 0xcc, 0xcc));
        detailLayout.addView(dividerView);


        // Each id is set only once in this new tree, so these lookups find the views just created.
        this.titleView = (TextView) rootLayout.findViewById(idTitle);
        this.sizeView = (TextView) rootLayout.findViewById(idSizeText);
        this.descView = (TextView) rootLayout.findViewById(idDescription);
        iconView = (ImageView) rootLayout.findViewById(idIcon);
        actionButton = (Button) rootLayout.findViewById(idDownloadButton);
        installButton = (Button) rootLayout.findViewById(idInstallButton);
        progressBar = (ProgressBar) rootLayout.findViewById(idProgressBar);
        // Progress runs from 0 to 100. The bar stays hidden unless the status is running, pending
        // or paused.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        DownloadBean download = (DownloadBean) downloads.get(i);
        long downloadedSize;
        long totalSize;
        int progress;
        int status;
        // A null bean leaves the empty layout, with the download button labelled 下载 and no click
        // listeners.
        if (download != null) {
            downloadedSize = download.getDownloadedSize();
            totalSize = download.getTotalSize();
            installButton.setVisibility(View.INVISIBLE);
            // Both listeners are bound to this position and look up the bean by position when
            // clicked, so that index must still be valid in downloads at click time.
            installButton.setOnClickListener(new DownloadClickListener(this, i));
            actionButton.setOnClickListener(new DownloadClickListener(this, i));
            // Keeps the button from taking focus; in a ListView, a focusable child stops the row
            // itself from getting item clicks.
            actionButton.setFocusable(false);
            sizeView.setVisibility(View.INVISIBLE);
            // The title reads "name | version". A null name or version prints as "null".
            titleView.setText(new StringBuilder(String.valueOf(download.getName())).append(" | ").append(download.getVersion()).toString());
            descView.setText("" + download.getAppId());
            // Asks for a 72x72 image to match the icon's layout size.
            ImageLoader2.INSTANCE.displayImage(download.getImageUrl(), iconView, 72, 72);

            progress = download.getProgress();
            status = download.getStatus();

            Logger.verbose("Log", "DownloadAdapter--------------97---->" + status);

            // The button label is the state DownloadClickListener acts on: 暂停 for running, 继续 for
            // paused, 等待 for pending, and 下载 otherwise. 等待 matches none of the listener's
            // branches, so clicking a pending row does nothing.
            switch (status) {
                default:
                    break;

                case DownloadManager.STATUS_RUNNING:
                    Logger.info("Log", "当前状态，正在下载-----120---->" + progress + "------位置--------->" + i);
                    progressBar.setProgress(progress);
                    sizeView.setVisibility(View.VISIBLE);
                    // Shows downloaded/total. A negative total, for example, shows
                    // "<downloaded>/未知大小".
                    sizeView.setText((new StringBuilder(String.valueOf(formatSize(downloadedSize)))).append("/")
                            .append(formatSize(totalSize)).toString());
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("暂停");
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case DownloadManager.STATUS_PENDING:
                    actionButton.setText("等待");
                    progressBar.setProgress(progress);
                    sizeView.setVisibility(View.VISIBLE);
                    sizeView.setText((new StringBuilder(String.valueOf(formatSize(downloadedSize)))).append("/")
                            .append(formatSize(totalSize)).toString());
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.info("Log", "当前状态，下载完成");
                    // The file path is rebuilt from the folder and the bean's name, not from
                    // localPath. If the file is gone, the helper record is removed and the row
                    // goes back to the download button, still labelled 下载. Otherwise only the
                    // install button shows. Because this runs while the row is drawn, the remove
                    // may repeat each time this row is drawn again.
                    File file = new File(getDownloadDir(), apkFileName(download));
                    if (!file.exists()) {
                        downloader.remove(new long[]{
                                download.getDownloadId()
                        });
                        installButton.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        sizeView.setVisibility(View.INVISIBLE);
                    } else {
                        installButton.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                        sizeView.setVisibility(View.INVISIBLE);
                    }
                    break;

                case DownloadManager.STATUS_PAUSED:
                    progressBar.setProgress(progress);
                    sizeView.setVisibility(View.VISIBLE);
                    sizeView.setText((new StringBuilder(String.valueOf(formatSize(downloadedSize)))).append("/")
                            .append(formatSize(totalSize)).toString());
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setText("继续");
                    break;

                // The partial file is deleted and the record removed. The row keeps the visible 下载
                // button, so the user can start the download again.
                case DownloadManager.STATUS_FAILED:
                    Logger.info("Log", "当前状态，下载失败");
                    File failedFile = new File(getDownloadDir(), apkFileName(download));
                    if (failedFile.exists() && failedFile.isFile() && failedFile.exists()) {
                        failedFile.delete();
                    }
                    downloader.remove(new long[]{
                            download.getDownloadId()
                    });
                    break;
            }
        }
        return rootLayout;
    }


}
