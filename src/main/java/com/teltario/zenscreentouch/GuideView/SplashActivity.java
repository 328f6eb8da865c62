/*
 * Routes each launch either to the welcome guide or straight to the main page, based on the status
 * of the "isGuideActive" record stored through FileRecordDao. Status 0 opens WelcomeGuideActivity.
 * Any other status is rewritten as 1 and MainTouchPage opens. The splash activity finishes in both
 * branches, so going back does not return to it.
 */
package com.teltario.zenscreentouch.GuideView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;
import com.teltario.zenscreentouch.MainTouchPage;

public class SplashActivity extends Activity {
    private void openMainPage() {
        DataInfo dataInfo = new DataInfo("isGuideActive", 1,
                    " ");
        FileRecordDao.updateByName(this.getBaseContext(), "isGuideActive", dataInfo);
        startActivity(new Intent(SplashActivity.this, MainTouchPage.class));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds the flag with status 0. insert2 keeps an existing row, so a finished guide stays
        // finished on later launches.
        DataInfo seed = new DataInfo("isGuideActive", 0, " ");
        FileRecordDao.insert2(this.getBaseContext(), seed);
        // Reads the row back rather than trusting the seed, because a stored status of 1 must win
        // over the seed's 0.
        DataInfo dataInfo = FileRecordDao.findByName(this, "isGuideActive");
        if (dataInfo.getStatus() == 0) {
            startActivity(new Intent(SplashActivity.this,WelcomeGuideActivity.class));
            finish();
        } else{
            this.openMainPage();
        }
    }
}
