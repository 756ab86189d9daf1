/*
 * Shows a message in a TextView as an ad hoc toast. The view fades in over 300 ms, stays for
 * hideIn ms, then fades out over 5000 ms and is set to GONE. For example, with hideIn of 2000 the
 * text is fully visible from 300 ms to 2300 ms and is gone at 7300 ms.
 */
package za.co.talderex.priviro;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CustomToast {
    private void hide_ad_hoc_toast(final TextView toast_textview){

        AlphaAnimation fade = new AlphaAnimation(1f,0f);
        fade.setDuration(5000);
        // Fill-after keeps the alpha at zero after the fade ends, until the listener sets the view
        // to GONE.
        fade.setFillAfter(true);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the view's layout space, not just its pixels.
                toast_textview.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toast_textview.startAnimation(fade);
    }
    /**
     * hideIn is counted from the end of the fade-in, not from this call.
     */
    private void showToast(final TextView custom_toast, String message, final int hideIn){
        custom_toast.setText(message);
        AlphaAnimation fadein = new AlphaAnimation(0f,1f);
        fadein.setDuration(300);
        // Fill-after keeps the view fully opaque during the wait, since nothing else changes its
        // alpha.
        fadein.setFillAfter(true);
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // keep the toast visible for hideIn ms, then fade it out
                new CountDownTimer(hideIn, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        hide_ad_hoc_toast(custom_toast);
                    }
                }.start();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Needed because an earlier hide leaves the view GONE, and animating a GONE view would
        // show nothing.
        custom_toast.setVisibility(View.VISIBLE);
        custom_toast.startAnimation(fadein);
    }
}
