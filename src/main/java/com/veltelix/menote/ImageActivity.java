/*
 * Shows one image full screen from a Uri passed in the starting intent, and closes on a tap on the
 * photo or on the background. Picasso loads the image, and only after a successful load is a
 * PhotoViewAttacher set up for zooming and photo taps. A launch count kept in default shared
 * preferences decides whether a hint toast appears, and it grows on every onCreate.
 */
package com.veltelix.menote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends Activity {

    /**
     * Callers must put a Uri parcelable under this key; onCreate reads the extras without checking
     * them first.
     */
    public static final String EXTRAS_IMAGE_URI = "image_path";

    public static final String SHARED_STARTS_COUNT = "ia_launch_count";

    /**
     * The hint shows while the stored count is below this value, so counts 0, 1 and 2 show it and
     * the first three opens see it.
     */
    public static final int MAX_COUNT_FOR_TOAST_SHOW = 3;

    private int mOpenCount;
    private PhotoViewAttacher mAttacher;

    private ImageView mImageView;
    private View mBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The count survives restarts; since it is incremented and committed in onCreate, a
        // recreated activity, as after rotation, also counts as an open.
        mOpenCount = preferences.getInt(SHARED_STARTS_COUNT, 0);

        if (mOpenCount < MAX_COUNT_FOR_TOAST_SHOW) {
            Toast.makeText(this, R.string.image_tap_hint, Toast.LENGTH_SHORT).show();
        }
        mOpenCount++;
        preferences.edit().putInt(SHARED_STARTS_COUNT, mOpenCount).commit();

        setContentView(R.layout.activity_test);
        Uri imageUri = getIntent().getExtras().getParcelable(EXTRAS_IMAGE_URI);
        mBg = findViewById(R.id.bg);
        mImageView = (ImageView) findViewById(R.id.imageView);

        Picasso.with(this).load(imageUri).into(mImageView);

        Picasso.with(this).load(imageUri)
                .into(mImageView, new Callback(){
                    @Override
                    public void onSuccess() {
                        // The attacher is built only once the image is in the view, so until a
                        // successful load, closing by tap depends on the background click
                        // listener.
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                            @Override
                            public void onPhotoTap(View view, float x, float y) {
                                // Plays the click sound by hand before closing on a photo tap.
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                                finish();
                            }

                        });
                    }

                    @Override
                    public void onError() {

                    }
                });

        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
}
