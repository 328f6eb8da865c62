/*
 * Drives the main screen's status panel and its assist switch from records kept through
 * FileRecordDao. start wires the switch first, then refreshStatus calls syncDisplayStatus, which
 * probes the attached displays and writes the display records that refreshStatus reads straight
 * back. refreshStatus combines those with a touch record it only reads, and shows or hides icons,
 * status texts, buttons and the connected or unconnected panel. The switch listener checks
 * accessibility, adds or removes the floating widget, stores the choice and redraws the assist
 * icons from that stored value. Every view lookup goes through mainPage, so its layout must
 * already be set before any method here runs.
 */
package com.teltario.zenscreentouch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

public class MainTouchPresenter {
    MainTouchPage mainPage = null;
    private Handler handler;
    Context context;
    /**
     * Built here and aimed at ZenTouchSettingService; this class builds the intent but never
     * starts it.
     */
    public Intent settingsIntent = null;

    public MainTouchPresenter(Context context, MainTouchPage mainPage) {

        this.mainPage = mainPage;
        this.context = context;
        if (settingsIntent == null) {
            settingsIntent = new Intent(this.context, ZenTouchSettingService.class);
        }
    }

    /**
     * Looks for this app's service name as a substring of the secure setting that lists the
     * enabled accessibility service components. On a miss the call does more than answer the
     * question. It shows a toast and opens the system accessibility settings before returning
     * false, so each failed check sends the user there.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        String service = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // 確認ZenAccessibilityService這個Service是否已經被開啟
        if (service != null && service.contains("com.teltario.zenscreentouch.ZenAccessibilityService")) {
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.helpUserOpenAccessibility), Toast.LENGTH_LONG).show();
            // 設定畫面
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The floating widget calls this with a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
    }

    /**
     * Any NameNotFoundException becomes false. Flags 0 requests no extra package details; only
     * whether the name resolves matters.
     */
    public Boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The order matters: setupAssistSwitch restores the switch, which may fire its listener,
     * before the first status refresh. The Handler binds to the calling thread's Looper, so start
     * must run on a thread that has one, normally the main thread.
     */
    public void start() {

        setupAssistSwitch();
        refreshStatus();

        handler = new Handler();
        // postDelayed runs the task once, so there is a single second refresh 5000 ms later, not a
        // repeating poll.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshStatus();
            }
        }, 5000);
    }

    /**
     * Scans displays in the order DisplayManager returns them and stops at the first name match. A
     * match writes 1 only to its own record and leaves the other record as it was. Both records
     * are reset to 0 only when no display matches. Example: displays named "Built-in" and "HDMI
     * Screen" set HDMI to 1, leave displayLinkStatus untouched and return true.
     */
    public boolean syncDisplayStatus() {
        int i = 0;
        DisplayManager dm = (DisplayManager) mainPage.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();
        for (i = 0; i < displays.length; i++) {
            if (displays[i].getName().contains("MB16AMT")) {
                FileRecordDao.updateByName(context, "displayLinkStatus", new DataInfo("displayLinkStatus", 1, " "));
                return true;
            } else if (displays[i].getName().contains("HDMI")) {
                FileRecordDao.updateByName(context, "HDMI", new DataInfo("HDMI", 1, " "));
                return true;
            }
        }
        FileRecordDao.updateByName(context, "displayLinkStatus", new DataInfo("displayLinkStatus", 0, " "));
        FileRecordDao.updateByName(context, "HDMI", new DataInfo("HDMI", 0, " "));
        return false;
    }

    public void refreshStatus() {
        View touchIconOn = mainPage.findViewById(R.id.touch_icon_bright);
        View touchIconOff = mainPage.findViewById(R.id.touch_icon_disable);
        View displayIconOn = mainPage.findViewById(R.id.display_icon_bright);
        View displayIconOff = mainPage.findViewById(R.id.display_icon_disable);
        ImageView retryBtn = mainPage.findViewById(R.id.refresh);
        // Runs first so the records read just below reflect the displays attached right now; its
        // return value is not used.
        syncDisplayStatus();
        DataInfo displayStatus = FileRecordDao.findByName(context, "displayLinkStatus");
        // ZenTouchStatus is only read here; nothing in this class writes it.
        DataInfo touchStatus = FileRecordDao.findByName(context, "ZenTouchStatus");

        // Status 1 means on. Any other value takes the off branch, which also swaps the refresh
        // button to its exclamation-mark image.
        if (touchStatus.getStatus() == 1) {

            TextView statusText = mainPage.findViewById(R.id.touchStatus);
            statusText.setText(context.getString(R.string.touchStatusOnString));
            statusText.setTextColor(context.getColor(R.color.touchOnColor));

            touchIconOff.setVisibility(View.GONE);
            touchIconOn.setVisibility(View.VISIBLE);

            retryBtn.setImageResource(R.drawable.asus_mb16amt_refresh_icon);
        } else {

            TextView statusText = mainPage.findViewById(R.id.touchStatus);
            statusText.setText(context.getString(R.string.touchStatusOffString));
            statusText.setTextColor(context.getColor(R.color.touchOffColor));


            touchIconOff.setVisibility(View.VISIBLE);
            touchIconOn.setVisibility(View.GONE);

            retryBtn.setImageResource(R.drawable.asus_mb16amt_refresh_exclamation_mark_icon);
        }

        if (displayStatus.getStatus() == 1) {

            TextView statusText = mainPage.findViewById(R.id.displayStatus);
            statusText.setText(context.getString(R.string.displayStatusOnString));
            statusText.setTextColor(context.getColor(R.color.touchOnColor));

            displayIconOff.setVisibility(View.GONE);
            displayIconOn.setVisibility(View.VISIBLE);
        } else {
            TextView statusText = mainPage.findViewById(R.id.displayStatus);
            statusText.setText(context.getString(R.string.displayStatusOffString));
            statusText.setTextColor(context.getColor(R.color.touchOffColor));

            displayIconOff.setVisibility(View.VISIBLE);
            displayIconOn.setVisibility(View.GONE);
        }

        // An HDMI record of 1 overrides part of what was just drawn. Both texts show their "on"
        // strings but in the off color, and the display off icon is shown. The refresh, install
        // and jump buttons are hidden.
        if (FileRecordDao.findByName(context, "HDMI").getStatus() == 1) {

            TextView displayStatusString = mainPage.findViewById(R.id.displayStatus);
            TextView touchStatusString = mainPage.findViewById(R.id.touchStatus);
            View installDisplayLink = mainPage.findViewById(R.id.installDL);
            View jumpToDisplayLink = mainPage.findViewById(R.id.jumpToDL);
            displayStatusString.setText(context.getString(R.string.displayStatusOnString));
            displayStatusString.setTextColor(context.getColor(R.color.touchOffColor));
            touchStatusString.setText(context.getString(R.string.touchStatusOnString));
            touchStatusString.setTextColor(context.getColor(R.color.touchOffColor));

            retryBtn.setVisibility(View.GONE);
            installDisplayLink.setVisibility(View.GONE);
            jumpToDisplayLink.setVisibility(View.GONE);
            displayIconOff.setVisibility(View.VISIBLE);
            displayIconOn.setVisibility(View.GONE);

        } else {
            // HDMI gone: the retry and DisplayLink buttons come back.
            retryBtn.setVisibility(View.VISIBLE);
            // Works out the install and jump button visibility again, because an earlier HDMI pass
            // may have hidden both.
            refreshDisplayLinkInstall();
        }

        View imageUnconnected = mainPage.findViewById(R.id.unconnectedImage);
        View imageConnected = mainPage.findViewById(R.id.connectedImage);
        TextView stringUnconnected = mainPage.findViewById(R.id.unconnectedString);
        TextView stringConnected = mainPage.findViewById(R.id.connectedString);
        TextView stringMention = mainPage.findViewById(R.id.metionString);
        // With 0/1 values, the bitwise & is 1 only when both records are 1. Example: touch 1 and
        // display 0 give 0, so while HDMI is not 1 the unconnected image and text show. An HDMI
        // record of 1 always leads to the connected panel.
        if ((touchStatus.getStatus() & displayStatus.getStatus()) != 1 && FileRecordDao.findByName(context, "HDMI").getStatus() != 1) {
            imageConnected.setVisibility(View.GONE);
            stringConnected.setVisibility(View.GONE);
            imageUnconnected.setVisibility(View.VISIBLE);
            stringUnconnected.setVisibility(View.VISIBLE);
            stringMention.setText(R.string.mentionString);
        } else {
            imageConnected.setVisibility(View.VISIBLE);
            stringConnected.setVisibility(View.VISIBLE);
            imageUnconnected.setVisibility(View.GONE);
            stringUnconnected.setVisibility(View.GONE);
            stringMention.setText(R.string.mentionOffString);
        }
    }

    /**
     * Picks one of three button states from package checks; the non-short-circuit | runs both
     * checks. If neither package is installed, only the install button shows. If only the .noicon
     * package is installed, both buttons are hidden. If the .presenter package is installed, only
     * the jump button shows; the third condition always holds when it is reached.
     */
    public void refreshDisplayLinkInstall() {
        View installDisplayLink = mainPage.findViewById(R.id.installDL);
        View jumpToDisplayLink = mainPage.findViewById(R.id.jumpToDL);
        Boolean status = isPackageInstalled(context, "com.displaylink.presenter.noicon") | isPackageInstalled(context, "com.displaylink.presenter");
        if (!status) {
            installDisplayLink.setVisibility(View.VISIBLE);
            jumpToDisplayLink.setVisibility(View.GONE);
        } else if (status && !isPackageInstalled(context, "com.displaylink.presenter")) {
            installDisplayLink.setVisibility(View.GONE);
            jumpToDisplayLink.setVisibility(View.GONE);
        } else if (isPackageInstalled(context, "com.displaylink.presenter")) {
            installDisplayLink.setVisibility(View.GONE);
            jumpToDisplayLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is attached before the stored state is applied, so setChecked below can fire
     * it. CompoundButton notifies only on an actual change. A stored 1 turns the switch on and
     * runs the full enable path: accessibility check, service start and floating view. A stored 0
     * on a switch that is already off fires nothing, so the assist icons are not redrawn here.
     */
    public void setupAssistSwitch() {

        //setup zenAssist Active info to DataBase
        FileRecordDao.insert2(context, new DataInfo("zenAssistButtonActive", 0, " "));

        final Switch zenAssistSwitch = mainPage.findViewById(R.id.simpleSwitch);

        zenAssistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    // When accessibility is off, isAccessibilityEnabled has already opened the
                    // settings screen, and the record is kept at 0.
                    if (isAccessibilityEnabled(context)) {//true
                        context.startService(new Intent(context, ZenAccessibilityService.class));
                        FloatingWidget.getInstance(context).addFloatingView();
                        FileRecordDao.updateByName(context, "zenAssistButtonActive", new DataInfo("zenAssistButtonActive", 1, " "));
                    } else { //false

                        FileRecordDao.updateByName(context, "zenAssistButtonActive", new DataInfo("zenAssistButtonActive", 0, " "));
                    }
                } else {
                    // Any exception from removing the floating view is swallowed, so the record
                    // below is still reset to 0.
                    try {

                        FloatingWidget.getInstance(context).removeFloatingView();
                    } catch (Exception e) {
                    }

                    FileRecordDao.updateByName(context, "zenAssistButtonActive", new DataInfo("zenAssistButtonActive", 0, " "));
                }
                // Redraws from the stored record, not from isChecked, so the icons follow whatever
                // each branch above saved.
                refreshAssistIcons();
            }
        });

        if (FileRecordDao.findByName(context, "zenAssistButtonActive").getStatus() == 1) {
            zenAssistSwitch.setChecked(true);
        } else {
            zenAssistSwitch.setChecked(false);
        }
    }

    /**
     * Status 1 shows the enabled icon with white texts; any other value shows the disabled icon
     * with off-colored texts.
     */
    public void refreshAssistIcons() {
        TextView textAssistInfo = mainPage.findViewById(R.id.textAssisInfo);
        TextView textAssistLabel = mainPage.findViewById(R.id.textAssist);
        ImageView zenAssistDisIcon = mainPage.findViewById(R.id.zenAssist_disIcon);
        ImageView zenAssistActIcon = mainPage.findViewById(R.id.zenAssist_enIcon);

        if (FileRecordDao.findByName(context, "zenAssistButtonActive").getStatus() == 1) {
            zenAssistDisIcon.setVisibility(View.GONE);
            zenAssistActIcon.setVisibility(View.VISIBLE);
            textAssistInfo.setTextColor(context.getColor(R.color.white));
            textAssistLabel.setTextColor(context.getColor(R.color.white));
        } else {
            zenAssistDisIcon.setVisibility(View.VISIBLE);
            zenAssistActIcon.setVisibility(View.GONE);
            textAssistInfo.setTextColor(context.getColor(R.color.touchOffColor));
            textAssistLabel.setTextColor(context.getColor(R.color.touchOffColor));
        }
    }

}
