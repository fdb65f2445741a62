/*
 * Lets the user smooth the edges of the cutout that the host EraseActivity is editing. It builds a
 * mutable mask from the alpha of the host's workBitmap and hands both bitmaps to a SmoothView,
 * which shows the image clipped by that mask. Each of six buttons resets the mask from the source
 * and runs Mask.processSmooth on it in an AsyncTask, with a progress dialog shown until it
 * finishes. A seventh button switches the preview between a plain and a darkened checkerboard.
 */
package com.elvalia.background_eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.background.eraser.editor.remove.object.R;

public class SmoothFragment extends Fragment {
    Context context;
    SmoothView smoothView;
    /**
     * onPreExecute creates the dialog on the UI thread and onPostExecute dismisses it and redraws;
     * only the smoothing itself runs in the background.
     */
    private class SmoothTask extends AsyncTask<Integer,Void,String> {
        @Override
        protected String doInBackground(Integer... params) {
            return smoothInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }

        protected String smoothInBackground(Integer... params) {
            int smoothness = params[0];
            // Smooths the mask in place, using it as both input and output, while SmoothView may
            // still draw that same bitmap.
            Mask.processSmooth(maskCopy, maskCopy, smoothness);
            return "Executed";
        }

        protected void dismissProgress(String result) {
            progressDialog.dismiss();
            smoothView.invalidate();
        }

        protected void reportProgress(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Smoothing");
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }
    /**
     * Replaced on each run, so only the latest task's dialog is reachable from onDestroy.
     */
    private ProgressDialog progressDialog;
    Bitmap sourceBitmap;
    Bitmap maskCopy;
    Button[] smoothSizeButtons = new Button[6];
    ImageButton modeBtn;
    /**
     * Multiplies the button index into a strength; see smoothByValue.
     */
    float smoothFactor = 1.5f;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_smooth, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Requires the host to be EraseActivity; a different host fails this cast.
        EraseActivity eraseActivity= ((EraseActivity)getActivity());
        sourceBitmap = eraseActivity.workBitmap;
        // extractAlpha gives an alpha-only bitmap; copying to mutable ARGB_8888 lets
        // startSmoothing draw into it with a Canvas.
        maskCopy = sourceBitmap.extractAlpha().copy(Bitmap.Config.ARGB_8888,true);
        maskCopy.setHasAlpha(true);
        RelativeLayout layout = (RelativeLayout)getView().findViewById(R.id.layout_smooth);
        smoothView = new SmoothView(context,sourceBitmap,maskCopy);
        // Added in code, so it is pushed above smooth_footer through its layout params, and the
        // footer is brought to the front at the end.
        layout.addView(smoothView,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams)smoothView.getLayoutParams()).addRule(RelativeLayout.ABOVE,R.id.smooth_footer);
        
        if (modeBtn == null)
            modeBtn = (ImageButton) getView().findViewById(R.id.erase_bg_mode_smooth);
        modeBtn.setOnClickListener(clickListener);
        smoothSizeButtons[0] = (Button) getView().findViewById(R.id.smooth_0);
        smoothSizeButtons[1] = (Button) getView().findViewById(R.id.smooth_1);
        smoothSizeButtons[2] = (Button) getView().findViewById(R.id.smooth_2);
        smoothSizeButtons[3] = (Button) getView().findViewById(R.id.smooth_3);
        smoothSizeButtons[4] = (Button) getView().findViewById(R.id.smooth_4);
        smoothSizeButtons[5] = (Button) getView().findViewById(R.id.smooth_5);
        for (Button b : smoothSizeButtons) {
            b.setOnClickListener(clickListener);
        }
        
        getView().findViewById(R.id.smooth_footer).bringToFront();


    }
    /**
     * Turns every button white and the chosen one base_yellow; sizeId must be 0 to 5.
     */
    void highlightSize(int sizeId) {
        for (int i= 0; i < smoothSizeButtons.length; ++i) {
            smoothSizeButtons[i].setTextColor(Color.WHITE);
        }
        smoothSizeButtons[sizeId].setTextColor(context.getResources().getColor(R.color.base_yellow));
    }
    void smoothByValue(int sizeIndex) {
        // The result is truncated to an integer: indexes 0 to 5 give 0, 1, 3, 4, 6 and 7.
        int strength = (int)((smoothFactor)*sizeIndex);
        startSmoothing(strength);
        // Runs before the task finishes, so it shows the mask reset from the source; the task
        // redraws again when done.
        smoothView.invalidate();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };
    void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.smooth_0) {
            int smoothId = 0;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.smooth_1) {
            int smoothId = 1;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.smooth_2) {
            int smoothId = 2;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.smooth_3) {
            int smoothId = 3;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.smooth_4) {
            int smoothId = 4;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.smooth_5) {
            int smoothId = 5;
            highlightSize(smoothId);
            smoothByValue(smoothId);
        }
        else
        if (id == R.id.erase_bg_mode_smooth) {
            // Flips the current state. The icon then shows bg4 while dark and bg_dark otherwise.
            boolean bgIsDark = !smoothView.darkBackground;
            smoothView.setBackgroundDark(bgIsDark);
            int imgResId = R.drawable.bg_dark;
            if (smoothView.darkBackground)
                imgResId = R.drawable.bg4;

            if (modeBtn == null)
                modeBtn = (ImageButton) getView().findViewById(R.id.erase_bg_mode_smooth);
            modeBtn.setImageResource(imgResId);
        }
    }
    void startSmoothing(int strength) {
        // Clearing and redrawing the source resets the mask before each run, so strengths never
        // stack across taps and each one starts from the original edges.
        maskCopy.eraseColor(Color.TRANSPARENT);
        new Canvas(maskCopy).drawBitmap(sourceBitmap,0,0,null);
        new SmoothTask().execute(strength);
    }

    @Override
    public void onDestroy() {
        // A smoothing still running would dismiss its dialog after the window is gone.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

}
