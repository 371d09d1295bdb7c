/*
 * A dialog that plays an animated user guide, with a skip button that closes it. onCreate sets the
 * animation as the image background, show starts it 50 ms later through the handler, and dismiss
 * stops it. guideAnimation is assigned in onCreate, which must run before dismiss.
 */
package com.velvalia.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.smartwares.smartwaresview.gcm.R;

public class UserGuideDialog extends Dialog {

    ImageView guideImage;
    /**
     * Created with the dialog, so it posts to the looper of the thread that constructed it.
     */
    Handler handler = new Handler();
    AnimationDrawable guideAnimation;

    public UserGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        guideAnimation.stop();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_page);

        guideImage = (ImageView)findViewById(R.id.imgUserGuide);

        final View btnSkip = findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        guideImage.setBackgroundResource(R.drawable.animation_user_guide_page);
        guideAnimation = (AnimationDrawable) guideImage.getBackground();

    }

    @Override
    public void show() {
        super.show();

        Runnable startAnimation = new Runnable() {
            @Override
            public void run() {
                guideAnimation.start();
            }
        };

        // The start runs on the handler after the delay, not inside show itself.
        handler.postDelayed(startAnimation, 50);

    }
}
