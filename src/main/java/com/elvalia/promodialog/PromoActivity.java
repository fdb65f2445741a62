/*
 * Shows a promotion in a dialog-sized window, built from a FullScreenModel passed in the launching
 * Intent together with a set of already-clicked promo ids and a show count. onCreate sizes the
 * window, reads the extras, finishes at once if no model came, and binds the views.
 * applyModelToViews then copies text, colours, sizes, visibility, padding and margins from the
 * model onto those views and starts Picasso loads for the icon and promo image. A click on the
 * button, image or icon opens the model's action URL, records the ad id in default
 * SharedPreferences and closes; back only closes when the model is cancellable.
 */
package com.elvalia.promodialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.imagesavelib.AppInfo;
import com.elvalia.imagesavelib.LibResources;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class PromoActivity extends AppCompatActivity {

    /**
     * The activity itself, used for Picasso requests, pixel conversions in the model and
     * preferences.
     */
    Context context = this;
    TextView headerTextView, subHeaderTextView, messageTextView;
    ImageView promoImageView, iconImageView;
    Button actionButton;
    ViewGroup promoLayout, contentContainer, subContainer;

    FullScreenModel fullScreenModel;
    String promoImagePath;
    String iconPath;
    FullScreenText fullScreenText;
    boolean actionClicked = false;
    String actionUrl;
    /**
     * Ad ids already clicked, taken from the "clicked_set" extra; may be null until the first
     * click creates it.
     */
    private HashSet<String> clickedPromos;
    /**
     * Read from the "show_count" extra, defaulting to 1 when absent.
     */
    private int showCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LibResources.Layouts.promo_layout);

        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // On KitKat and later the full display size including system bars is used; earlier
        // versions fall back to the app's usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Dialog width is based on the shorter side of the screen
        int width;
        // Taking the shorter side keeps the width the same in both orientations: 1080x1920 and
        // 1920x1080 both give 1080.
        if (size.y > size.x)
            width = size.x;
        else
            width = size.y;

        // The dialog takes 90% of that side, e.g. 1080 gives 972 px, and its height wraps the
        // content.
        getWindow().setLayout((int) (width * 0.9f), LinearLayout.LayoutParams.WRAP_CONTENT);

        Bundle bundle = getIntent().getExtras();
        fullScreenModel = bundle.getParcelable("fs_model");
        clickedPromos = (HashSet<String>) bundle.getSerializable("clicked_set");
        showCount = bundle.getInt("show_count", 1);

        // Without a model nothing can be shown, so the activity closes before any view lookup and
        // applyModelToViews never sees a null model.
        if (fullScreenModel == null) {
            finish();
            return;
        }

        headerTextView = (TextView) findViewById(LibResources.Ids.fs_promo_header);
        subHeaderTextView = (TextView) findViewById(LibResources.Ids.fs_sub_header);
        messageTextView = (TextView) findViewById(LibResources.Ids.fs_message);
        promoImageView = (ImageView) findViewById(LibResources.Ids.fs_promo_imageview);
        iconImageView = (ImageView) findViewById(LibResources.Ids.fs_promo_icon);
        actionButton = (Button) findViewById(LibResources.Ids.fs_button_action);
        promoLayout = (ViewGroup) findViewById(LibResources.Ids.fs_promo_layout);
        contentContainer = (ViewGroup) findViewById(LibResources.Ids.fs_promo_content_container);
        subContainer = (ViewGroup) findViewById(LibResources.Ids.fs_promo_sub_container);

        applyModelToViews();

    }

    /**
     * Needs the view fields bound in onCreate first. Each padding or margin getter returns an
     * array in left, top, right, bottom order, and null means the layout's own values are kept.
     */
    public void applyModelToViews() {
        promoLayout.setBackgroundColor(fullScreenModel.layoutBgColor);

        int[] padding = fullScreenModel.getLayoutPaddingPx(context);
        if (padding != null) {
            promoLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        // Text is picked by the device's language code, such as "en" for an English locale.
        fullScreenText = fullScreenModel.getFullScreenText(Locale.getDefault().getLanguage());
        headerTextView.setText(fullScreenText.getHeader());
        subHeaderTextView.setText(fullScreenText.getSubHeader());
        messageTextView.setText(fullScreenText.getMessage());
        actionButton.setText(fullScreenText.getButtonText());

        headerTextView.setTextColor(fullScreenModel.headerColor);

        // Only positive sizes are applied, so zero or a negative value keeps the size from the
        // layout.
        float headerSize = fullScreenModel.getHeaderSizePx(context);
        if (headerSize > 0) {
            headerTextView.setTextSize(headerSize);
        }
        headerTextView.setVisibility(fullScreenModel.headerVisibility);

        subHeaderTextView.setTextColor(fullScreenModel.subHeaderColor);

        float subHeaderSize = fullScreenModel.getSubHeaderSizePx(context);
        if (subHeaderSize > 0) {
            subHeaderTextView.setTextSize(subHeaderSize);
        }
        subHeaderTextView.setVisibility(fullScreenModel.subHeaderVisibility);

        messageTextView.setTextColor(fullScreenModel.messageColor);

        float messageSize = fullScreenModel.getMessageSizePx(context);
        if (messageSize > 0) {
            messageTextView.setTextSize(messageSize);
        }
        messageTextView.setVisibility(fullScreenModel.messageVisibility);

        // Whatever sits at the local path is shown first; the downloaded promo image replaces it
        // when the target below receives it.
        Bitmap bitmap = BitmapFactory.decodeFile(promoImagePath);
        promoImageView.setImageBitmap(bitmap);

        padding = fullScreenModel.getImagePaddingPx(context);
        if (padding != null) {
            promoImageView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        Bitmap bitmapIcon = BitmapFactory.decodeFile(iconPath);
        iconImageView.setImageBitmap(bitmapIcon);
        iconImageView.setVisibility(fullScreenModel.iconVisibility);

        padding = fullScreenModel.getIconPaddingPx(context);
        if (padding != null) {
            iconImageView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        int[] margin = fullScreenModel.getIconMarginPx(context);
        if (margin != null)
            ((ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams()).setMargins(margin[0], margin[1], margin[2], margin[3]);

        // A positive iconSize is used as both width and height in pixels, giving a square icon;
        // zero keeps the layout's size.
        if (fullScreenModel.iconSize > 0) {
            iconImageView.getLayoutParams().width = fullScreenModel.iconSize;
            iconImageView.getLayoutParams().height = fullScreenModel.iconSize;
        }

        actionButton.setBackgroundColor(fullScreenModel.buttonColor);
        actionButton.setVisibility(fullScreenModel.buttonVisibility);

        margin = fullScreenModel.getButtonMarginPx(context);
        if (margin != null)
            ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).setMargins(margin[0], margin[1], margin[2], margin[3]);


        margin = fullScreenModel.getContainerMarginPx(context);
        if (margin != null)
            ((ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams()).setMargins(margin[0], margin[1], margin[2], margin[3]);

        margin = fullScreenModel.getSubContainerMarginPx(context);
        if (margin != null)
            ((ViewGroup.MarginLayoutParams) subContainer.getLayoutParams()).setMargins(margin[0], margin[1], margin[2], margin[3]);


        actionUrl = fullScreenModel.actionUrl;

        // fit() scales the icon to the ImageView's measured bounds, and the context tag groups
        // this request with others made by this activity.
        Picasso.with(context).load(fullScreenModel.iconUrl).fit().tag(context).into(iconImageView);

        // The loaded bitmap replaces the promo image, and requestLayout lets the wrap-content
        // window resize to the new image height.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.e("PromoActivity", "promo image downloaded!");

                promoImageView.setImageBitmap(bitmap);
                promoLayout.requestLayout();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(context).load(fullScreenText.getImageUrl()).into(target);
        // Keeps a strong reference to the target so it is not garbage collected
        promoImageView.setTag(target);
    }

    @Override
    public void onBackPressed() {
        // When the model is not cancellable, back is ignored and only the close button or an
        // action click can end the dialog.
        if (fullScreenModel.cancellable) {
            super.onBackPressed();
        }
    }

    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == LibResources.Ids.fs_button_action || id == LibResources.Ids.fs_promo_imageview || id == LibResources.Ids.fs_promo_icon) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The link is the action URL with the app identifier, an underscore and the ad id
            // appended, e.g. base "base", identifier "pkg" and ad id "7" give "basepkg_7".
            intent.setData(Uri.parse(actionUrl+AppInfo.getAppIdentifier(context)+"_"+fullScreenModel.adId));
            startActivity(intent);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Null when the launcher sent no "clicked_set" extra.
            if(clickedPromos == null){
                clickedPromos = new HashSet<>();
            }
            Log.e("PromoActivity", "clicked set"+ clickedPromos.toString());
            // Adding to a HashSet ignores duplicates, so clicking the same ad again leaves a
            // single entry.
            clickedPromos.add(fullScreenModel.adId);
            Log.e("PromoActivity", "clicked set"+ clickedPromos.toString());
            editor.putStringSet("fs_clicked_promos", clickedPromos);
            // apply() commits to memory at once and writes to disk in the background without
            // blocking the click.
            editor.apply();
            actionClicked = true;
            // The dialog closes after handing off to the viewer so it is not left behind it.
            finish();
        } else if (id == LibResources.Ids.fs_promo_close_button) {
            finish();
        }
    }

    public static File getDownloadedPromoFile(Context context){
        // Delegates to FileHelper with the name "fsPromo" and the folder "/promo_button/".
        return FileHelper.getFile("fsPromo", context, "/promo_button/");
    }


    @Override
    protected void onDestroy() {
        // Runs the activity's own cleanup before the framework tears the activity down.
        releaseResources();
        super.onDestroy();
    }

    void releaseResources(){
    }

}
