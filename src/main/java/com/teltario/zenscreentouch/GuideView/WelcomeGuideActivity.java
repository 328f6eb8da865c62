/*
 * Shows a four-page onboarding ViewPager with a row of dot indicators, plus an enter button on the
 * last page. onCreate hides the system bars and inflates one view per entry in guideLayouts. It
 * hands those views to GuidePagerAdapter and then binds the dots from R.id.layoutDot. Swipes and
 * dot taps both go through updateDots, which keeps one dot enabled and records its index in
 * currentPage. Tapping enter sets the "isGuideActive" record to status 1 and opens MainTouchPage.
 * getResources is overridden to force the density used for this activity's resources.
 */
package com.teltario.zenscreentouch.GuideView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;
import com.teltario.zenscreentouch.MainTouchPage;
import com.teltario.zenscreentouch.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity  extends Activity implements View.OnClickListener {

    private ViewPager viewPager;    // core vp
    private List<View> pages;       // vp list
    private Button enterButton;     // enter
    private ImageView[] dots;       // dot array，change dot by iterating over dot array
    private int currentPage;        // show page

    private GuidePagerAdapter pagerAdapter;
    /**
     * The order of this array sets the page order. Its length sets the page count and the number
     * of dots read from the layout, so the dot layout needs at least that many children.
     */
    private static final int[] guideLayouts = new int[]{
            R.layout.guid_view1,
            R.layout.guid_view2,
            R.layout.guid_view3,
            R.layout.guid_view4,
    };

    private void goToPage(int page){
        // Out-of-range indexes are ignored.
        if (page >= 0 && page < guideLayouts.length){
            viewPager.setCurrentItem(page);
        }
    }

    // init dot
    private void initDots(){
        LinearLayout dotLayout = findViewById(R.id.layoutDot);
        dots = new ImageView[guideLayouts.length];

        for (int i = 0; i < guideLayouts.length; i++){
            // Dots are taken by child index, so the i-th child of the dot layout stands for page
            // i.
            dots[i] = (ImageView)dotLayout.getChildAt(i);
            dots[i].setEnabled(false);  // dis able dot
            dots[i].setOnClickListener(this);
            // The Integer tag lets onClick recover the page index.
            dots[i].setTag(i);          // set tag
        }

        currentPage = 0;
        dots[currentPage].setEnabled(true);  // currentPage's dot is high lighted
    }

    private void updateDots(int position)
    {
        // Nothing changes when the position is already current. So when a tap and the resulting
        // page-selected event both call this, the second call leaves the dots as they are.
        if( position >= 0 && position <= guideLayouts.length && currentPage != position)
        {
            dots[position].setEnabled(true);
            dots[currentPage].setEnabled(false);
            currentPage = position;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dots in step with swipes as well as taps.
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void finishGuide() {
        DataInfo dataInfo = new DataInfo("isGuideActive", 1,
                " ");
        FileRecordDao.updateByName(this.getBaseContext(), "isGuideActive", dataInfo);
        startActivity(new Intent(WelcomeGuideActivity.this, MainTouchPage.class));
        finish();
    }

    protected void hideSystemUi() {
        // Immersive sticky mode hides both the status and navigation bars while content is laid
        // out behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the fullscreen flag has been cleared, for example when the bars are
                // shown again, the same flags are reapplied.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    @Override
    public Resources getResources() {

        // Sets the configuration density to the larger of the stable device density and the
        // screen's horizontal dpi, then updates the resources in place. For example, a stable
        // density of 420 and an xdpi of 440.3 gives 440, while an xdpi of 400.0 keeps 420.
        Resources res = super.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        int xdpi = (int) displayMetrics.xdpi;

        if (DisplayMetrics.DENSITY_DEVICE_STABLE < xdpi) {
            config.densityDpi = xdpi;
        } else {
            config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        }

        res.updateConfiguration(config, displayMetrics);

        return res;
    }

    @Override
    public void onClick(View view) {
        // The enter button carries the String tag "enter" and dots carry Integer tags. An Integer
        // never equals a String, so dot taps fall to the else branch.
        if (view.getTag().equals("enter")){
            finishGuide();
        }else {
            // If the pager also reports the selection to its listener, the two updateDots calls
            // still leave a single dot enabled, because the second one finds the position already
            // current.
            int position = (Integer) view.getTag();
            goToPage(position);
            updateDots(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hideSystemUi
        hideSystemUi();

        // set layout
        setContentView(R.layout.activity_guide);

        // init views
        pages = new ArrayList<>();
        for (int i = 0; i < guideLayouts.length; i++){
            // Each page is inflated with a null parent, and the adapter attaches it to the pager
            // later.
            View view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
            if (i == guideLayouts.length - 1){
                // The button is looked up in the last page's own view, since that page is not yet
                // part of the activity layout.
                enterButton = view.findViewById(R.id.btn_login);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
            }
            pages.add(view);
        }

        // find vp
        viewPager = findViewById(R.id.vp_guide);
        // init adapter
        pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // init dots
        initDots();


    }

    @Override
    protected void onDestroy() {
        // The remaining lifecycle overrides only delegate to Activity.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
