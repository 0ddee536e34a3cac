/*
 * Builds and shows a floating confirmation window for a rich push notification's media file, drawn
 * entirely in code: a title naming the media type, the file name without extension, the file size,
 * and cancel and confirm buttons. The window is added straight to the WindowManager and kept in
 * the static overlay field, which all instances and both button listeners share, so one window is
 * tracked at a time and either listener can remove it. Callers construct the dialog with a context
 * and notification and then call show(). The listeners read the context, notification and download
 * helper back from the dialog's package-private fields.
 */
package com.syvodor.push.richdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

public final class RichDownloadDialog {
    private Button cancelButton;
    Context context;
    private Button confirmButton;
    /**
     * Download helper that the confirm listener creates lazily and reuses on later confirms of
     * this dialog.
     */
    DownloadHelper queue;
    /**
     * One third of the screen height; the title and button heights derive from it.
     */
    private int rowHeight;
    /**
     * The only handle on the shown window, shared across instances; null means no window is
     * tracked.
     */
    static RelativeLayout overlay = null;
    NotificationBean notification = null;

    public RichDownloadDialog(Context ctx, NotificationBean bean) {
        this.context = ctx;
        this.notification = bean;
    }

    public final void show() {
        try {
            // A window from an earlier show() is removed first, so showing again replaces the
            // window instead of stacking a second one. If the removal throws, overlay keeps its
            // value and nothing new is added this time.
            if (overlay != null) {
                ((WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
                overlay = null;
            }
        } catch (Exception e) {
        }
        if (overlay == null) {
            Logger.debug("Log", "RichIsSelectDownView-----------59---->");
            WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal: the window takes no key input, and touches
            // outside it pass to the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Example on a 1920×1080 screen: rowHeight 640, window height 660, width 1030, title
            // row 128 and buttons 148 pixels tall.
            this.rowHeight = manager.getDefaultDisplay().getHeight() / 3;
            params.height = manager.getDefaultDisplay().getHeight() / 3 + 20;
            params.width = manager.getDefaultDisplay().getWidth() - 50;
            params.gravity = Gravity.CENTER;
            params.format = PixelFormat.RGBA_8888;
            if (overlay != null) {
                manager.removeView(overlay);
                overlay = null;
            }
            Logger.debug("Log", "RichIsSelectDownView-----------83---->" + this.notification.getBigText());
            try {
                RelativeLayout relativeLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeLayout.setLayoutParams(relativeParams);
                // The outer colour shows only in the 2-pixel margins around the inner panel, which
                // gives the panel a border.
                relativeLayout.setBackgroundColor(Color.argb(240, 187, 199, 208));
                RelativeLayout panelLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                panelParams.leftMargin = 2;
                panelParams.rightMargin = 2;
                panelParams.topMargin = 2;
                panelParams.bottomMargin = 2;
                panelLayout.setLayoutParams(panelParams);
                panelLayout.setBackgroundColor(Color.argb(240, 247, 249, 251));
                RelativeLayout titleLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.rowHeight / 5);
                titleParams.leftMargin = 15;
                titleParams.rightMargin = 15;
                titleParams.topMargin = 10;
                titleParams.bottomMargin = 10;
                titleLayout.setLayoutParams(titleParams);
                // Ids are set so that the RelativeLayout BELOW rules further down can refer to
                // these views.
                titleLayout.setId(1);
                TextView titleTextView = new TextView(this.context);
                RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleTextView.setLayoutParams(titleTextParams);
                titleTextView.setId(2);
                titleTextView.setTextSize(20.0f);
                titleTextView.setTextColor(Color.argb(255, 0, 0, 0));
                // The title follows the media type held in the large-icon field: "2", "3" and "1"
                // each get a label, and any other value leaves the title empty.
                if (this.notification.getLargeIconUrl().equals("2")) {
                    titleTextView.setText("音频");
                } else if (this.notification.getLargeIconUrl().equals("3")) {
                    titleTextView.setText("视频");
                } else if (this.notification.getLargeIconUrl().equals("1")) {
                    titleTextView.setText("图片");
                }
                titleLayout.addView(titleTextView);
                panelLayout.addView(titleLayout);
                TextView dividerView = new TextView(this.context);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                dividerParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
                dividerView.setLayoutParams(dividerParams);
                dividerView.setBackgroundColor(Color.argb(255, 187, 199, 208));
                dividerView.setId(7);
                panelLayout.addView(dividerView);
                RelativeLayout bodyLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                bodyParams.addRule(RelativeLayout.BELOW, dividerView.getId());
                bodyLayout.setLayoutParams(bodyParams);
                bodyLayout.setId(10);
                RelativeLayout nameLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftMargin = 15;
                nameParams.rightMargin = 15;
                nameParams.topMargin = 10;
                nameParams.bottomMargin = 10;
                nameLayout.setLayoutParams(nameParams);
                nameLayout.setId(9);
                TextView nameTextView = new TextView(this.context);
                RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameTextView.setLayoutParams(nameTextParams);
                nameTextView.setId(10);
                String fileName = this.notification.getBigText();
                // Only the last extension is stripped: "song.mp3" gives "song", "a.b.mp4" gives
                // "a.b", and a name with no dot is shown whole.
                if (this.notification.getBigText().contains(".")) {
                    int dotIndex = this.notification.getBigText().lastIndexOf(".");
                    fileName = this.notification.getBigText().substring(0, dotIndex);
                }
                nameTextView.setSingleLine();
                nameTextView.setText("文件名字：" + fileName);
                nameTextView.setTextSize(20.0f);
                nameTextView.setTextColor(Color.argb(255, 82, 92, 102));
                nameLayout.addView(nameTextView);
                bodyLayout.addView(nameLayout);
                RelativeLayout sizeLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sizeParams.leftMargin = 15;
                sizeParams.rightMargin = 15;
                sizeParams.topMargin = 10;
                sizeParams.bottomMargin = 10;
                sizeParams.addRule(RelativeLayout.BELOW, nameLayout.getId());
                sizeLayout.setLayoutParams(sizeParams);
                sizeLayout.setId(8);
                TextView sizeTextView = new TextView(this.context);
                RelativeLayout.LayoutParams sizeTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sizeTextView.setLayoutParams(sizeTextParams);
                sizeTextView.setId(3);
                // The sub text is read as a size in kilobytes. Anything after the last dot is
                // dropped, and the shortened value is written back into the notification, so
                // "512.7" becomes "512".
                if (this.notification.getSubText().contains(".")) {
                    int dotIndex2 = this.notification.getSubText().lastIndexOf(".");
                    String sub = this.notification.getSubText().substring(0, dotIndex2);
                    this.notification.setSubText(sub);
                }
                // The value stays -1 when the text is not a whole number and is passed to
                // formatFileSize as is; "512" becomes 524288 bytes.
                long fileSize = -1L;
                try {
                    fileSize = Long.parseLong(this.notification.getSubText()) * 1024;
                } catch (NumberFormatException e) {
                    // 大小不是数字时显示未知大小
                }
                sizeTextView.setText("文件大小：" + PushUtils.formatFileSize(this.context, fileSize));
                sizeTextView.setTextSize(20.0f);
                sizeTextView.setTextColor(Color.argb(255, 82, 92, 102));
                sizeLayout.addView(sizeTextView);
                bodyLayout.addView(sizeLayout);
                RelativeLayout buttonLayout = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                buttonParams.addRule(RelativeLayout.BELOW, sizeLayout.getId());
                // ALIGN_PARENT_BOTTOM treats any non-zero value as true, so the body's id here
                // only switches the rule on and pins the buttons to the bottom of the body.
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bodyLayout.getId());
                buttonParams.leftMargin = 15;
                buttonParams.rightMargin = 15;
                buttonParams.topMargin = 5;
                buttonParams.bottomMargin = 10;
                buttonLayout.setLayoutParams(buttonParams);
                // A LinearLayout is horizontal by default, and the equal weights of 1 split the
                // row evenly between the two buttons, with 10-pixel margins between them.
                LinearLayout btnContainer = new LinearLayout(this.context);
                LinearLayout.LayoutParams btnContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                btnContainer.setLayoutParams(btnContainerParams);
                this.cancelButton = new Button(this.context);
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (this.rowHeight / 5) + 20);
                cancelParams.weight = 1.0f;
                cancelParams.rightMargin = 10;
                this.cancelButton.setLayoutParams(cancelParams);
                this.cancelButton.setId(5);
                this.cancelButton.setBackgroundColor(Color.argb(255, 105, 105, 105));
                this.cancelButton.setText("取消下载");
                this.cancelButton.setTextSize(20.0f);
                this.cancelButton.setTextColor(Color.argb(255, 255, 255, 255));
                btnContainer.addView(this.cancelButton);
                this.confirmButton = new Button(this.context);
                LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (this.rowHeight / 5) + 20);
                confirmParams.weight = 1.0f;
                confirmParams.leftMargin = 10;
                this.confirmButton.setLayoutParams(confirmParams);
                this.confirmButton.setId(4);
                this.confirmButton.setBackgroundColor(Color.argb(255, 61, 151, 204));
                this.confirmButton.setText("确定下载");
                this.confirmButton.setTextSize(20.0f);
                this.confirmButton.setTextColor(Color.argb(255, 255, 255, 255));
                btnContainer.addView(this.confirmButton);
                buttonLayout.addView(btnContainer);
                bodyLayout.addView(buttonLayout);
                panelLayout.addView(bodyLayout);
                relativeLayout.addView(panelLayout);
                // overlay is assigned only after the whole tree is built; an exception while
                // building is printed and leaves overlay unchanged.
                overlay = relativeLayout;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("Log", "RichIsSelectDownView-----------84---->");
            manager.addView(overlay, params);
            // Listeners are attached after the window is added: confirm downloads and closes,
            // while cancel only closes.
            this.confirmButton.setOnClickListener(new ConfirmDownloadListener(this));
            this.cancelButton.setOnClickListener(new CancelDownloadListener(this));
        }
    }
}
