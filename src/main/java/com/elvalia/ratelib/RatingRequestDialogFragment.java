/*
 * Shows a three-panel rating dialog: a nudge panel asking whether the user enjoys the app, which
 * leads either to a rate panel or to a feedback panel. onCreateView inflates the layout, keeps the
 * panels and six buttons in fields, and sends every button through one shared listener that
 * branches on the view id. Either nudge answer records the request as answered through RateUtils
 * before swapping panels; the rate and feedback buttons open the store or a feedback email, or
 * just close. onResume sizes the window as a share of the display each time the dialog resumes.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RatingRequestDialogFragment extends DialogFragment {

    /**
     * Filled by onCreateView and null before it runs.
     */
    View rateLayout;
    View feedbackLayout;
    View nudgeLayout;
    Button nudgeAcceptButton;
    Button nudgeDeclineButton;
    Button rateAcceptButton;
    Button rateDeclineButton;
    Button feedbackAcceptButton;
    Button feedbackDeclineButton;
    Activity activity;
    TextView nudgeText;

    /**
     * Reads activity and the panel fields, so it works only after onCreateView has set them; a
     * view id with no matching branch is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == RateResources.Ids.irr_nudge_accept_btn) {
                rateLayout.setVisibility(View.VISIBLE);
                nudgeLayout.setVisibility(View.GONE);
                // Recorded for both nudge answers, so declining counts as answered just as
                // accepting does.
                RateUtils.markRatingRequestAnswered(activity);
            } else if (id == RateResources.Ids.irr_nudge_decline_btn) {
                feedbackLayout.setVisibility(View.VISIBLE);
                nudgeLayout.setVisibility(View.GONE);
                RateUtils.markRatingRequestAnswered(activity);
            } else if (id == RateResources.Ids.irr_rate_accept_btn) {
                // Kept as the value used for the store link if the package lookup below throws.
                String packageName = "";
                PackageManager pm = activity.getPackageManager();
                try {
                    PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                    packageName = pInfo.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // When RateUtils reports the alternative store, a link in that store's own scheme
                // is started directly; every other case goes through RateUtils.openStorePage.
                if (RateUtils.isAmazonStore(activity)) {
                    Uri uri = Uri.parse("amzn://apps/android?p=" + packageName);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(marketIntent);
                } else {
                    RateUtils.openStorePage(activity, packageName);
                }
                // The dialog closes after the store is opened, whichever branch ran.
                dismiss();
            } else if (id == RateResources.Ids.irr_rate_decline_btn) {
                dismiss();
            } else if (id == RateResources.Ids.irr_feedback_accept_btn) {
                // Builds the email with the app name taken from the activity, then closes the
                // dialog.
                new FeedbackEmail(new String[]{"feedback@app.example"}, FeedbackEmail.getAppName(activity)).send(activity);
                dismiss();
            } else if (id == RateResources.Ids.irr_feedback_decline_btn) {
                dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(RateResources.Layouts.integrated_rating_request, container);
        // Kept for the click listener, which needs the activity after this method returns.
        activity = getActivity();
        rateLayout = rootView.findViewById(RateResources.Ids.irr_rate_layout);
        feedbackLayout = rootView.findViewById(RateResources.Ids.irr_feedback_layout);
        nudgeLayout = rootView.findViewById(RateResources.Ids.irr_nudge_layout);

        nudgeAcceptButton = (Button) rootView.findViewById(RateResources.Ids.irr_nudge_accept_btn);
        nudgeDeclineButton = (Button) rootView.findViewById(RateResources.Ids.irr_nudge_decline_btn);
        nudgeAcceptButton.setOnClickListener(clickListener);
        nudgeDeclineButton.setOnClickListener(clickListener);

        rateAcceptButton = (Button) rootView.findViewById(RateResources.Ids.irr_rate_accept_btn);
        rateDeclineButton = (Button) rootView.findViewById(RateResources.Ids.irr_rate_decline_btn);
        rateAcceptButton.setOnClickListener(clickListener);
        rateDeclineButton.setOnClickListener(clickListener);

        feedbackAcceptButton = (Button) rootView.findViewById(RateResources.Ids.irr_feedback_accept_btn);
        feedbackDeclineButton = (Button) rootView.findViewById(RateResources.Ids.irr_feedback_decline_btn);
        feedbackAcceptButton.setOnClickListener(clickListener);
        feedbackDeclineButton.setOnClickListener(clickListener);

        nudgeText = (TextView) rootView.findViewById(RateResources.Ids.irr_nudge_text);
        String appName = FeedbackEmail.getAppName(activity);
        // Example: a template of "Enjoying %s?" with appName "Notes" gives "Enjoying Notes?".
        nudgeText.setText(String.format(getString(RateResources.Strings.rate_request_enjoy), appName));
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run here, before the dialog's content is set, because requestFeature throws once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the size is taken again from the current display each time.
        Window window = getDialog().getWindow();

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        int width;
        int height;
        // Display.getSize only exists from API 13, so older devices use the older width and height
        // getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        // Example: a 1080 by 1920 display gives 1036.8 and 633.6, which the int casts below
        // truncate to a 1036 by 633 window.
        double dialogWidth = width * 0.96;
        float dialogHeight = height * 0.33f;

        window.setLayout((int) dialogWidth, (int) dialogHeight);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    /**
     * Commits with commitAllowingStateLoss, so showing after the host has saved its state does not
     * throw; if beginning or committing the transaction throws IllegalStateException, show returns
     * without showing the dialog.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }
}
