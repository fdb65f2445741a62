package com.elvalia.background_eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.background.eraser.editor.remove.object.R;

public class EraseView extends View {

    /**
     * BITMAPS
     */
    // Original background bitmap which user requested to clear background.
    Bitmap sourceBitmap;

    // Edit results will be saved to this bitmap.
    // In Real time, when user edit the photo, results are saved on this bitmap.
    // When user accept changes, we return this bitmap.
    public Bitmap eraseBitmap;

    // copy of the erase bitmap taken when a magic stroke starts,
    // restored when a second finger touches down quickly.
    Bitmap backupBitmap;

    // background bitmap to draw background pattern
    Bitmap backgroundBitmap;

    // eraser image
    Bitmap eraseHandleBitmap;

    // move image
    Bitmap moveHandleBitmap;

    Canvas bitmapCanvas;

    // draws into the backup bitmap
    Canvas backupCanvas;

    // source bounds of the handle images
    Rect handleSrcRect;

    /**
     * PAINTS
     */
    // background paint
    Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // stroke paint for magic tool.
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // fill paint for the cursor dot and handle circles.
    Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // this paint is used from manual erase tool.
    Paint eraseBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // darkens the background if needed.
    Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // repair paint
    Paint repairBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // mask alpha
    Paint maskAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // red color
    Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // bitmap paint
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    // handle paint
    Paint handlePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // Tap tool type
    // FLOOD : 0 MAGIC : 1 MANUAL : 2 REPAIR : 3 GESTURE : 4
    int mode = 2;

    TouchMapper touchMapper;

    //BITMAP DRAWING
    // matrix for drawing a bitmap on a canvas
    Matrix viewMatrix = new Matrix();

    // bounds used on matrix calculations
    RectF mappedRect = new RectF();

    RectF viewRect = new RectF();

    float[] matrixValues = new float[9];

    int bitmapWidth, bitmapHeight;

    private ScaleGestureDetector scaleDetector;

    // scale factor for zoom out
    // If it zooms in 30%, scaleFactor = 1.3f
    float scaleFactor = 1f;

    // centre of the move handle at touch down
    float dragStartX;

    float dragStartY;

    // indicates if dragging
    boolean dragging = false;

    // current scale of the view matrix
    float currentScale;

    // min scale
    float minScale = 1.0f;

    // max scale
    float maxScale = 27.5f;

    // base max scale for big photos
    float maxScaleBase = 22000;

    // [0] x, [1] y
    float[] pointBuffer = new float[2];

    /**
     * USER ACTION RELATED
     */
    // paths for undo/redo functionality, used on drawing path effects.
    CustomPath erasePath = new CustomPath();

    CustomPath repairPath = new CustomPath();


    public void setBackgroundDark(boolean backgroundDark) {
        this.backgroundDark = backgroundDark;
        invalidate();
    }

    // stroke width, used for drawing circles on canvas.
    float baseStrokeWidth = 3;

    int overlayColor = 0xaaff0000;

    int moveHandleColor = 0xaa00ff00;

    // reference size used for scaling radii and strokes.
    int referenceSize;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    boolean backgroundDark = false;

    // brush color
    int brushColor = 0xaaff0000;

    int activeColor = 0xaa00ff00;

    // blue
    int repairColor = 0xaa0000ff;

    RectF handleDstRect = new RectF();

    // max delay between touch down and a second pointer to restore the bitmap in magic mode
    int tapTimeout = 400;
    // move counter
    int moveCount = 0;
    //previous mode is used from multitouch control, if you pinch in manual mode
    // it switches to gesture mode, after all fingers leave the screen, it returns to
    // previous mode.
    int previousMode = -1;
    // last time a magic move was processed
    long lastDrawTime = 0;

    // radius around the move handle that starts a drag
    float dragRadius = 100;

    // scale epsilon value for bounds.
    // to detect values like 0.99999f. we use epsilon
    float scaleEpsilon = 0.01f;

