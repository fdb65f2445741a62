package com.elvalia.playversionmessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvalia.resources.R;

import java.util.Locale;

public class PlayStoreVersionDialog extends DialogFragment {

    /**
     * These four fields are filled from the arguments in onCreateView and read later by
     * clickListener, so they hold nothing useful before the view exists.
     */
    String title;
    String message ;
    Activity activity;
    int  errorType;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.dialog_play_store_version,container);

        TextView titleTextView  = (TextView) view.findViewById(R.id.md_styled_dialog_title);
        TextView messageTextView = (TextView) view.findViewById(R.id.md_styled_dialog_description);

        // The caller must set an arguments Bundle before showing; without one, getArguments()
        // returns null and this line throws.
        title =  getArguments().getString("title");
        message = getArguments().getString("msg");
        // Bundle.getInt returns 0 for a missing key, and 0 is UPDATE_FATAL, so omitting "err"
        // makes the button finish the activity.
        errorType =  (int) getArguments().getInt("err");
        activity = getActivity();

        titleTextView.setText(title);
        messageTextView.setText(message);

        view.findViewById(R.id.md_positive_button).setOnClickListener(clickListener);




        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature only works before content is set, and onCreateDialog runs before the view
        // from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MaterialStyledDialogs_DialogAnimationNormal;

        return dialog;
    }




    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.md_positive_button){
                PlayStoreVersionDialog.this.getDialog().dismiss();

                try {

                    if(activity != null) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName().toLowerCase(Locale.ENGLISH)));
                        startActivity(intent);
                    }

                } catch(final Exception e) {
                }

                // A fatal update closes the activity even when the store could not be opened, so
                // the outdated version cannot keep running.
                if (errorType == VersionModel.UPDATE_FATAL) {

                    if(activity !=  null) {
                        activity.finish();
                    }
                }
            }

        }
    };

    @Override
    public void show(FragmentManager fragmentManager, String tag) {

        try {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            // Committing with state loss lets show be called after the activity saved its state
            // without throwing, but the dialog may then be missing after recreation.
            ft.commitAllowingStateLoss();

        }catch (IllegalStateException illegalStateException){
        }


    }
}
