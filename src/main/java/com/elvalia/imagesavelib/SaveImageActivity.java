package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.ads.AdUtility;
import com.elvalia.ads.AdmobNativeAdHelper;
import com.elvalia.facebook.FacebookLike;

import java.io.File;

/**
 * Shown after an image is saved: the image, where it went, and buttons to share it, visit the
 * social pages or go home. Ads show only when the caller asks for them.
 */
public class SaveImageActivity extends Activity implements View.OnClickListener {

    String imagePath;
    String twitterMessage;
    boolean showInterAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_image_activity);

        Intent intent = getIntent();
        // Required: the image view, the share uri and the file all use it.
        imagePath = intent.getStringExtra("imagePath");
        twitterMessage = intent.getStringExtra("twitter_message");
        // Also decides whether showInterstitial does anything later on.
        showInterAd = intent.getBooleanExtra("show_inter_ad", false);

        ((ImageView) findViewById(R.id.save_image_view)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        ((TextView) findViewById(R.id.save_image_message)).setText(
                String.format(getString(R.string.save_image_lib_image_saved_message), intent.getStringExtra("folder")));

        findViewById(R.id.save_image_share).setOnClickListener(this);
        findViewById(R.id.save_image_facebook).setOnClickListener(this);
        findViewById(R.id.save_image_twitter).setOnClickListener(this);
        findViewById(R.id.save_image_home).setOnClickListener(this);

        // The helper loads at once and fills the container when the ad arrives.
        if (intent.getBooleanExtra("should_show_ads", false)) {
            // Created only for its effect; the helper object is not kept.
            new AdmobNativeAdHelper(this, AdUtility.admobNativeSaveIds, R.id.save_image_ad_container,
                    R.layout.admob_native_ad_app_install_front, false, Color.WHITE);
        }
        // Loaded here, shown when the user leaves this screen.
        if (showInterAd) {
            AdUtility.loadInterstitial(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_image_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            // Sent along as the share text; it is null when the caller did not send
            // twitter_message.
            share.putExtra(Intent.EXTRA_TEXT, twitterMessage);
            startActivity(Intent.createChooser(share, getString(R.string.save_image_share)));
        } else if (id == R.id.save_image_facebook || id == R.id.save_image_twitter) {
            Intent social = new Intent(this, FacebookLike.class);
            // Both buttons open the same screen, told apart only by isTwitter.
            social.putExtra("isTwitter", id == R.id.save_image_twitter);
            startActivity(social);
        } else if (id == R.id.save_image_home) {
            // The launcher activity is brought back to the top, closing the screens above it.
            Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Requested before leaving, while this activity is still in front.
            showInterstitial();
            startActivity(home);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        // The ad is requested first, and then the default back handling closes this screen.
        super.onBackPressed();
    }

    void showInterstitial() {
        if (showInterAd) {
            AdUtility.showInterstitial(this, 1, "save_image");
        }
    }
}
