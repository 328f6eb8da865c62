package com.teltario.zenscreentouch;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.zenscreentouch.GuideView.WelcomeGuideActivity;

/**
 * Builds the overflow menu popup anchored under the "more_info" view, along with its HID support
 * dialog.
 */
public class MainTouchMenu {
    MainTouchPage mainPage = null;
    Context context;
    public MainTouchMenu(Context context, MainTouchPage mainPage){
        this.context = context;
        this.mainPage = mainPage;
    }

    private  void showHidPopup(final View anchorView){

        View hidPopupView = LayoutInflater.from(context).inflate(R.layout.hid_pop_window,null,false);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(hidPopupView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popup.showAtLocation(mainPage.getWindow().getDecorView(), Gravity.CENTER,0,0);

        TextView okBtn = hidPopupView.findViewById(R.id.pop_window_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
    public void showMenuPopup(final View anchorView) {

        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.menu_pop_window,null,false);

        /*
            public PopupWindow (View contentView, int width, int height)

                Create a new popup window which can display the contentView.

                Parameters
                    contentView : the popup's content
                    width : the popup's width
                    height : the popup's height
        */
        // Initialize a new instance of popup window
        final PopupWindow menuPopup = new PopupWindow(
                customView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        // These are window coordinates of "more_info", used to line the popup up with its
        // horizontal centre.
        int location[] = new int[2];

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        mainPage.findViewById(R.id.more_info).getLocationInWindow(location);

        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;

        // The view is measured before showing; an unmeasured WRAP_CONTENT popup has no size yet.
        customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With RIGHT gravity, x counts from the right edge. For example, a 1080 px display with
        // the anchor at x=1000 and 80 px wide gives 1080-1000-40=40, so the popup's right edge
        // sits at the anchor's centre, and y is just below the anchor.
        menuPopup.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT,displayWidth-location[0] - mainPage.findViewById(R.id.more_info).getWidth()/2,mainPage.findViewById(R.id.more_info).getHeight() + location[1]);
        menuPopup.setTouchable(true);
        TextView guideInfo = customView.findViewById(R.id.info_guide);
        guideInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //show user guide
                Intent intent = new Intent(context, WelcomeGuideActivity.class);
                context.startActivity(intent);
                menuPopup.dismiss();
            }
        });

        TextView hidInfo = customView.findViewById(R.id.info_support);
        hidInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHidPopup(customView);
                // The new popup is shown before this one is dismissed; this order is kept.
                menuPopup.dismiss();
            }
        });
    }

}
