/*
 * Shows a full-screen splash image, loaded from a file name saved in preferences or else from a
 * bundled drawable, and fades it from half to full opacity over two seconds. When the fade ends,
 * the animation listener opens MainActivity with a fade transition and closes the splash.
 */
package com.minelor.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.minelor.image.FileImageLoader;
import com.minelor.util.ImageUtils;
import com.minelor.util.PrefUtil;

public class ScreenActivity extends Activity {
    /**
     * Kept so the anonymous listener can build its Intent from this activity.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen);
        ImageView splashImageView = findViewById(R.id.img_screen);
        // A stored splash file name overrides the bundled splash drawable
        String filename = PrefUtil.getString("screen_file_name", this);
        // A null or empty saved name both fall back to the bundled drawable.
        if (filename != null && !filename.equals("")) {
            FileImageLoader fileImageLoader = new FileImageLoader(this);
            splashImageView.setBackgroundDrawable(ImageUtils.toDrawable(fileImageLoader.loadBitmap(filename)));
        } else {
            splashImageView.setBackgroundResource(R.drawable.screen);
        }
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(2000L);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(mContext, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });
        // setAnimation only schedules the animation; it starts when the view is next drawn, and
        // its end triggers the navigation.
        splashImageView.setAnimation(aa);
    }
}