    // magic radius
    float magicRadius = 71;
    // manual radius
    float manualRadius = 25;
    // repair radius
    float repairRadius = 25;

    // radius of the centre dot in flood mode
    int dotRadius = 10;

    // circle radius while drawing a circle for cursor
    float cursorRadius = 100;

    //radius for handle on cursor
    float handleRadius = 18;

    EraseActivity activity;

    public EraseView(Context context, Bitmap bmp, Bitmap eraseBitmap, int referenceSize) {
        super(context);

        this.referenceSize = referenceSize;
        // initialize stroke width
        baseStrokeWidth = referenceSize / 240f;

        // Brush sizes are mapped from the 0..100 slider scale, so manual and repair both start at
        // 60 and magic at 50.
        applyDefaults(60, 50);
        sourceBitmap = bmp;
        // Caps zoom so the largest side of the source never exceeds about 22000 screen pixels; a
        // 2000 px wide photo gives maxScale 11.
        maxScale = maxScaleBase / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        // The view only works inside an EraseActivity, since the cast throws for any other
        // context.
        activity = (EraseActivity) context;

        // initialize scale detector with scaleListener
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Quick scale is turned off so a double tap followed by a drag is not taken as a zoom
        // while erasing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            scaleDetector.setQuickScaleEnabled(false);
        // initiate bitmap width - height
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        touchMapper = new TouchMapper();

        this.eraseBitmap = eraseBitmap;
        // The backup must match the erase bitmap's size and config so it can be copied back pixel
        // for pixel.
        backupBitmap = Bitmap.createBitmap(eraseBitmap.getWidth(), eraseBitmap.getHeight(),
                eraseBitmap.getConfig());
        backupCanvas = new Canvas(backupBitmap);

        bitmapCanvas = new Canvas(eraseBitmap);

        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(0x66ff0000);

        strokePaint.setColor(brushColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(baseStrokeWidth);

        // The tiled pattern behind the image shows through wherever pixels have been erased.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg3);
        backgroundPaint.setShader(new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));

        // CLEAR turns every pixel the stroke covers fully transparent instead of painting a
        // colour.
        eraseBrushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraseBrushPaint.setStyle(Paint.Style.STROKE);
        eraseBrushPaint.setStrokeWidth(30);

        // brushCanvas, repairCanvas and bitmapCanvas all draw into the same erase bitmap, so erase
        // and repair strokes act on one shared result.
        brushCanvas = new Canvas();
        brushCanvas.setBitmap(eraseBitmap);

        repairCanvas = new Canvas();
        repairCanvas.setBitmap(eraseBitmap);

        fillPaint.setColor(brushColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(baseStrokeWidth);

        outlinePaint.setColor(brushColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(baseStrokeWidth);

        repairBrushPaint.setStyle(Paint.Style.STROKE);
        repairBrushPaint.setStrokeWidth(30);

        // Repair strokes paint source pixels back, because the shader samples the original bitmap
        // at the same coordinates as the erase bitmap.
        repairBrushPaint
                .setShader(new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        maskAlphaPaint.setAlpha(100);

        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setColor(Color.RED);

        // Software rendering is set so the CLEAR xfermode and the bitmap shaders draw as expected
        // on this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        eraseHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_erase);
        moveHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_move);
        // draw png to anywhere
        handleSrcRect = new Rect(0, 0, eraseHandleBitmap.getWidth(), eraseHandleBitmap.getHeight());
    }

    /**
     * Both cursor sizes scale with referenceSize so the cursor looks the same size across screens.
     */
    void applyDefaults(int manualSize, int magicSize) {

        cursorRadius = referenceSize / 10.8f;
        // This is integer division, so the fraction is dropped; a referenceSize of 1000 gives 16,
        // not 16.67.
        handleRadius = referenceSize / 60;

        // set magic sizeTier
        setRadiusMagic(magicSize);
        setRadiusManual(manualSize);
        setRadiusRepair(manualSize);
        // Must run after setRadiusMagic, because setCursorOffset uses magicRadius as the lower
        // bound of handleOffsetUp.
        setCursorOffset(100);
    }

    /**
     * Linearly maps num from [min, max] to [targetMin, targetMax], rounded; mapRange(50, 0, 100,
     * 30, 80) gives 55. max equal to min divides by zero.
     */
    int mapRange(int num, int min, int max, int targetMin, int targetMax) {
        return (Math.round(((float) (num - min) * (targetMax - targetMin)) / (max - min)) + targetMin);
    }

    public void setRadiusMagic(int magicSize) {
        magicSize = mapRange(magicSize, 0, 100, 30, 80);
        // With referenceSize 1080 and slider 50 the mapped size is 55, giving a radius of about 78
        // px.
        this.magicRadius = magicSize * referenceSize / 760.5f;
    }

    public void setRadiusManual(int manualSize) {
        manualSize = mapRange(manualSize, 0, 100, 1, 50);
        // Slider 60 maps to 30, so with referenceSize 1080 the radius is 50 px and the stroke
        // width is 100.
        this.manualRadius = manualSize * referenceSize / 648f;
        // update paint like real time
        eraseBrushPaint.setStrokeWidth(manualRadius * 2);
    }

    public void setRadiusRepair(int repairSize) {
        repairSize = mapRange(repairSize, 0, 100, 1, 50);
        this.repairRadius = repairSize * referenceSize / 648f;
        // update paint like real time
        repairBrushPaint.setStrokeWidth(repairRadius * 2);
    }

    public void setCursorOffset(int val) {
        // Offsets are 0.33% of referenceSize per unit; val 100 with referenceSize 1080 gives about
        // 356 px.
        this.handleOffsetDown = referenceSize * val * 0.33f / 100;
        this.handleOffsetUp = val * referenceSize * 0.33f / 100;

        // The move handle is kept at least one magic radius above the touch point so it never sits
        // inside the magic circle.
        if (handleOffsetUp < magicRadius) handleOffsetUp = magicRadius;
    }

    public float getRadiusMagic() {
        // Inverse of setRadiusMagic, returning the mapped 30..80 size rather than the 0..100
        // slider value.
        return magicRadius * 760.5f / referenceSize;
    }

    public float getRadiusManual() {
        // Inverse of setRadiusManual, returning the mapped 1..50 size.
        return manualRadius * 648f / referenceSize;
    }

    public float getRadiusRepair() {
        return repairRadius * 648f / referenceSize;
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        if (backgroundDark) canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        // The image is drawn with the view matrix; it must be reset below so the cursor is drawn
        // in screen pixels.
        drawLayers(canvas, viewMatrix, bitmapPaint);
        // draw cursor on canvas.
        canvas.setMatrix(null);

        overlayPaint.setColor(overlayColor);

        if (mode == 1) {// magic mode
            viewMatrix.getValues(matrixValues);
            if (dragging) {
                strokePaint.setColor(activeColor);
                overlayPaint.setColor(activeColor);
            } else {
                strokePaint.setColor(brushColor);
                overlayPaint.setColor(brushColor);

            }

            canvas.drawCircle(touchX, touchY, magicRadius, strokePaint);
            canvas.drawCircle(touchX, touchY, magicRadius / 4, overlayPaint);

        } else if (mode == 0) {// flood

            if (dragging) {
                fillPaint.setColor(activeColor);
                overlayPaint.setColor(activeColor);
            } else {
                fillPaint.setColor(brushColor);
                overlayPaint.setColor(brushColor);

            }

            canvas.drawCircle(touchX, touchY, cursorRadius, outlinePaint);
            canvas.drawCircle(touchX, touchY, dotRadius, overlayPaint);
            canvas.drawLine(touchX - cursorRadius, touchY, touchX + cursorRadius, touchY, fillPaint);
            canvas.drawLine(touchX, touchY - cursorRadius, touchX, touchY + cursorRadius, fillPaint);
        } else if (mode == 2) {//manual
            fillPaint.setColor(brushColor);
            if (dragging) fillPaint.setColor(activeColor);
            canvas.drawCircle(touchX, touchY, manualRadius, fillPaint);
        } else if (mode == 3) {//repair
            // draw new one
            fillPaint.setColor(repairColor);
            if (dragging) fillPaint.setColor(activeColor);
            canvas.drawCircle(touchX, touchY, repairRadius,
                    fillPaint);

        }

        if (mode != 4) {
            // Handle size depends on activity.strokeWidth; it divides, so a zero value gives an
            // infinite size.
            float handleCircleRadius = cursorRadius * 2 / activity.strokeWidth;
            float ratio = 0.6f;
            float handleImageRadius = handleCircleRadius * ratio;
            overlayPaint.setColor(overlayColor);

            // draw handle place on pixel level
            canvas.drawCircle(touchX,
                    touchY + handleOffsetDown, handleCircleRadius, overlayPaint);
            // draw clear handle on dstRect as scaled
            handleDstRect.set(touchX - handleImageRadius, touchY
                            + handleOffsetDown - handleImageRadius,
                    touchX + handleImageRadius, touchY + handleOffsetDown + handleImageRadius);

            canvas.drawBitmap(eraseHandleBitmap, handleSrcRect, handleDstRect, handlePaint);
            // Flood mode has no move handle, which matches isNearDragHandle always returning false
            // in that mode.
            if (mode != 0) {
                overlayPaint.setColor(moveHandleColor);
                canvas.drawCircle(touchX, touchY
                        - handleOffsetUp, handleCircleRadius, overlayPaint);
                handleDstRect.set(touchX - handleImageRadius, touchY
                                - handleOffsetUp - handleImageRadius, touchX + handleImageRadius,
                        touchY - handleOffsetUp + handleImageRadius);
                canvas.drawBitmap(moveHandleBitmap, handleSrcRect, handleDstRect, handlePaint);
            }

        }
    }

    // draws layers one by one using given canvas,matrix and paint.
    public void drawLayers(Canvas canvas, Matrix matrix, Paint p) {

        canvas.setMatrix(matrix);
        canvas.drawBitmap(eraseBitmap, 0, 0, p);

        // in repair mode, show the source bitmap translucently on top.
        if (mode == 3) {
            // The translucent source shows what repair strokes will bring back.
            canvas.drawBitmap(sourceBitmap, 0, 0, maskAlphaPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The touch mapper and the fitted matrix both depend on the view size, so they are
        // refreshed whenever it changes.
        touchMapper.setRadius(w);

        fitBitmapToView(w, h);
    }

    int viewWidth, viewHeight;
    float touchX, touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scale detector sees every event first so a pinch can zoom regardless of the current
        // tool.
        scaleDetector.onTouchEvent(event);
        // get action from motion event
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                // remember the tool to return to after a gesture
                previousMode = mode;
                downTime = System.currentTimeMillis();
                moveCount = 0;

                // check if it is near circular drag point
                dragging = isNearDragHandle(event.getX(), event.getY());


                touchX = event.getX();
                // The active point sits handleOffsetDown above the finger so the finger does not
                // hide the brush.
                touchY = event.getY() - handleOffsetDown;

                if (dragging) {
                    touchX = event.getX();
                    // While dragging, the finger holds the move handle, so the cursor is placed
                    // handleOffsetUp below the finger.
                    touchY = event.getY() - handleOffsetDown + (handleOffsetDown + handleOffsetUp);
                }

                // get matrix info from view matrix
                viewMatrix.getValues(matrixValues);

                // save the ID of this pointer
                activePointerId = event.getPointerId(0);

                // Converts the offset screen point to bitmap coordinates through the view matrix.
                touchMapper.setTouchPoint(viewMatrix, event.getX(), event.getY() - handleOffsetDown);

                // If it is dragging, dont change bitmap
                if (dragging) break;

                if (mode == 2) { // ----- manual mode -----

                    // get scaled mapped x and y coordinates to start at viewMatrix
                    float x = touchMapper.getTouchX();
                    float y = touchMapper.getTouchY();

                    // update paths visuals
                    lastX = x;
                    lastY = y;

                    // move path to x coordinates
                    erasePath.reset();
                    erasePath.moveTo(x, y);

                    // update stroke width of paint before erase
                    float scale = matrixValues[Matrix.MSCALE_X];
                    // The stroke width is divided by the zoom so the erased width matches the
                    // on-screen circle; at 2x zoom a 50 px radius erases 50 bitmap pixels wide.
                    eraseBrushPaint.setStrokeWidth(2 * manualRadius / scale);

                    // use path to erase pixels from bitmap
                    brushCanvas.drawPath(erasePath, eraseBrushPaint);

                }

                //repair
                if (mode == 3) {
                    // get scaled mapped x and y coordinates to start at viewMatrix
                    float x = touchMapper.getTouchX();
                    float y = touchMapper.getTouchY();

                    // update paths visuals
                    lastX = x;
                    lastY = y;

                    // move path to x coordinates
                    repairPath.reset();
                    repairPath.moveTo(x, y);

                    float scale = matrixValues[Matrix.MSCALE_X];
                    repairBrushPaint.setStrokeWidth(2 * repairRadius / scale);

                    // use path to restore pixels on bitmap
                    repairCanvas.drawPath(repairPath, repairBrushPaint);
                }

                if (mode == 1) {
                    // add current bitmap to backup bitmap

                    backupBitmap.eraseColor(Color.TRANSPARENT);
                    // The state before the stroke is saved so a quick second finger can undo it.
                    backupCanvas.drawBitmap(eraseBitmap, 0, 0, handlePaint);
                    downTime = System.currentTimeMillis();
                    // erase background
                    clampMatrix(bitmapWidth, bitmapHeight, false);
                    touchX = event.getX();
                    touchY = event.getY() - handleOffsetDown;
                    int x = (int) touchMapper.getTouchX();
                    int y = (int) touchMapper.getTouchY();

                    float scale = matrixValues[Matrix.MSCALE_X];
                    activity.setSizeTier((2 * magicRadius) / scale);
                    // The magic radius is converted to bitmap pixels by dividing by currentScale.
                    activity.brushErase(eraseBitmap, x, y, Action.TYPE_POINT, false, magicRadius / currentScale, activity.sizeTier);
                }


                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second finger switches to gesture mode; previousMode brings back the tool
                // afterwards.
                mode = 4;
                if (previousMode == 1) {// magic mode

                    // A second finger within tapTimeout (400 ms) counts as the start of a pinch,
                    // so the stroke it began is undone.
                    if (System.currentTimeMillis() - downTime < tapTimeout) {
                        // second finger came quickly, restore the bitmap from before the magic stroke
                        Canvas restoreCanvas = new Canvas(eraseBitmap);
                        eraseBitmap.eraseColor(Color.TRANSPARENT);

                        restoreCanvas.drawBitmap(backupBitmap, 0, 0, handlePaint);
                    } else {// otherwise finish the magic stroke
                        // The -300, -300 point is passed as the path end when the stroke is ended
                        // by a second finger.
                        activity.brushErase(eraseBitmap, -300, -300, Action.TYPE_PATH, false, magicRadius / currentScale, activity.sizeTier);
                    }

                }
                // A manual or repair stroke that has moved is kept as one undo step.
                if (moveCount > 0 && previousMode == 2) {
                    activity.pushAction(new Action(erasePath, eraseBrushPaint.getStrokeWidth()), false);
                    erasePath.reset();
                } else if (moveCount > 0 && previousMode == 3) {
                    activity.pushAction(new Action(repairPath, repairBrushPaint.getStrokeWidth(), true), false);
                    repairPath.reset();
                }
                moveCount = 0;
                // falls through

            case MotionEvent.ACTION_POINTER_UP: {

                lastUpTime = System.currentTimeMillis();
                clampMatrix(bitmapWidth, bitmapHeight, true);
                // pick new pointer if tapped first pointer before.
                // It just assigns a new value to activePointerId when pointer_up tapped
                // that
                // pointer
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex) - handleOffsetDown;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {

                int x, y;

                // update touch points
                final int pointerIndex = event.findPointerIndex(activePointerId);

                float pointerX = event.getX(pointerIndex);
                float pointerY = event.getY(pointerIndex) - handleOffsetDown;

                if (!dragging) {

                    if (mode == 2) { // manual
                        // draw last line
                        float x1 = touchMapper.getTouchX();
                        float y1 = touchMapper.getTouchY();
                        lastX = x1;
                        lastY = y1;
                        erasePath.lineTo(x1, y1);
                        brushCanvas.drawPath(erasePath, eraseBrushPaint);
                        // The finished path is recorded so undo and redo can replay it with the
                        // same width.
                        activity.pushAction(new Action(erasePath, eraseBrushPaint.getStrokeWidth()),
                                false);

                        // Reset after pushAction, so the Action must hold its own copy of the path
                        // rather than this object.
                        erasePath.reset();

                    } else if (mode == 0) {// flood

                        // flood erase from the touched pixel
                        touchMapper.setTouchPoint(viewMatrix, pointerX, pointerY);
                        x = (int) touchMapper.getTouchX();
                        y = (int) touchMapper.getTouchY();
                        activity.floodErase(eraseBitmap, x, y, true, false, activity.tolerance);

                    }

                    //repair
                    else if (mode == 3) {
                        float x1 = touchMapper.getTouchX();
                        float y1 = touchMapper.getTouchY();
                        lastX = x1;
                        lastY = y1;
                        repairPath.lineTo(x1, y1);
                        repairCanvas.drawPath(repairPath, repairBrushPaint);

                        // The trailing true marks the action as a repair stroke.
                        activity.pushAction(new Action(repairPath, repairBrushPaint.getStrokeWidth(), true),
                                false);
                        repairPath.reset();
                    }


                    else if (mode == 1) {//magic mode
                        // if not dragging erase the area in circular radius as circle for magicRadius

                        clampMatrix(bitmapWidth, bitmapHeight, false);
                        x = (int) touchMapper.getTouchX();
                        y = (int) touchMapper.getTouchY();
                        activity.brushErase(eraseBitmap, x, y, Action.TYPE_PATH, false, magicRadius / currentScale, activity.sizeTier);

                    }

                    // clamp bitmap to center if view is smaller than photo.
                    clampMatrix(bitmapWidth, bitmapHeight, true);

                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }

                // Restores the tool that was active before the pinch, after a handle drag too.
                if (mode == 4) mode = previousMode;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_MOVE: {

                int x, y;
                int pointerIndex = event.findPointerIndex(activePointerId);
                final float pointerX = event.getX(pointerIndex);
                float pointerY = event.getY(pointerIndex) - handleOffsetDown;
                // detect multitouch count to manage undo / redo problems on manual mode
                int pointerCount = event.getPointerCount();
                // With two fingers the active pointer pans the image by its movement since the
                // last event.
                if (pointerCount == 2) {

                    float dx = pointerX - touchX;
                    float dy = pointerY - touchY;

                    viewMatrix.postTranslate(dx, dy);
                    clampMatrix(bitmapWidth, bitmapHeight, false);

                    touchX = pointerX;
                    touchY = pointerY;


                }
                if (pointerCount == 1) {

                    if (!dragging) {
                        if (mode == 2) { // manual mode

                            // get scaled mapped x and y coordinates to start at viewMatrix
                            touchMapper.setTouchPoint(viewMatrix, pointerX, pointerY);
                            float x1 = touchMapper.getTouchX();
                            float y1 = touchMapper.getTouchY();
                            // draw quadto path for smooth view
                            erasePath.quadTo(lastX, lastY, (lastX + x1) / 2, (lastY + y1) / 2);
                            // use path to erase pixels from bitmap
                            brushCanvas.drawPath(erasePath, eraseBrushPaint);
                            touchX = pointerX;
                            touchY = pointerY;

                            lastX = x1;
                            lastY = y1;
                            moveCount++;
                        } else if (mode == 1) {
                            touchMapper.setTouchPoint(viewMatrix, pointerX, pointerY);
                            // Magic erase is limited to one step per 25 ms; skipped moves return
                            // false and do not redraw.
                            if (!shouldProcessMove()) return false;
                            clampMatrix(bitmapWidth, bitmapHeight, false);
                            touchX = pointerX;
                            touchY = pointerY;

                            x = (int) touchMapper.getTouchX();
                            y = (int) touchMapper.getTouchY();
                            activity.brushErase(eraseBitmap, x, y, Action.TYPE_LIST, false, magicRadius / currentScale, activity.sizeTier);
                            moveCount++;

                        } else if (mode == 3) {// repair

                            // get scaled mapped x and y coordinates to start at viewMatrix
                            touchMapper.setTouchPoint(viewMatrix, pointerX, pointerY);
                            float x1 = touchMapper.getTouchX();
                            float y1 = touchMapper.getTouchY();
                            // draw quadto path for smooth view
                            repairPath.quadTo(lastX, lastY, (lastX + x1) / 2, (lastY + y1) / 2);
                            // use path to restore pixels on bitmap
                            repairCanvas.drawPath(repairPath, repairBrushPaint);
                            touchX = pointerX;
                            touchY = pointerY;

                            lastX = x1;
                            lastY = y1;
                            moveCount++;

                        } else if (mode == 4) {
                            float dx = pointerX - touchX;
                            float dy = pointerY - touchY;

                            viewMatrix.postTranslate(dx, dy);
                            clampMatrix(bitmapWidth, bitmapHeight, false);

                            touchX = pointerX;
                            touchY = pointerY;


                        }

                    } else {
                        touchX = pointerX;
                        touchY = pointerY + handleOffsetDown + handleOffsetUp;
                        // While dragging, the mapped point is handleOffsetDown below the finger,
                        // the same place the brush point has.
                        touchMapper.setTouchPoint(viewMatrix, pointerX, pointerY
                                + handleOffsetDown * 2);
                        // calls from flag if view is smaller than photo, clamp it to
                        // center
                        clampMatrix(bitmapWidth, bitmapHeight, false);
                    }
                }
                if (dragging) {
                    touchX = pointerX;
                    touchY = pointerY + (handleOffsetDown + handleOffsetUp);
                } else {
                    touchX = pointerX;
                    touchY = pointerY;
                }

                break;
            }

        }

        // Runs after every action type so the touch mapper always follows the latest matrix.
        touchMapper.updatePosition(viewMatrix, viewWidth, viewHeight);
        postInvalidate();

        return true;
    }

    // if draw time is elapsed , it returns true, and update lastTime to current time.
    private boolean shouldProcessMove() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastDrawTime > 25) {
            lastDrawTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    // returns true if the pointer is within drag radius of the move handle above the cursor.
    boolean isNearDragHandle(float pointerX, float pointerY) {

        // Drag radius scales with the cursor size; it divides by activity.strokeWidth, so that
        // value must not be zero.
        dragRadius = (cursorRadius / activity.strokeWidth) * 4;
        Log.e("EraseView", "dragRadius " + dragRadius);
        // flood mode has no move handle
        if (mode == 0) return false;
        dragStartX = touchX;
        // The move handle is drawn handleOffsetUp above the cursor, so the hit test centres there.
        dragStartY = touchY - handleOffsetUp;
        return ((pointerX - dragStartX) * (pointerX - dragStartX) + (pointerY - dragStartY)
                * (pointerY - dragStartY) < dragRadius * dragRadius);
    }

    float handleOffsetUp;
    float handleOffsetDown;

    private void fitBitmapToView(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) return;

        float imgWidth = sourceBitmap.getWidth();
        float imgHeight = sourceBitmap.getHeight();

        float scaleX = viewWidth / imgWidth;
        float scaleY = viewHeight / imgHeight;
        // The 0.9 factor leaves a 10% margin, so the image never quite touches the view edges.
        float scale = Math.min(scaleX, scaleY) * 0.9f; // 0.9f = kenarlardan biraz boşluk bırak

        // minScale içinaynı değeri kullan
        minScale = scale;
        currentScale = minScale;

        // matris resetle ve uygula
        viewMatrix = new Matrix();
        viewMatrix.reset();
        viewMatrix.postScale(scale, scale);

        // ortala
        float dx = (viewWidth - imgWidth * scale) / 2;
        float dy = (viewHeight - imgHeight * scale) / 2;
        viewMatrix.postTranslate(dx, dy);

        // touch koordinatlarını güncelle
        touchX = viewWidth / 2;
        touchY = viewHeight / 2;

        invalidate();
    }


    /**
     * Maps the bitmap bounds through the view matrix, moves the matrix so the image stays in view
     * and redraws the view when the current scale is at the minimum scale.
     *
     * @param width
     * @param height
     */
    private void clampMatrix(float width, float height, boolean scaleDecreases) {


        // get bitmap bounds
        mappedRect.set(0, 0, width, height);

        // get view bounds
        viewRect.set(0, 0, viewWidth, viewHeight);

        // get image bounds as mapped
        viewMatrix.mapRect(mappedRect);

        // offsets that keep the image in view, applied to the matrix below.
        float deltaX = 0, deltaY = 0;

        // When the image is wider than the view, its edges are pulled to the view edges; otherwise
        // it is centred horizontally.
        if (viewWidth < mappedRect.width()) {
            if (mappedRect.left > viewRect.left) {
                deltaX = viewRect.left - mappedRect.left;
            }
            if (mappedRect.right < viewRect.right) {
                deltaX = viewRect.right - mappedRect.right;
            }

        } else {
            deltaX = (viewWidth - mappedRect.width()) / 2 - mappedRect.left;
        }

        if (viewHeight < mappedRect.height()) {
            if (mappedRect.top > viewRect.top) {
                deltaY = viewRect.top - mappedRect.top;
            }
            if (mappedRect.bottom < viewRect.bottom) {
                deltaY = viewRect.bottom - mappedRect.bottom;
            }
        } else {
            deltaY = (viewHeight - mappedRect.height()) / 2 - mappedRect.top;
        }
        viewMatrix.postTranslate(deltaX, deltaY);

        viewMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];

        // redraw only when the scale is within epsilon of the minimum scale.
        if (scale > (minScale - scaleEpsilon) && scale < minScale + scaleEpsilon) {
            invalidate();
        }

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            scaleFactor = detector.getScaleFactor();

            // Each step's factor is clamped to 0.1..5 so a jumpy detector reading cannot make a
            // huge jump.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            viewMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

            viewMatrix.getValues(matrixValues);
            float scale = matrixValues[Matrix.MSCALE_X];
            // Both bounds test the scale taken before the min correction; if a step leaves the
            // range it is scaled back to the limit around the same focus.
            if (scale < minScale)
                viewMatrix.postScale(minScale / scale, minScale
                        / scale, focusX, focusY);


            if (scale > maxScale)
                viewMatrix.postScale(maxScale / scale, maxScale
                        / scale, focusX, focusY);

            viewMatrix.getValues(matrixValues);
            // currentScale must follow the matrix, because magic erase divides its radius by it.
            currentScale = matrixValues[Matrix.MSCALE_X];

            invalidate();


            return true;
        }

    }

    // canvases drawing erase and repair strokes onto the erase bitmap.
    Canvas brushCanvas, repairCanvas;

    float lastX, lastY;

    long downTime = 0;
    long lastUpTime = 0;

}
