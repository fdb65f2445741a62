/*
 * Robolectric tests that drive EraseActivity through its real views with synthetic touch events.
 * Each test starts the activity on a 200x200 three-band image written to the cache dir, then
 * checks pixel alpha in the work bitmap. Touches are given in bitmap coordinates and mapped to the
 * screen through the view's matrix plus the cursor offset, so a stroke lands on the bitmap points
 * named. AsyncTasks run on the calling thread but post their results to the main looper, so most
 * actions are followed by idling it.
 */
package com.elvalia.background_eraser;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.background.eraser.editor.remove.object.R;
import com.elvalia.imagesavelib.SaveImageActivity;
import com.elvalia.photolib.SampleSizeCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {
    // 200x200 image: red left of x 100, orange (green channel 80 off red) to x 140, blue after.
    static final int RED = 0xffff0000, ORANGE = 0xffff5000, BLUE = 0xff0000ff;
    /**
     * Pointer index 1 shifted into the action bits, so ACTION_POINTER_DOWN | P1 means the second
     * finger.
     */
    static final int P1 = 1 << ACTION_POINTER_INDEX_SHIFT;
    ActivityController<EraseActivity> controller;
    EraseActivity act;
    EraseView view;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run in place; their results still arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context ctx = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(ORANGE);
        // Orange covers x 100 to 139 and blue x 140 to 199, since drawRect's right edge is
        // exclusive.
        c.drawRect(100, 0, 140, 200, p);
        p.setColor(BLUE);
        c.drawRect(140, 0, 200, 200, p);
        File file = new File(ctx.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the extras SelectImageActivity.startErase gives after crop
        Intent intent = new Intent(ctx, EraseActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("isSession", false)
                .putExtra("MAX_SIZE", SampleSizeCalculator.computeMaxSize(ctx, 1, 599, true, SampleSizeCalculator.sharedTag));
        // setup() creates, starts and resumes the activity; the idle after it lets the image load
        // posted to the main looper finish before eraseView is read.
        controller = Robolectric.buildActivity(EraseActivity.class, intent).setup();
        act = controller.get();
        idle();
        view = act.eraseView;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    /**
     * 0 means erased, 255 untouched.
     */
    int alpha(int x, int y) {
        return Color.alpha(act.workBitmap.getPixel(x, y));
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    // screen point of a bitmap point, with the cursor's offset above the finger
    float[] at(float x, float y) {
        float[] p = {x, y};
        // Maps through viewMatrix, then moves down by handleOffsetDown so the cursor drawn above
        // the finger falls on the bitmap point; e.g. bitmap (50, 50) at scale 2 with no shift and
        // an offset of 100 gives screen (100, 200).
        view.viewMatrix.mapPoints(p);
        p[1] += view.handleOffsetDown;
        return p;
    }

    void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer ids run from 0 in that order.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int k = 0; k < n; k++) {
            props[k] = new PointerProperties();
            props[k].id = k;
            props[k].toolType = TOOL_TYPE_FINGER;
            coords[k] = new PointerCoords();
            coords[k].x = xy[2 * k];
            coords[k].y = xy[2 * k + 1];
            coords[k].pressure = 1;
        }
        // One event carries every pointer; it comes from a pool, so it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    void stroke(float x0, float y0, float x1, float y1) {
        // Down at the start, moves at quarter steps, up at the end: for x 20 to 80 the moves go to
        // 35, 50, 65 and 80.
        touch(ACTION_DOWN, at(x0, y0));
        for (int s = 1; s <= 4; s++)
            touch(ACTION_MOVE, at(x0 + (x1 - x0) * s / 4, y0 + (y1 - y0) * s / 4));
        touch(ACTION_UP, at(x1, y1));
    }

    // a second finger goes down beside the first and up again
    void secondFinger(float x, float y) {
        // Raw screen points, not mapped: the second finger is 100 px right of the first, and both
        // events list both pointers.
        touch(ACTION_POINTER_DOWN | P1, x, y, x + 100, y);
        touch(ACTION_POINTER_UP | P1, x, y, x + 100, y);
    }

    void tap(float x, float y) {
        touch(ACTION_DOWN, at(x, y));
        touch(ACTION_UP, at(x, y));
    }

    RectF imageOnScreen() {
        RectF r = new RectF(0, 0, 200, 200);
        view.viewMatrix.mapRect(r);
        return r;
    }

    Bitmap newestSaved() {
        // Picks the newest PNG in the save folder; on equal times the later one listed wins.
        // Throws if the folder is missing or holds no PNG.
        File dir = new File(Environment.getExternalStorageDirectory() + act.getString(R.string.directory));
        File newest = null;
        for (File f : dir.listFiles())
            if (f.getName().endsWith(".png") && (newest == null || f.lastModified() >= newest.lastModified()))
                newest = f;
        return BitmapFactory.decodeFile(newest.getPath());
    }

    @Test
    public void manualErasesAndRepairRestores() {
        // The view must be laid out, or the matrix maps points into nothing.
        assertTrue(view.getWidth() > 0);
        stroke(20, 50, 80, 50);
        assertEquals(0, alpha(50, 50));
        // y 100 is far from the stroke at y 50, so it keeps full alpha.
        assertEquals(255, alpha(50, 100));
        click(R.id.erase_repair);
        stroke(20, 50, 80, 50);
        // Repair over the same path brings the red back, and each stroke counts one undo step.
        assertEquals(RED, act.workBitmap.getPixel(50, 50));
        assertEquals("2", text(R.id.erase_undo));
    }

    @Test
    public void secondFingerEndsStrokesAsOneUndoStepAndKeepsTheTool() {
        // manual: the stroke drawn before the second finger is one undo step
        touch(ACTION_DOWN, at(20, 50));
        touch(ACTION_MOVE, at(50, 50));
        touch(ACTION_MOVE, at(80, 50));
        float[] p = at(80, 50);
        // The second finger goes down and up at the last point before the first lifts.
        secondFinger(p[0], p[1]);
        touch(ACTION_UP, p);
        assertEquals(0, alpha(50, 50));
        assertEquals("1", text(R.id.erase_undo));
        click(R.id.erase_undo);
        assertEquals(255, alpha(50, 50));

        // holding the move handle through a pinch leaves the manual tool on
        float hx = view.touchX, hy = view.touchY - view.handleOffsetUp;
        touch(ACTION_DOWN, hx, hy);
        assertTrue(view.dragging);
        secondFinger(hx, hy);
        touch(ACTION_UP, hx, hy);
        // After the pinch the manual tool is still on, so a new stroke erases.
        stroke(20, 150, 80, 150);
        assertEquals(0, alpha(50, 150));

        // magic: a late second finger ends the stroke, and putting it down again adds nothing
        click(R.id.erase_magic);
        touch(ACTION_DOWN, at(50, 100));
        // Backdates the press by 1000 ms so the second finger counts as late.
        view.downTime -= 1000;
        p = at(50, 100);
        secondFinger(p[0], p[1]);
        secondFinger(p[0], p[1]);
        touch(ACTION_UP, p);
        assertEquals(0, alpha(50, 100));
        // The stroke at y 150 and the magic dab give 2; the repeated second finger added none.
        assertEquals("2", text(R.id.erase_undo));
        click(R.id.erase_undo);
        assertEquals(255, alpha(50, 100));
    }

    @Test
    public void autoErasesTouchedRegionAndSliderReleaseReappliesTolerance() {
        click(R.id.erase_auto);
        // The tap at (50, 100) starts the fill in red.
        tap(50, 100);
        // tolerance 25: orange is too far from red
        assertEquals(0, alpha(10, 10));
        assertEquals(255, alpha(120, 100));
        SeekBar bar = act.controlSeekBar;
        // A touch past the bar's right end drags it to its end, where the test expects tolerance
        // 50; the release is what reapplies the fill.
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, bar.getWidth() + 10, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
        }
        // tolerance 50 reaches orange from the same start, never blue; it replaces the first fill
        assertEquals(50, act.tolerance);
        assertEquals(0, alpha(120, 100));
        assertEquals(255, alpha(170, 100));
        // The refill takes the first fill's place, so the count stays at 1.
        assertEquals("1", text(R.id.erase_undo));
    }

    @Test
    public void magicErasesInCircleWhereLabelMatches() {
        click(R.id.erase_magic);
        // magicRadius is in screen pixels; dividing by the view's scale gives it in bitmap pixels.
        float r = view.magicRadius / view.currentScale;
        // x 95 is red, 5 from orange: half a radius to the left is erased, x 103 is in the circle
        // but orange, and red just past the radius stays.
        tap(95, 100);
        assertEquals(0, alpha((int) (95 - r / 2), 100));
        assertEquals(255, alpha(103, 100)); // in the circle, other label
        assertEquals(255, alpha((int) (95 - r - 3), 100)); // same label, outside
        // a dab with another radius at one point builds its own mask
        act.controlSeekBar.setProgress(0);
        tap(40, 150);
        act.controlSeekBar.setProgress(100);
        tap(40, 150);
        // The radius now belongs to the second dab, at the bar's top end; both sides are checked
        // at 0.7 of it.
        r = view.magicRadius / view.currentScale;
        assertEquals(0, alpha((int) (40 + r * 0.7f), 150));
        assertEquals(0, alpha((int) (40 - r * 0.7f), 150));
    }

    @Test
    public void pinchZoomsAndTwoFingerDragPansWithinBounds() {
        click(R.id.erase_zoom);
        // Starts from the fitted minimum scale, with the fingers centred on the view.
        float s0 = view.minScale, cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(ACTION_DOWN, cx - 90, cy);
        touch(ACTION_POINTER_DOWN | P1, cx - 90, cy, cx + 90, cy);
        // the span grows 180 to 220 (past the slop, the scale begins), then doubles
        for (int d = 110; d <= 220; d += 55)
            touch(ACTION_MOVE, cx - d, cy, cx + d, cy);
        touch(ACTION_POINTER_UP | P1, cx - 220, cy, cx + 220, cy);
        touch(ACTION_UP, cx - 220, cy);
        RectF r0 = imageOnScreen();
        // The expected width is twice the fitted width, 2 * s0 * 200, within 20 px.
        assertEquals(2 * s0 * 200, r0.width(), 20);

        touch(ACTION_DOWN, cx, cy);
        touch(ACTION_POINTER_DOWN | P1, cx, cy, cx + 60, cy);
        // Both fingers move by (10, 8), and the image follows within half a pixel.
        touch(ACTION_MOVE, cx + 10, cy + 8, cx + 70, cy + 8);
        RectF r1 = imageOnScreen();
        assertEquals(r0.left + 10, r1.left, 0.5f);
        assertEquals(r0.top + 8, r1.top, 0.5f);
        // a far drag stops with the image's corner at the view's corner
        touch(ACTION_MOVE, cx + 1000, cy + 1000, cx + 1060, cy + 1000);
        RectF r2 = imageOnScreen();
        // Left and top stop at 0 however far the fingers go.
        assertEquals(0, r2.left, 0.5f);
        assertEquals(0, r2.top, 0.5f);
    }

    @Test
    public void undoAndRedoReplayPastTheLimit() {
        // Twelve strokes at y 8, 24 and so on up to 184; the counter stops at 10, so the history
        // holds ten steps.
        for (int i = 0; i < 12; i++)
            stroke(20, 8 + 16 * i, 80, 8 + 16 * i);
        assertEquals("10", text(R.id.erase_undo));
        click(R.id.erase_undo);
        // Undo removes only the last stroke, at y 184; y 168 stays erased.
        assertEquals(255, alpha(50, 184));
        assertEquals(0, alpha(50, 168));
        click(R.id.erase_redo);
        assertEquals(0, alpha(50, 184));
        // After the redo ten steps can be undone again, so ten undos empty the history.
        for (int i = 0; i < 10; i++)
            click(R.id.erase_undo);
        // an empty history shows the original
        for (int i = 0; i < 12; i++)
            assertEquals(255, alpha(50, 8 + 16 * i));
        assertFalse(act.findViewById(R.id.erase_undo).isEnabled());
        // redo starts from the base, where the two strokes beyond the limit were baked in
        click(R.id.erase_redo);
        // One redo gives the base with y 8 and 24 plus the first kept step at y 40, so y 56 is
        // still intact.
        assertEquals(0, alpha(50, 8));
        assertEquals(255, alpha(50, 56));
        // Nine more redos replay up to y 184 and leave nothing to redo.
        for (int i = 0; i < 9; i++)
            click(R.id.erase_redo);
        for (int i = 0; i < 12; i++)
            assertEquals(0, alpha(50, 8 + 16 * i));
        assertFalse(act.findViewById(R.id.erase_redo).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void backgroundAndHideButtonsToggle() {
        // on a 360dp phone the header's last buttons still have width inside the window
        for (int id : new int[]{R.id.erase_redo, R.id.erase_save}) {
            View button = act.findViewById(id);
            // Each button must have a width and end inside the window's width.
            assertTrue(button.getWidth() > 0 && button.getRight() <= act.getWindow().getDecorView().getWidth());
        }
        // Each button toggles, so a second press restores the first state.
        click(R.id.erase_bg_mode);
        assertTrue(view.backgroundDark);
        click(R.id.erase_bg_mode);
        assertFalse(view.backgroundDark);
        click(R.id.erase_hide);
        // Hide makes the footer INVISIBLE, keeping its space.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.eraser_footer).getVisibility());
        click(R.id.erase_hide);
        assertEquals(View.VISIBLE, act.findViewById(R.id.eraser_footer).getVisibility());
    }

    @Test
    public void smoothingChangesMaskAndSaveOption3OpensSaveScreenWithIt() {
        stroke(20, 100, 180, 100);
        click(R.id.erase_save);
        // The first save press opens the smoothing fragment instead of saving.
        SmoothFragment f = act.smoothFragment;
        assertTrue(f.isVisible());
        // Option 0 leaves the mask copy equal to the work bitmap's alpha at every pixel.
        f.getView().findViewById(R.id.smooth_0).performClick();
        idle();
        int w = 200, n = w * w;
        int[] work = new int[n], mask = new int[n];
        act.workBitmap.getPixels(work, 0, w, 0, 0, w, w);
        f.maskCopy.getPixels(mask, 0, w, 0, 0, w, w);
        for (int i = 0; i < n; i++)
            assertEquals(Color.alpha(work[i]), Color.alpha(mask[i]));
        f.getView().findViewById(R.id.smooth_3).performClick();
        // Cleared after the click and before the idle, so only the redraw that follows the
        // smoothing result sets it.
        shadowOf(f.smoothView).clearWasInvalidated();
        idle();
        assertTrue(shadowOf(f.smoothView).wasInvalidated()); // redrawn once the smoothing is done
        f.maskCopy.getPixels(mask, 0, w, 0, 0, w, w);
        // k ends at the pixel whose alpha changed most; option 3 must move some pixel by more than
        // 40.
        int k = 0;
        for (int i = 0; i < n; i++)
            if (Math.abs(Color.alpha(mask[i]) - Color.alpha(work[i])) > Math.abs(Color.alpha(mask[k]) - Color.alpha(work[k])))
                k = i;
        assertTrue(Math.abs(Color.alpha(mask[k]) - Color.alpha(work[k])) > 40);

        // With option 3 chosen, the second save press opens the save screen.
        click(R.id.erase_save);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("should_show_ads", false));
        // the saved file takes its alpha from the smoothed mask
        Bitmap out = BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
        // Checked at pixel k, at x = k % 200 and y = k / 200, within 2.
        assertEquals(Color.alpha(mask[k]), Color.alpha(out.getPixel(k % w, k / w)), 2);
    }

    @Test
    public void leavingWhileSmoothingClosesItsDialog() {
        click(R.id.erase_save);
        act.smoothFragment.getView().findViewById(R.id.smooth_3).performClick(); // its result is still to come
        // The smoothing shows a ProgressDialog, the latest dialog the shadow recorded.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying while the result is pending must dismiss the dialog.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Lets the pending result arrive after the destroy.
        idle();
    }

    @Test
    public void saveOption0WritesPngWithErasedPixelsTransparent() throws Exception {
        stroke(20, 50, 80, 50);
        // a file where the folder should be: the save fails and no save screen opens
        File blocker = new File(Environment.getExternalStorageDirectory() + act.getString(R.string.directory));
        blocker.getParentFile().mkdirs();
        // An empty file at the folder's path.
        new FileOutputStream(blocker).close();
        // The argument picks the save option; option 3 would open the save screen on success.
        act.new SaveTask().execute(3);
        idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        // Removed so the next save can create the folder.
        blocker.delete();

        act.new SaveTask().execute(0);
        idle();
        Bitmap out = newestSaved();
        // The erased pixel is transparent, and an untouched blue pixel keeps its exact colour.
        assertEquals(0, Color.alpha(out.getPixel(50, 50)));
        assertEquals(BLUE, out.getPixel(170, 150));
        // Option 0 saves without finishing the activity.
        assertFalse(act.isFinishing());
    }

    @Test
    public void backShowsExitDialogWhoseYesSavesAndCloses() {
        stroke(20, 50, 80, 50);
        click(R.id.erase_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Yes saves and finishes; the newest PNG then has the stroke's pixel transparent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(0, Color.alpha(newestSaved().getPixel(50, 50)));
    }
}
