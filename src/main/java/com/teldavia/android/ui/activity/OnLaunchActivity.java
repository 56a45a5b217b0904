/*
 * Shows a welcome message in which a smiley image replaces the first ':' of the text. The screen
 * stays up until the user taps the answer button, which stores the launched flag in shared
 * preferences and closes the screen with a slide-down animation. Back presses are ignored, so that
 * button is the only way out.
 */
package com.teldavia.android.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.CenteredImageSpan;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

/**
 * Welcome screen shown on first launch
 */
public class OnLaunchActivity extends Activity implements View.OnClickListener {

    private static final String TAG = OnLaunchActivity.class.getSimpleName();

    /**
     * The smiley size in dp; Utils.dpToPx converts it to pixels for both width and height.
     */
    private final int SMILE_SIZE = 27;

    private TextView mTvFirstInstallWelcomeMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_why_not_five);

        Log.i(TAG, "onCreate");

        mTvFirstInstallWelcomeMsg = (TextView) findViewById(R.id.tv_first_install_welcome_msg);

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.first_install_welcome_text));
        spannableStringBuilder.append(" ").append(" ");
        final Bitmap smileyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_smile);
        // The text must contain a ':'. Otherwise indexOf returns -1 and setSpan rejects the range.
        final int startSpan = spannableStringBuilder.toString().indexOf(":");
        // Passing false skips filtering when the bitmap is scaled.
        final Bitmap scaledSmile = Bitmap.createScaledBitmap(smileyBitmap, Utils.dpToPx(SMILE_SIZE), Utils.dpToPx(SMILE_SIZE), false);
        final CenteredImageSpan centeredImageSpan = new CenteredImageSpan(this, scaledSmile);
        // The span covers only the ':' character, so the image is drawn in place of it.
        spannableStringBuilder.setSpan(centeredImageSpan, startSpan, startSpan + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvFirstInstallWelcomeMsg.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);


        findViewById(R.id.btn_answer).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Records a page view within the session that onStop ends.
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Leaving this empty ignores back presses, so the screen can only be left through the answer
     * button.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_answer:
                // Stores the string "true", not a boolean, under PREF_LAUNCHED.
                SharedPreference.putData(this, SharedPreference.PREF_LAUNCHED, "true");
                finish();
                // Runs after finish: 0 gives no enter animation, and bottom_down animates this
                // screen out.
                overridePendingTransition(0, R.anim.bottom_down);

                break;
        }
    }
}
