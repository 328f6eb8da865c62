/*
 * Shows a single overlay dialog with a checkbox to turn off a reminder and an OK button for a
 * rotation action. getInstance keeps one instance, whose view and WindowManager live in static
 * fields. show adds that view as an application overlay and wires the checkbox, the OK button and
 * a touch listener. Ticking the box writes the noMention record, and OK broadcasts the
 * rotation-button action. OK or an outside touch removes the view and clears the instance, so the
 * next getInstance inflates a fresh view.
 */
package com.teltario.zenscreentouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

public class NoMentionDialog implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

    private static NoMentionDialog instance = null;
    private static Context context = null;
    private static WindowManager windowManager = null;
    private static View dialogView = null;
    public CheckBox noMentionBox;
    private WindowManager.LayoutParams layoutParams;

    private NoMentionDialog(Context appContext) {
        context = appContext;
    }

    /**
     * context is replaced on every call, even when an existing instance is returned. The view and
     * WindowManager are created only together with a new instance.
     */
    static public NoMentionDialog getInstance(Context appContext) {
        context = appContext;
        if (instance == null) {
            instance = new NoMentionDialog(context);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_askrotation, null);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return instance;
    }

    private void dismissView(View v) {
        if (v != null) {
            windowManager.removeView(v);
        }
    }

    /**
     * Clearing instance makes the next getInstance build a new dialog with a newly inflated view.
     */
    private void dismiss() {
        dismissView(dialogView);
        instance = null;
    }

    public void show() {

        // Params are built once per instance. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog
        // reach other windows, while FLAG_WATCH_OUTSIDE_TOUCH still reports them here as
        // ACTION_OUTSIDE.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            layoutParams.format = PixelFormat.RGBA_8888;
        }
        // A failure to add the view is swallowed, and the listeners below are wired regardless.
        try {
            windowManager.addView(dialogView, layoutParams);
        } catch (Exception e) {

        }
        noMentionBox = dialogView.findViewById(R.id.nomention);
        noMentionBox.setOnCheckedChangeListener(this);
        dialogView.findViewById(R.id.call_dialog_ok).setOnClickListener(this);

        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // a touch outside the dialog closes it; outside events may carry zero coordinates
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getX() < 0 || event.getY() < 0 || event.getX() > dialogView.getMeasuredWidth() || event.getY() > dialogView.getMeasuredHeight()) {
                    dismiss();
                }

                // Returning true consumes every touch that reaches the dialog view itself.
                return true;

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Reads the box directly instead of the passed flag; both reflect the same new state.
        if(noMentionBox.isChecked()){
            FileRecordDao.updateByName(context,"noMention", new DataInfo("noMention",1,""));
        }else {
            FileRecordDao.updateByName(context,"noMention", new DataInfo("noMention",0,""));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.call_dialog_ok) {

           Intent rotationButtonIntent = new Intent("com.android.zenscreentouch.ROTATION_BUTTON");

            context.sendBroadcast(rotationButtonIntent);

            dismiss();
        }
    }

}
