/*
 * Hosts a photo background eraser: it loads one image, keeps an editable copy in workBitmap that
 * EraseView shows and touches, and applies flood erases by color tolerance, magic dabs limited by
 * a precomputed label mask, and erase or repair brush paths whose actions arrive through
 * pushAction. Each edit becomes an Action on an undo stack capped at ten entries; undo replays the
 * whole stack over baseBitmap, which absorbs the oldest action whenever the cap is reached, while
 * redo applies one action on top of the current image. Four label masks are built off the UI
 * thread at start, and dab masks cut from them are cached by key. Saving reloads the image at a
 * larger size, uses workBitmap or the smoothing fragment's mask as an alpha mask over it, writes a
 * PNG, then shows a toast, shares it or opens a save screen depending on the option passed.
 */
package com.elvalia.background_eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.background.eraser.editor.remove.object.R;
import com.elvalia.adfree.AdFreeHelper;
import com.elvalia.imagesavelib.SaveImageActivity;
import com.elvalia.photoactivity.BitmapLoader;
import com.elvalia.photolib.SampleSizeCalculator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EraseActivity extends AppCompatActivity {

    /**
     * toolButtons order:
     * 0 Auto / Flood fill
     * 1 Magic
     * 2 Manual / Brush
     * 3 Repair / Restore
     * 4 Zoom / Pan
     */
    Button[] toolButtons = new Button[5];
    Context context = this;
    Activity activity = this;
    /**
     * Image source: imagePath is used when set, otherwise imageId with orientation goes through
     * EraseHelper; maxSize bounds the editing copy, while saving reloads at a size from
     * SampleSizeCalculator.
     */
    long imageId;
    String imagePath;
    int maxSize;

    Button redoButton;
    Button undoButton;
    /**
     * Current magic-brush group: a point touch in brushErase starts a new one and later path
     * touches add their dabs to it.
     */
    Action groupAction;
    int orientation;
    /**
     * Loaded image; nothing here draws into it, and undo, redo and base resets copy from it.
     */
    Bitmap originalBitmap;
    ViewGroup eraseLayout;

    /**
     * Image being edited and shown by eraseView; every tool, undo and redo writes into it, and
     * saving uses its alpha as the mask.
     */
    Bitmap workBitmap;
    EraseView eraseView;
    float strokeWidth = 6f;
    AlertDialog exitDialog;
    /**
     * Given DST_IN in onCreate, so a bitmap drawn with it keeps the destination only where that
     * bitmap has alpha.
     */
    Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Auto-tool tolerance, 0 to 50 when set from the slider; the default 25 shows as progress 50.
     */
    int tolerance = 25;
    /**
     * Image state beneath the oldest entry of undoStack; undo replays the stack on top of it, and
     * pushAction folds the oldest action into it when the stack is full.
     */
    Bitmap baseBitmap;

    int width;
    int height;
    FloodFill eraserEngine;
    ImageButton saveButton;
    /**
     * Shared ARGB buffer of width*height, reused by each floodErase call and handed to FloodFill
     * when it is built.
     */
    int[] pixels;
    int[] labels;
    String smoothTag = "SMOOTH_FRAGMENT";
    /**
     * Copy of workBitmap taken when the auto tool is picked; each slider release restores it
     * before filling again, so tolerance changes replace one another instead of stacking.
     */
    Bitmap snapshotBitmap;
    /**
     * Created on the first magic dab; after that its being non-null only marks that the dab paints
     * are set up.
     */
    Bitmap scratchBitmap;
    Bitmap maskBitmap;
    Bitmap patchBitmap;
    /**
     * Four label images built by MaskLoadTask with rising thresholds; brushErase returns early
     * while the chosen one is still null.
     */
    Bitmap[] labelMasks = new Bitmap[4];
    /**
     * Dab masks keyed by Action.getKey and searched linearly; the list is created inside
     * MaskLoadTask's background work.
     */
    ArrayList<Pair<String, Bitmap>> maskCache;
    Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    View offsetContainer;
    TextView valueText;
    int screenWidth;
    Paint eraserPaint = new Paint();
    /**
     * The newest action sits at the end of each list; undoStack holds at most undoLimit entries.
     */
    private ArrayList<Action> undoStack = new ArrayList<>();
    ArrayList<Action> redoStack = new ArrayList<>();
    /**
     * Reused by brushErase: dirtyRect is the dab square in image coordinates, srcRect the same
     * square placed at the origin of the patch.
     */
    Rect dirtyRect = new Rect();
    Rect srcRect = new Rect();
    ImageButton bgModeButton;
    int undoLimit = 10;
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    SeekBar offsetSeekBar;
    SeekBar controlSeekBar;
    /**
     * Set by setSizeTier, from 0 for large brushes up to 3 for very small ones.
     */
    int sizeTier = 0;
    float lastX;
    float lastY;
    ImageButton hideButton;
    /**
     * Counts dab masks built instead of taken from the cache.
     */
    int maskCounter = 0;
    /**
     * Cleared after the first oldest-only redrawActions call, the one such call that clears its
     * target and starts from originalBitmap.
     */
    boolean initialDraw = true;
    /**
     * Once maskCache holds more than this many entries, newly built dab masks are used for their
     * dab without being stored.
     */
    int maxMaskCache = 200;
    View footerView;
    View verticalContainer;
    /**
     * Drawable ids per tool, indexed in the same order as toolButtons.
     */
    int[] passiveIcons = new int[5];
    int[] activeIcons = new int[5];
    SmoothFragment smoothFragment;

    static {
        // Loads the JNI library behind createMask2 when the class is first loaded, before any dab
        // can call it.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_erase);

        final Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");
        imageId = extras.getLong("imageIdForThumb");
        orientation = extras.getInt("orientation");

        Log.e("EraseActivity", "selectedImagePath " + imagePath);

        // With no path the image is loaded by id and orientation through EraseHelper; both
        // branches cap the size at maxSize.
        if (imagePath == null) {
            int[] dimensions = new int[1];
            originalBitmap = EraseHelper.loadScaledBitmap(context, imageId, orientation, maxSize, dimensions);
        } else {
            originalBitmap = BitmapLoader.loadOrientedBitmap(imagePath, maxSize);

        }
        // A failed load ends the activity before any other bitmap or view is built, so the code
        // after this may treat originalBitmap as non-null.
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        // Marks the image as having alpha so the copies made from it keep transparency when pixels
        // are erased.
        originalBitmap.setHasAlpha(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // screenWidth is handed to EraseView and sets the bounds used by setSizeTier.
        screenWidth = size.x;


        eraseLayout = (ViewGroup) findViewById(R.id.erase_layout);

        // Builds the label masks and the mask cache in the background while the rest of setup
        // continues on the UI thread.
        new MaskLoadTask().execute();

        // Same size and config as the loaded image, then filled with it, so editing starts from an
        // exact copy.
        workBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        workBitmap.setHasAlpha(true);
        Canvas workCanvas = new Canvas(workBitmap);
        workCanvas.drawBitmap(originalBitmap, 0, 0, null);

        width = workBitmap.getWidth();
        height = workBitmap.getHeight();

        // baseBitmap starts equal to the loaded image and is the starting point for undo replays.
        baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas =new Canvas(baseBitmap);
        canvas.drawBitmap(originalBitmap,0,0,null);

        if (snapshotBitmap == null)
            snapshotBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (pixels == null)
            pixels=new int[workBitmap.getWidth()*workBitmap.getHeight()];
        // Built once with the shared pixel buffer and image size; floodErase sets the tolerance on
        // every call.
        eraserEngine=new FloodFill(pixels, labels, width, height);

        eraseView = new EraseView(this, originalBitmap, workBitmap, screenWidth);

        // Places the erase view between the header and the slider container.
        RelativeLayout.LayoutParams relParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, R.id.eraser_header);
        relParams.addRule(RelativeLayout.ABOVE, R.id.seekbar_vertical_container);


        eraseLayout.addView(eraseView, relParams);

        offsetSeekBar = (SeekBar) findViewById(R.id.seekbar_erase_offset);
        offsetSeekBar.setOnSeekBarChangeListener(seekBarListener);
        controlSeekBar = (SeekBar) findViewById(R.id.seekbar_control);
        controlSeekBar.setOnSeekBarChangeListener(seekBarListener);
        valueText = (TextView) findViewById(R.id.tv_control_value);


        // On a fresh start both history buttons begin disabled.
        if (savedInstanceState == null) {
            setUndoEnabled(false);
            setRedoEnabled(false);
        }

        verticalContainer = findViewById(R.id.seekbar_vertical_container);
        // Raised so the slider container draws above eraseView, which was added to the layout
        // after it.
        verticalContainer.bringToFront();

        footerView = findViewById(R.id.eraser_footer);
        hideButton = (ImageButton) findViewById(R.id.erase_hide);

        if (bgModeButton == null)
            bgModeButton = (ImageButton) findViewById(R.id.erase_bg_mode);

        toolButtons[0] = (Button) findViewById(R.id.erase_auto);
        toolButtons[1] = (Button) findViewById(R.id.erase_magic);
        toolButtons[2] = (Button) findViewById(R.id.erase_manual);
        toolButtons[3] = (Button) findViewById(R.id.erase_repair);
        toolButtons[4] = (Button) findViewById(R.id.erase_zoom);

        passiveIcons[0] = R.drawable.ic_auto_passive;
        passiveIcons[1] = R.drawable.ic_magic_passive;
        passiveIcons[2] = R.drawable.ic_manual_passive;
        passiveIcons[3] = R.drawable.ic_repair_passive;
        passiveIcons[4] = R.drawable.ic_zoom_passive;
        activeIcons[0] = R.drawable.ic_auto;
        activeIcons[1] = R.drawable.ic_magic;
        activeIcons[2] = R.drawable.ic_manual;
        activeIcons[3] = R.drawable.ic_repair;
        activeIcons[4] = R.drawable.ic_zoom;

        updateToolIcons(2);

        offsetSeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.base_yellow), PorterDuff.Mode.SRC_ATOP);
        offsetSeekBar.getThumb()
                .setColorFilter(getResources().getColor(R.color.base_yellow), PorterDuff.Mode.SRC_ATOP);
        controlSeekBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.base_yellow), PorterDuff.Mode.SRC_ATOP);
        controlSeekBar.getThumb()
                .setColorFilter(getResources().getColor(R.color.base_yellow), PorterDuff.Mode.SRC_ATOP);

        // Manual brush is the starting tool; setTool needs controlSeekBar and valueText, so it
        // runs after they are found.
        setTool(2);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        saveButton = (ImageButton) findViewById(R.id.erase_save);

        findViewById(R.id.bg_eraser_banner);
    }

    /**
     * Resets every button to its passive icon, then gives the selected one its active icon;
     * selectedTool must be 0 to 4.
     */
    void updateToolIcons(int selectedTool) {
        for (int i = 0; i < toolButtons.length; i++) {
            Button button = toolButtons[i];
            button.setCompoundDrawablesWithIntrinsicBounds(0, passiveIcons[i], 0, 0);
        }
        toolButtons[selectedTool].setCompoundDrawablesWithIntrinsicBounds(0, activeIcons[selectedTool], 0, 0);
    }

    /**
     * Native methods.
     */
    public native void createMask2(Bitmap patch, Bitmap mask, int r, int g, int b);

    /**
     * Linear scan returning the first entry whose key equals key, or null; maskCache must already
     * exist.
     */
    Bitmap findCachedMask(String key) {
        for (int i = 0; i < maskCache.size(); i++) {
            Pair<String, Bitmap> entry = maskCache.get(i);
            if (entry.first.compareTo(key) == 0)
                return entry.second;
        }
        return null;
    }

    /**
     * Shared onClick for the layout's buttons; each branch handles one view id, and the view is
     * redrawn after any click.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.erase_auto) {
            // This snapshot is the state each later auto-tool tolerance change restores before
            // filling.
            saveSnapshot(workBitmap);
            setTool(0);
            valueText.setText("" + tolerance);

        } else if (id == R.id.erase_magic) {
            setTool(1);

        } else if (id == R.id.erase_manual) {
            setTool(2);
        } else if (id == R.id.erase_repair) {
            setTool(3);
        } else if (id == R.id.erase_zoom) {
            setTool(4);
        } else if (id == R.id.erase_bg_mode) {
            // Toggles the view's backdrop and swaps the button image to match the new state.
            eraseView.setBackgroundDark(!eraseView.backgroundDark);
            int resource = R.drawable.bg_dark;
            if (eraseView.backgroundDark)
                resource = R.drawable.bg4;

            if (bgModeButton == null)
                bgModeButton = (ImageButton) findViewById(R.id.erase_bg_mode);

            bgModeButton.setImageResource(resource);
        } else if (id == R.id.erase_undo) {
            // fine is false here, so the whole top action moves to the redo stack.
            new UndoTask(activity).execute(false);
        } else if (id == R.id.erase_redo) {
            // Redo runs on the UI thread at once, then both buttons are enabled by the sizes of
            // their stacks.
            redoAction();
            setUndoEnabled(undoStack.size() != 0);
            setRedoEnabled(redoStack.size() != 0);
        } else if (id == R.id.erase_save) {
            // The first press opens the smoothing panel; a press while it is visible saves with
            // option 3, which opens SaveImageActivity.
            if (smoothFragment == null || !smoothFragment.isVisible()) {
                showSmoothFragment();
            } else {
                new SaveTask().execute(3);
            }
        } else if (id == R.id.erase_back) {
            onBackPressed();
        } else if (id == R.id.erase_info) {
            EraseHelper.openWebsite(this);
        } else if (id == R.id.erase_hide) {
            // Hides or shows the footer and slider container together, with the eye icon
            // following.
            if (footerView.getVisibility() == View.VISIBLE) {
                footerView.setVisibility(View.INVISIBLE);
                verticalContainer.setVisibility(View.INVISIBLE);
                hideButton.setImageResource(R.drawable.eye_off);

            } else {
                footerView.setVisibility(View.VISIBLE);
                verticalContainer.setVisibility(View.VISIBLE);
                hideButton.setImageResource(R.drawable.eye_on);
            }
        }
        eraseView.invalidate();
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
            int seekBarId = seekBar.getId();
            if (seekBarId == R.id.seekbar_control) {

                // During a drag the control slider resizes the brush of the current mode at once;
                // in auto mode nothing changes until release.
                if (eraseView.mode != 0) {
                    if (eraseView.mode == 2) {
                        eraseView.setRadiusManual(progress);
                        valueText.setText("" + ((int) eraseView.getRadiusManual()));
                    } else if (eraseView.mode == 3) {

                        eraseView.setRadiusRepair(progress);
                        valueText.setText("" + ((int) eraseView.getRadiusRepair()));
                    } else if (eraseView.mode == 1) {

                        eraseView.setRadiusMagic(progress);
                        valueText.setText("" + ((int) eraseView.getRadiusMagic()));
                    }
                }
            }
            else if (seekBarId == R.id.seekbar_erase_offset) {
                // The offset slider moves the cursor away from the finger in eraseView.
                eraseView.setCursorOffset(progress);
            }

            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            int seekBarId = seekBar.getId();
            if (seekBarId == R.id.seekbar_control) {

                // the auto tool applies its tolerance once the slider is released
                if (eraseView.mode == 0) {
                    // Progress 0 to 100 maps to tolerance 0 to 50 because getToleranceProgress doubles
                    // tolerance.
                    setToleranceFromProgress(seekBar.getProgress());
                    // Re-runs the fill at the touchMapper position with newAction false, so
                    // floodErase restores the snapshot first and records a point action that
                    // replaces a matching top entry.
                    int x = (int) eraseView.touchMapper.getX();
                    int y = (int) eraseView.touchMapper.getY();
                    floodErase(workBitmap, x, y, false, false, tolerance);
                    eraseView.invalidate();
                    valueText.setText("" + tolerance);
                }
            }
        }
    };

    void showSmoothFragment() {

        View smoothContainer = findViewById(R.id.smooth_container);
        smoothContainer.bringToFront();
        smoothContainer.setVisibility(View.VISIBLE);

        // Reuses a fragment already registered under smoothTag if there is one.
        smoothFragment = (SmoothFragment) getSupportFragmentManager()
                .findFragmentByTag(smoothTag);

        if (smoothFragment == null) {
            smoothFragment = new SmoothFragment();
        }

        FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();

        // An already added fragment is removed in its own transaction and added back in a second
        // one.
        if (smoothFragment.isAdded()) {
            fragmentTrans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTrans.remove(smoothFragment).commitAllowingStateLoss();
            fragmentTrans = getSupportFragmentManager().beginTransaction();
            Log.e("EraseActivity", "fragment is already added!");

        }

        fragmentTrans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        fragmentTrans.add(R.id.smooth_container, smoothFragment, smoothTag).commitAllowingStateLoss();

        if (offsetContainer == null)
            offsetContainer = findViewById(R.id.offset_container);
        // The offset slider is hidden while the panel is open, and the save button takes the save
        // icon.
        offsetContainer.setVisibility(View.INVISIBLE);

        saveButton.setImageResource(R.drawable.bge_save);
        if (!AdFreeHelper.isAdFree(this)) {

        }
    }

    void hideSmoothFragment() {
        FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
        fragmentTrans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTrans.remove(smoothFragment).commitAllowingStateLoss();

        // The container is hidden only after 400 ms, so it stays visible while the removal's exit
        // animation plays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final View smoothContainer = findViewById(R.id.smooth_container);

                smoothContainer.setVisibility(View.GONE);
            }
        }, 400);

        if (offsetContainer == null)
            offsetContainer = findViewById(R.id.offset_container);
        // Restores what showSmoothFragment hid and puts back the done icon.
        offsetContainer.setVisibility(View.VISIBLE);

        saveButton.setImageResource(R.drawable.bge_done);
    }


    /**
     * Switches the view's mode, then points the control slider at that mode's current value;
     * valueText shows the slider progress.
     */
    void setTool(int mode) {
        eraseView.mode = mode;
        updateToolIcons(eraseView.mode);
        controlSeekBar.setVisibility(View.VISIBLE);

        if (mode == 4) {
            // Zoom has no value to control, so the slider is hidden.
            controlSeekBar.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            // The magic radius is rescaled through mapRange with bounds 30–80 and 0–100; manual
            // and repair below use 1–50.
            controlSeekBar.setProgress(eraseView.mapRange(Math.round(eraseView.getRadiusMagic()), 30, 80, 0, 100));
            valueText.setText("" + controlSeekBar.getProgress());
        } else if (mode == 2) {
            controlSeekBar.setProgress(eraseView.mapRange(Math.round(eraseView.getRadiusManual()), 1, 50, 0, 100));
            valueText.setText("" + controlSeekBar.getProgress());
        } else if (mode == 3) {
            controlSeekBar.setProgress(eraseView.mapRange(Math.round(eraseView.getRadiusRepair()), 1, 50, 0, 100));
            valueText.setText("" + controlSeekBar.getProgress());
        } else if (mode == 0) {
            // Auto mode shows twice the tolerance, for example tolerance 25 puts the slider at 50.
            controlSeekBar.setProgress(getToleranceProgress());
            valueText.setText("" + controlSeekBar.getProgress());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open smoothing panel; otherwise it goes to the exit dialog.
        if (smoothFragment == null || !smoothFragment.isVisible()) {
            showExitDialog();
        }
        else {
            hideSmoothFragment();
        }
    }

    /**
     * Slider progress is twice the tolerance, for example a tolerance of 25 gives progress 50.
     * setToleranceFromProgress reverses this with integer division, so odd progress rounds down.
     */
    int getToleranceProgress() {
        return tolerance * 2;
    }

    void setToleranceFromProgress(int progress) {
        tolerance = progress / 2;
    }

    void redoAction() {
        // An empty redo stack only redraws.
        if (redoStack == null || redoStack.size() <= 0) {
            eraseView.invalidate();
            return;
        }

        Canvas canvas = new Canvas(workBitmap);
        // With nothing left to undo, workBitmap is reset to baseBitmap so the redone action lands
        // on the base state.
        if (undoStack.size() == 0) {
            workBitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }

        int idx = redoStack.size() - 1;
        if (redoStack.get(idx).type == Action.TYPE_LIST) {
            Action action = redoStack.remove(idx);
            // redoing is true, so the rest of redoStack is kept and the point-action merge in
            // pushAction is skipped.
            pushAction(action, true);

            // A group replays each dab with replaying true, so no new history is recorded.
            for (Action child : action.children) {
                brushErase(workBitmap, child.x, child.y, child.touchType, true, child.radius, child.selectedMaskIndex);
            }
        } else {
            Action action = redoStack.remove(idx);
            pushAction(action, true);

            // Path actions are drawn with a copy of the view's erase paint set to the recorded
            // width; type 3 uses the repair paint the same way.
            if (action.type == Action.TYPE_PATH) {
                strokePaint.set(eraseView.eraseBrushPaint);
                strokePaint.setStrokeWidth(action.pathWidth);
                canvas.drawPath(action.path, strokePaint);
            } else if (action.type == 3) {
                strokePaint.set(eraseView.repairBrushPaint);
                strokePaint.setStrokeWidth(action.pathWidth);
                canvas.drawPath(action.path, strokePaint);
            } else if (action.type == Action.TYPE_POINT) {
                // action.order carries the tolerance recorded for the point action.
                floodErase(workBitmap, action.x, action.y, false, true, action.order);
            }
        }
        eraseView.invalidate();
        updateUndoRedoLabels();
    }

    /**
     * Runs on UndoTask's background thread and only moves entries between stacks; the image is
     * rebuilt afterwards in onPostExecute.
     */
    void undoAction(boolean fine) {
        if (undoStack != null && undoStack.size() > 0) {

            int idx = undoStack.size() - 1;
            if (undoStack.get(idx).type == Action.TYPE_LIST) {
                // With fine set, a group whose touchType is a point is dropped without going to
                // redo, and any other group stays.
                if (fine) {
                    if (undoStack.get(idx).touchType == Action.TYPE_POINT)
                        undoStack.remove(idx);
                } else {
                    Action action = undoStack.remove(idx);
                    redoStack.add(action);
                }
            } else {
                Action action = undoStack.remove(idx);
                redoStack.add(action);
            }
            // Button state changes are posted to the UI thread because this runs in the
            // background.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRedoEnabled(true);
                }
            });
        }
    }

    /**
     * Replays the undo stack onto bitmap. With oldestOnly set, only the oldest action is
     * drawn; this bakes it into baseBitmap before it is dropped. originalBitmap is drawn only on
     * the first such call.
     */
    void redrawActions(Bitmap bitmap, boolean oldestOnly) {
        Canvas canvas = new Canvas(bitmap);

        if (oldestOnly) {
            if (initialDraw) {
                bitmap.eraseColor(Color.TRANSPARENT);
                canvas.drawBitmap(originalBitmap, 0, 0, null);

                initialDraw = false;
            }
        } else {
            // An empty stack puts the loaded original back; otherwise the target is cleared and
            // rebuilt from baseBitmap.
            if (undoStack.size() == 0) {
                canvas.drawBitmap(originalBitmap, 0, 0, null);

            } else {
                bitmap.eraseColor(Color.TRANSPARENT);
                canvas.drawBitmap(baseBitmap, 0, 0, null);

            }
        }

        // Actions replay oldest first, so the result matches the order they were made.
        for (Action action : undoStack) {
            if (action.type == Action.TYPE_PATH) {

                strokePaint.set(eraseView.eraseBrushPaint);
                strokePaint.setStrokeWidth(action.pathWidth);
                canvas.drawPath(action.path, strokePaint);

            } else if (action.type == 3) {
                strokePaint.set(eraseView.repairBrushPaint);
                strokePaint.setStrokeWidth(action.pathWidth);
                canvas.drawPath(action.path, strokePaint);

            } else if (action.type == Action.TYPE_POINT) {
                // replaying is true, so replay neither pushes a new action nor touches
                // the snapshot.
                floodErase(bitmap, action.x, action.y, false, true, action.order);
            } else if (action.type == Action.TYPE_LIST) {
                for (Action child : action.children) {
                    brushErase(bitmap, child.x, child.y, child.touchType, true, child.radius, child.selectedMaskIndex);
                }
            }
            // In oldest-only mode the loop stops after the first action.
            if (oldestOnly)
                break;

        }
    }

    // undo / redo stack top is where each new action is added!
    void pushAction(Action action, boolean redoing) {

        if (!redoing) {
            // A new point action replaces the top entry when isSameAs reports a match, so repeated
            // auto fills at one spot keep one entry.
            if (action.type == Action.TYPE_POINT && undoStack.size() > 0) {
                int idx = undoStack.size() - 1;
                if (action.isSameAs(undoStack.get(idx))) {
                    undoStack.remove(idx);
                }
            }
        }

        // At the cap the oldest action is drawn into baseBitmap before removal; for example with
        // 10 entries, pushing an eleventh bakes entry 0 and leaves 10.
        if (undoStack.size() == undoLimit) {
            redrawActions(baseBitmap, true);
            undoStack.remove(0);
        }
        undoStack.add(action);

        // Any push makes undo available.
        setUndoEnabled(true);
        if (!redoing) {
            redoStack.clear(); //adding a new action clears the redo stack; with a single undo step the base bitmap is reset

            setRedoEnabled(false);

            if (undoStack.size() == 1)
                new Canvas(baseBitmap).drawBitmap(originalBitmap, 0, 0, null);

        }
        updateUndoRedoLabels();
    }

    /**
     * Buttons show the stack sizes, for example 3 pending undos shows "3", and fall back to their
     * labels when empty.
     */
    void updateUndoRedoLabels() {
        if (undoButton == null)
            undoButton = (Button) findViewById(R.id.erase_undo);

        if (redoButton == null)
            redoButton = (Button) findViewById(R.id.erase_redo);

        if (undoStack.size() == 0)
            undoButton.setText(R.string.undo);
        else
            undoButton.setText("" + undoStack.size());

        if (redoStack.size() == 0)
            redoButton.setText(R.string.redo);
        else
            redoButton.setText("" + redoStack.size());

    }

    class UndoTask extends AsyncTask<Boolean, Void, String> {
        private ProgressDialog progressDialog;

        UndoTask(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        /**
         * args[0] is the fine flag passed to undoAction.
         */
        protected String doInBackground(Boolean... args) {

            undoAction(args[0]);
            return null;
        }

        protected void onPostExecute(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (undoStack != null) {
                // Rebuilds workBitmap from baseBitmap plus the remaining actions, then refreshes
                // both buttons.
                redrawActions(workBitmap, false);
                eraseView.invalidate();
                updateUndoRedoLabels();
                setUndoEnabled(undoStack.size() != 0);
                setRedoEnabled(redoStack.size() != 0);
            } else {
                eraseView.invalidate();
                updateUndoRedoLabels();
            }
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            // With nothing to undo no dialog is shown.
            if (undoStack == null || undoStack.size() <= 0) {
                eraseView.invalidate();
                updateUndoRedoLabels();
            } else {

                if (progressDialog != null) {
                    progressDialog.setMessage("Progress start");
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Views are looked up on first use; the icon follows the enabled state.
     */
    void setRedoEnabled(boolean enabled) {
        if (redoButton == null)
            redoButton = (Button) findViewById(R.id.erase_redo);

        redoButton.setEnabled(enabled);

        int resource = R.drawable.redo;
        if (!enabled)
            resource = R.drawable.redo_disabled;
        redoButton.setCompoundDrawablesWithIntrinsicBounds(0, resource, 0, 0);
    }

    void setUndoEnabled(boolean enabled) {
        if (undoButton == null)
            undoButton = (Button) findViewById(R.id.erase_undo);

        undoButton.setEnabled(enabled);

        int resource = R.drawable.undo;
        if (!enabled)
            resource = R.drawable.undo_disabled;

        undoButton.setCompoundDrawablesWithIntrinsicBounds(0, resource, 0, 0);


    }

    /**
     * Magic-brush dab: erases a circle of radius around (x, y) where the chosen label mask matches
     * the label color under the touch point. replaying is true during replay, so no history is
     * recorded then.
     */
    void brushErase(Bitmap inBitmap, int x, int y, int touchType, boolean replaying, float radius, int selectedMaskIdx) {

        // Does nothing until MaskLoadTask has filled the chosen label mask.
        if (selectedMaskIdx < 0 || labelMasks[selectedMaskIdx] == null)
            return;

        // The dab square is 2r wide, for example radius 20.4 gives r 20 and a 40 by 40 mask.
        int r = Math.round(radius);

        final Action brushAction = new Action(x, y, 0, touchType, radius, selectedMaskIdx);
        if (!replaying) {
            // A point touch starts a new group; path touches add to it, and the first path touch
            // pushes the group.
            if (touchType == Action.TYPE_POINT)
                groupAction = new Action();

            if (groupAction == null)
                groupAction = new Action();

            groupAction.children.add(brushAction);

            // The first path touch after a point pushes the group once; later dabs only add
            // children to the same object.
            if (touchType == Action.TYPE_PATH && !undoStack.contains(groupAction))
                pushAction(groupAction, false);
        }


        // History is already recorded at this point; only the drawing is skipped outside the
        // image.
        if (!isInBounds(x, y))
            return;


        // Paint modes are set up once, on the first dab.
        if (scratchBitmap == null) {
            scratchBitmap = Bitmap.createBitmap(labelMasks[selectedMaskIdx].getWidth(), labelMasks[selectedMaskIdx].getHeight(), labelMasks[selectedMaskIdx].getConfig());
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            eraserPaint.setFilterBitmap(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            overlayPaint.setStyle(Paint.Style.FILL);
        }

        dirtyRect.set(x - r, y - r, x + r, y + r);
        srcRect.set(0, 0, 2 * r, 2 * r);
        Canvas canvas;

        lastX = x;
        lastY = y;


        final Bitmap cachedMask;

        // A cached mask for the same key skips the native step.
        cachedMask = findCachedMask(brushAction.getKey());
        if (cachedMask != null) {
            this.maskBitmap = cachedMask;
        } else {
            this.maskBitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ALPHA_8);

            patchBitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(patchBitmap);
            // Copies the label-mask square around the touch into the patch; parts outside the
            // image stay transparent.
            canvas.drawBitmap(labelMasks[selectedMaskIdx], dirtyRect, srcRect, bitmapPaint);

            // The label color under the touch selects which region the native code keeps in the
            // mask.
            int color = labelMasks[selectedMaskIdx].getPixel(x, y);

            // The patch is only needed to build the mask, so it is recycled right after.
            createMask2(patchBitmap, this.maskBitmap, Color.red(color), Color.green(color), Color.blue(color));
            patchBitmap.recycle();

            maskCounter++;
            if (maskCache.size() <= maxMaskCache) {

                maskCache.add(new Pair<>(brushAction.getKey(), this.maskBitmap));
            }
        }

        // Drawing is clipped to the dab square and then to the circle of the exact radius.
        canvas = new Canvas(inBitmap);
        canvas.clipRect(dirtyRect);

        Path path = new Path();
        path.addCircle(lastX, lastY, radius, Path.Direction.CW);
        canvas.clipPath(path);

        // DST_OUT removes inBitmap's alpha where the mask is opaque.
        canvas.drawBitmap(this.maskBitmap, lastX - r, lastY - r, eraserPaint);

        eraseView.invalidate();
    }

    /**
     * True only for a pixel inside the editing image.
     */
    boolean isInBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Clears the snapshot first so transparent source pixels stay transparent.
     */
    void saveSnapshot(Bitmap source) {
        snapshotBitmap.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(snapshotBitmap);
        c.drawBitmap(source, 0, 0, bitmapPaint);
    }

    void restoreSnapshot(Bitmap target) {
        target.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(target);
        c.drawBitmap(snapshotBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Auto tool: flood-erases the area around (x, y) with the given tolerance. With replaying
     * false, the action is recorded and the snapshot is saved or restored first. On replay it is
     * applied directly.
     */
    public void floodErase(Bitmap inBitmap, int x, int y, boolean newAction, boolean replaying, int tolerance) {

        // Only live fills are recorded; newAction saves the current image as the new snapshot,
        // otherwise the snapshot is restored so the fill starts over.
        if (!replaying) {
            pushAction(new Action(x, y, tolerance), false);
            if (newAction)
                saveSnapshot(inBitmap);
            else
                restoreSnapshot(inBitmap);
        }

        eraserEngine.setTolerance(tolerance);

        final Point fillPoint = new Point(x, y);
        // Reads the whole image into the shared buffer; the fill runs in place with the buffer as
        // both input and output.
        inBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {

            // The seed color is the pixel under the touch and the replacement is transparent;
            // getPixel outside the image throws inside the try, so the unchanged buffer is written
            // back.
            eraserEngine.fill(pixels, pixels, fillPoint, inBitmap.getPixel(x, y), Color.TRANSPARENT, width, height);
        } catch (Exception e) {
        }
        inBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Integer division of screenWidth; for example at 1080 the bounds are 12, 21 and 108. Smaller
     * brushDiameter gives a higher tier.
     */
    void setSizeTier(float brushDiameter) {
        if (brushDiameter < screenWidth / 88)
            sizeTier = 3;
        else if (brushDiameter < screenWidth / 50)
            sizeTier = 2;
        else if (brushDiameter < screenWidth / 10)
            sizeTier = 1;
        else
            sizeTier = 0;
    }

    private class MaskLoadTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            String result = "Executed";

            // Thresholds step evenly from 240 to thresh; for example a 1040 by 520 image gives
            // thresh 1040, diff 800, and 240, 506, 773, 1040 for the four masks.
            int thresh = originalBitmap.getWidth() * originalBitmap.getHeight() / 520;
            maskCache = new ArrayList<>();
            labelMasks[0] = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());

            // Each mask is a new bitmap of the image size, filled by Mask.processLabels from the
            // loaded image.
            Mask.processLabels(originalBitmap, labelMasks[0], 240);

            int diff = thresh - 240;
            int area = diff / 3 + 240;
            labelMasks[1] = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Mask.processLabels(originalBitmap, labelMasks[1], area);

            area = diff * 2 / 3 + 240;
            labelMasks[2] = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Mask.processLabels(originalBitmap, labelMasks[2], area);


            labelMasks[3] = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Mask.processLabels(originalBitmap, labelMasks[3], thresh);

            return result;
        }

        protected void onProgressUpdate(Void... args) {
        }

        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {

            Log.e("EraseActivity", "masks loaded");
        }
    }

    private String saveImageToFile() {
        int displaySize = 1500;

        // The computed size replaces maxSize for the reload, so the export can be larger than the
        // editing copy.
        int size = SampleSizeCalculator.computeSampleSize(context, displaySize, true, "chocolate");

        Bitmap org;
        if (imagePath == null) {
            int[] dimensions = new int[1];
            org = EraseHelper.loadScaledBitmap(context, imageId, orientation,size, dimensions);
        } else
            org = BitmapLoader.loadOrientedBitmap(imagePath,size);

        if (org == null)
            return null;

        // Starts from the reloaded image; the mask below sets which of its pixels remain.
        Bitmap exportBitmap = Bitmap.createBitmap(org.getWidth(), org.getHeight(), org.getConfig());

        Rect r2 = new Rect(0, 0, org.getWidth(), org.getHeight());
        Rect r1 = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        Log.e("EraseActivity", "r1 "+r1.toString());
        Log.e("EraseActivity", "r2 "+r2.toString());

        Canvas canvas = new Canvas(exportBitmap);
        canvas.drawBitmap(org, 0, 0, bitmapPaint);
        // The mask is stretched from workBitmap size to export size, for example a 1000 by 750
        // edit over a 1500 by 1125 export scales each pixel by 1.5.
        if (smoothFragment == null || !smoothFragment.isVisible())
            canvas.drawBitmap(workBitmap, r1, r2, maskPaint);
        else
            canvas.drawBitmap(smoothFragment.smoothView.maskBitmap, r1, r2, maskPaint);

        // The file is named by the current time in milliseconds under the app's directory on
        // external storage.
        String name = String.valueOf(System.currentTimeMillis());
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + name + ".png";

        final File file = new File(path);
        final File directory = file.getParentFile();
        directory.mkdirs(); /* this function does nothing if the directories already exist */

        // PNG is lossless, so the quality value 90 has no effect.
        try (FileOutputStream fOut = new FileOutputStream(path)) {
            // A false return from compress is turned into an IOException and handled with the
            // other write failures.
            if (!exportBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut))
                throw new IOException("PNG not written");
            fOut.flush();
            exportBitmap.recycle();
            org.recycle();
        } catch (IOException e) {
            // Nothing usable was written, so there is no path to hand on.
            return null;
        }
        return path;
    }

    class SaveTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        /**
         * Selects what happens after saving: 0 shows a toast, 4 does that and finishes, 1 shares
         * the file, 3 opens SaveImageActivity.
         */
        int option = 0;
        String exportSavePath = null;

        protected Object doInBackground(Object... args) {

            if (args != null) {
                option = (Integer) args[0];
            }

            // Runs the full reload and export off the UI thread.
            exportSavePath = saveImageToFile();


            return null;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }

        protected void onPostExecute(Object result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            // A failed save ends here with the dialog closed and no message.
            if (exportSavePath == null)
                return;

            if (option == 0 || option == 4) {
                super.onPostExecute(result);

                Toast toast = Toast.makeText(context,
                        String.format(getString(R.string.save_image_lib_image_saved_message),
                                        getString(R.string.directory)),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

                // Registers the new file with the media scanner.
                new FileScanner(getApplicationContext(), new File(exportSavePath), null);

                if (option == 4)
                    finish();


            } else if (option == 1) {
                super.onPostExecute(result);
                try {
                    // Sends the PNG through ACTION_SEND; a failure to start the activity shows the
                    // no-app toast.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/png");


                    if (exportSavePath != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(exportSavePath)));
                        startActivity(shareIntent);
                    }

                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_no_email_app), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            } else if (option == 3) {

                // Hands the saved path and share settings to SaveImageActivity; show_inter_ad is
                // set only when the app is not ad-free and the resource flag is on.
                Intent intent = new Intent(context, SaveImageActivity.class);

                if (exportSavePath != null) {
                    intent.putExtra("imagePath", exportSavePath);
                    intent.putExtra("urlFacebookLike", getString(R.string.facebook_like_url));
                    intent.putExtra("proVersionUrl", "");
                    intent.putExtra("folder", getString(R.string.directory));
                    intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                    intent.putExtra("should_show_ads", !AdFreeHelper.isAdFree(context));
                    intent.putExtra("show_inter_ad", !AdFreeHelper.isAdFree(context) && getResources().getBoolean(R.bool.showInterstitialAds));
                    startActivityForResult(intent, 1348);
                }
            }
            new FileScanner(getApplicationContext(), new File(exportSavePath), null);

        }
    }

    //Scan On Media Files
    final class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner;
        private String filePath;
        private String mimeType;

        /**
         * The path argument is ignored; mimeType stays null, so the scanner infers the MIME type.
         */
        FileScanner(Context context, File file, String path) {
            filePath = file.getAbsolutePath();
            // connect is asynchronous; the scan starts in onMediaScannerConnected and the
            // connection is closed when the scan completes.
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();

        }
    }

    private void showExitDialog() {
        // When the show_bg_exit_menu flag is true no dialog is shown and back does nothing further
        // here.
        if (getResources().getBoolean(R.bool.show_bg_exit_menu))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.save_image_lib_save_image_message))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new SaveTask().execute(4);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(getString(R.string.save_image_lib_save_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });
        exitDialog = builder.create();
        exitDialog.show();
    }
}
