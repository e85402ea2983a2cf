/*
 * Lets the user brush a recolored copy of the photo over the photo itself, and erase it again,
 * with undo and redo history kept as private JPEG files. The constructor makes a desaturated copy
 * of the original. On a background thread it soft-light blends that copy with a solid color
 * through GPUImage to produce mEffect, then posts onCreate, which builds the UI, the paints and a
 * transparent stroke layer shown above the original in a LayerDrawable. Strokes paint mEffect into
 * that layer; each finished stroke is saved as a numbered file, and undo or redo reload those
 * files through loadResponse. Choosing another color rebuilds mEffect in place and recolors the
 * strokes already drawn, while Done merges the layer into the original.
 */
package com.solveto.oldfacemaker.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solveto.oldfacemaker.HairColorActivity;
import com.solveto.oldfacemaker.R;
import com.solveto.oldfacemaker.adapters.MainMenuAdapter;
import com.solveto.oldfacemaker.adapters.SkinColorListAdapter;
import com.solveto.oldfacemaker.controls.CapturePhotoUtils;
import com.solveto.oldfacemaker.controls.MenuInfo;
import com.solveto.oldfacemaker.controls.ScaleImage;
import com.solveto.oldfacemaker.controls.StartPointSeekBar;
import com.solveto.oldfacemaker.controls.Variables;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

/**
 * Serves, while the tool is open, as ScaleImage's touch receiver, the click handler for undo,
 * redo, cancel and done, the receiver of history loads, and the activity's back handler.
 */
public class HairColor implements ScaleImage.TouchInterface, View.OnClickListener, CapturePhotoUtils.PhotoLoadResponse,
        HairColorActivity.BackPressed {

    /**
     * mIdCurrent is the state shown in the layer, mIdLast the newest saved stroke, and
     * mIdRequisite the state undo or redo asked for, which runs ahead of mIdCurrent while a load
     * is pending; state 0 is the empty layer and has no file, state n lives in tool_n.jpg.
     */
    private int mIdLast, mIdCurrent, mIdRequisite;
    /**
     * mCurrentBitmap is the stroke layer whose alpha marks where mEffect shows, mEffect is the
     * full-size recolored photo the brush paints from, and colorBitmap is the solid color used as
     * the blend layer.
     */
    private Bitmap mOriginalBitmap, mCurrentBitmap, mEffect, colorBitmap;
    private Canvas mCanvas, mPreviewCanvas, mSelectedColorCanvas, mEffectCanvas, mColorCanvas;
    /**
     * mCurrentPaint always points at either mDrawPaint or mEraserPaint.
     */
    private Paint mSimplePaint, mCurrentPaint, mDrawPaint, mEraserPaint;
    private Paint mDecodePaint, mEncodePaint, mChangeColorPaint;
    private HairColorActivity mActivity;
    private RecyclerView recyclerView;
    private SkinColorListAdapter mColorAdapter;
    int mMinSizePaint;
    /**
     * lastSize is the brush diameter in bitmap pixels for the current stroke, which showPreview
     * also uses for its zoom.
     */
    private float lastX, lastY, lastSize;
    private boolean isDrawing, isMoved;
    private BitmapDrawable[] mLayers, mPreviewLayers;
    private LinearLayout mBottomUtils;
    private FrameLayout mCancelButton, mDoneButton;
    private RelativeLayout mParent;
    private ImageView mPreview;
    private View selectedColor;
    private ScaleImage mScaleImage;
    /**
     * Stroke layer opacity, 0 to 255, set from the seek bar and applied again when merging in
     * save.
     */
    private int alpha;
    private StartPointSeekBar mSeekBar;
    /**
     * Bound to the constructing thread's looper, so results from the worker threads are posted
     * back to that thread.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    private GPUImage gpuImage;
    private List<MenuInfo> mMenuInfo;
    int mPreviewBG, mPreviewSize, mPreviewCircleSize;

    public HairColor(Bitmap mOriginal, final HairColorActivity mActivity, ScaleImage mScale) {
        mLayers = new BitmapDrawable[2];
        mPreviewLayers = new BitmapDrawable[2];
        mSimplePaint = new Paint();
        mOriginalBitmap = mOriginal;
        this.mActivity = mActivity;
        mScaleImage = mScale;
        preCreate();
    }

    /**
     * Sets up the blend, then defers onCreate until the first mEffect exists, because the brush
     * shader and the recolor runnable both read it.
     */
    private void preCreate() {
        mActivity.mLoading.setVisibility(View.VISIBLE);
        mChangeColorPaint = new Paint();
        mChangeColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Same size as the original so the blend lines up pixel for pixel.
        colorBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mColorCanvas = new Canvas(colorBitmap);
        gpuImage = new GPUImage(mActivity);
        // Copied only to get a mutable bitmap of the same size and config; the original is then
        // drawn into it with saturation 0, giving a gray base image.
        Bitmap grayBitmap = colorBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas grayCanvas = new Canvas(grayBitmap);
        Paint grayPaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
        grayCanvas.drawBitmap(mOriginalBitmap, 0, 0, grayPaint);
        gpuImage.setImage(grayBitmap);
        // The gray photo is the base and colorBitmap the blend layer; a new color is applied by
        // refilling colorBitmap and calling getBitmapWithFilterApplied again, without replacing
        // the filter.
        GPUImageSoftLightBlendFilter softLightFilter = new GPUImageSoftLightBlendFilter();
        softLightFilter.setBitmap(colorBitmap);
        gpuImage.setFilter(softLightFilter);
        // Posted after a color change has refilled mEffect; drawing mEffect with SRC_IN keeps each
        // layer pixel's alpha and swaps its color, so strokes already painted change color without
        // losing their shape or soft edges.
        runnable = new Runnable() {
            @Override
            public void run() {
                mActivity.mLoading.setVisibility(View.GONE);
                mActivity.isBlocked = false;

                // pornesti efectele
                mCanvas.drawBitmap(mEffect, 0, 0, mChangeColorPaint);
                mLayers[1].invalidateSelf();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // GPUImage - afisare
                mColorCanvas.drawColor(Variables.listOfSkinColor[0]);
                // mEffect is created here once; later color changes overwrite it through
                // mEffectCanvas rather than replacing it.
                mEffect = gpuImage.getBitmapWithFilterApplied();
                mEffectCanvas = new Canvas(mEffect);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.mLoading.setVisibility(View.GONE);
                        mActivity.isBlocked = false;
                        onCreate();
                    }
                });
            }
        }).start();
    }

    /**
     * Position 0 of the Draw/Erase menu selects the shader brush, and any other position selects
     * the eraser; the new paint gets its width and blur at the next touch down.
     */
    private MainMenuAdapter.OnItemClickListener mMenuHomeClickListener = new MainMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            mCurrentPaint = (position == 0) ? mDrawPaint : mEraserPaint;
        }
    };

    /**
     * Runs once, on the UI thread, after mEffect exists; it creates everything that touch, clicks
     * and close use, so none of those can run before it.
     */
    private void onCreate() {
        mParent = mActivity.findViewById(R.id.page);

        // afisarea elementelor
        mBottomUtils = mActivity.findViewById(R.id.mBottomUtils);
        mCancelButton = mActivity.findViewById(R.id.mCancelButton);
        mDoneButton = mActivity.findViewById(R.id.mDoneButton);
        mMenuInfo = new ArrayList<>();
        mMenuInfo.add(new MenuInfo(R.drawable.brush, "Draw"));
        mMenuInfo.add(new MenuInfo(R.drawable.eraser, "Erase"));
        MainMenuAdapter mMenuHomeAdapter = new MainMenuAdapter(mMenuInfo, mActivity);
        mMenuHomeAdapter.setOnItemClickListener(mMenuHomeClickListener);
        mMenuHomeAdapter.setSelectedMode(true);
        mActivity.mMenuHome.setAdapter(mMenuHomeAdapter);

        selectedColor = View.inflate(mActivity, R.layout.item_skincolor, null);
        ImageView colorPlace = selectedColor.findViewById(R.id.colorPlace);
        // The swatch drawable's bitmap is copied as mutable so it can be recolored; drawing a
        // color with SRC_IN keeps the drawable's shape and replaces only its color.
        Bitmap swatchBitmap = ((BitmapDrawable) colorPlace.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        mSelectedColorCanvas = new Canvas(swatchBitmap);
        colorPlace.setImageBitmap(swatchBitmap);
        mSelectedColorCanvas.drawColor(Variables.listOfSkinColor[0], PorterDuff.Mode.SRC_IN);
        // The id lets the color list be placed BELOW the swatch.
        selectedColor.setId(R.id.selectedColorStroke);

        recyclerView = new RecyclerView(mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mColorAdapter = new SkinColorListAdapter(mActivity);
        mColorAdapter.setOnItemClickListener(new SkinColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int i) {
                mActivity.mLoading.setVisibility(View.VISIBLE);
                mActivity.isBlocked = true;

                // resetare canvas SelectedColor
                mSelectedColorCanvas.drawColor(Variables.listOfSkinColor[i], PorterDuff.Mode.SRC_IN);
                selectedColor.invalidate();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // GPUImage
                        mColorCanvas.drawColor(Variables.listOfSkinColor[i]);
                        mEffectCanvas.drawBitmap(gpuImage.getBitmapWithFilterApplied(), 0, 0, null);
                        handler.post(runnable);
                    }
                }).start();
            }
        });
        recyclerView.setAdapter(mColorAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // seekBars
        mSeekBar = new StartPointSeekBar(mActivity);

        // pensule desenare
        mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints mEffect's pixels at the stroke's own coordinates, so a stroke reveals
        // the recolored photo exactly under it.
        mDrawPaint.setShader(new BitmapShader(mEffect, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes erased pixels fully transparent, uncovering the original in the lower layer.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);

        // pensule pentru salvare
        mDecodePaint = new Paint();
        mDecodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Turns a gray history image into a mask: every channel becomes 255 and alpha becomes the
        // source red, so a saved pixel of 128 gray decodes to white with alpha 128; with DST_IN
        // this cuts the layer to that alpha.
        float[] colorKill = new float[]{0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 1, 0, 0, 0, 0};
        mDecodePaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(colorKill)));
        mEncodePaint = new Paint();
        // JPEG keeps no alpha, so the layer's alpha is written into R, G and B with full opacity:
        // a pixel of alpha 128 becomes opaque gray (128,128,128).
        float[] colorBuild = new float[]{0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 255};
        mEncodePaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(colorBuild)));
        mCurrentPaint = mDrawPaint;

        // afisare
        mCurrentBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mCurrentBitmap);
        mLayers[0] = new BitmapDrawable(mActivity.getResources(), mOriginalBitmap);
        mLayers[1] = new BitmapDrawable(mActivity.getResources(), mCurrentBitmap);
        mScaleImage.setImageDrawable(new LayerDrawable(mLayers));

        // update interface
        mScaleImage.setOnTouchInterface(this);
        mActivity.mUndoButton.setOnClickListener(this);
        mActivity.mRedoButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);

        // aranjare elemente
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomUtils.addView(mSeekBar, 1, parameters);
        parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParent.addView(selectedColor, 2, parameters);
        // The list runs from below the swatch down to the bottom bar.
        RelativeLayout.LayoutParams listParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParameters.addRule(RelativeLayout.BELOW, R.id.selectedColorStroke);
        listParameters.addRule(RelativeLayout.ABOVE, R.id.mBottomUtils);
        // A third of the swatch height is both the gap above the bottom bar and the fade length of
        // the list's edges.
        listParameters.bottomMargin = swatchBitmap.getHeight()/3;
        mParent.addView(recyclerView, 3, listParameters);
        recyclerView.setVerticalFadingEdgeEnabled(true);
        recyclerView.setFadingEdgeLength(listParameters.bottomMargin);

        // seekBars initial values
        alpha = 255;
        mSeekBar.setProgress(100F);
        mSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {}

            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar seekBar, long value) {
                // Maps seek bar values 0 to 100 onto alpha 0 to 255; for example 40 gives
                // round(102.0) = 102.
                alpha = Math.round(2.55F * value);
                mLayers[1].setAlpha(alpha);
            }
        });

        // modificare interface
        mActivity.mShare.setOnClickListener(null);
        mActivity.mBack.setOnClickListener(null);
        mActivity.mTopUtils.setVisibility(View.GONE);
        mLayers[1].setAlpha(255);
        mActivity.findViewById(R.id.saveCloseContainer).setVisibility(View.VISIBLE);

        // gata
        mActivity.isBlocked = false;
        mActivity.mLoading.setVisibility(View.GONE);

        // tool name
        TextView toolName = mActivity.findViewById(R.id.nameOfTool);
        toolName.setText(mActivity.getResources().getString(R.string.skin_color));

        // preview initializare
        mPreviewBG = Color.parseColor("#313131");
        mPreviewSize = mActivity.getResources().getDimensionPixelSize(R.dimen.preview);
        mPreviewCircleSize = mPreviewSize - mActivity.getResources().getDimensionPixelSize(R.dimen.preview_circle_padding)*2;
        // Base brush size in bitmap pixels, the larger of a size tied to the image and one tied to
        // the maximum zoom; for a 1000 x 800 photo the first term is round(1800 / 40) = 45.
        mMinSizePaint = Math.max(Math.round((mOriginalBitmap.getWidth() + mOriginalBitmap.getHeight())/40F),
                Math.round(Math.round(10*mScaleImage.getMAX_SCALE()) * mPreviewCircleSize / mPreviewSize));
        createPreview();
    }

    /**
     * Builds the magnifier shown during a stroke: layer 0 is the mask drawable that showPreview
     * refills with the zoomed crop, and layer 1 is a fixed foreground frame.
     */
    private void createPreview() {
        // preview elements
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(mPreviewSize, mPreviewSize);
        parameters.leftMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.marimea3);
        parameters.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.marimea3);
        mPreview = new ImageView(mActivity);
        mParent.addView(mPreview, parameters);
        mPreview.setVisibility(View.GONE);

        // preview bitmap
        Drawable mainBG = mActivity.getResources().getDrawable(R.drawable.preview_mask);
        Drawable foreground = mActivity.getResources().getDrawable(R.drawable.preview_foreground);

        // mask
        Bitmap mainPreview = Bitmap.createBitmap(mPreviewSize, mPreviewSize, Bitmap.Config.ARGB_8888);
        mPreviewCanvas = new Canvas(mainPreview);
        mainBG.setBounds(0, 0, mPreviewCanvas.getWidth(), mPreviewCanvas.getHeight());
        mainBG.draw(mPreviewCanvas);

        // foreground
        Bitmap secondPreview = Bitmap.createBitmap(mainPreview.getWidth(), mainPreview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas foregroundCanvas = new Canvas(secondPreview);
        foreground.setBounds(0, 0, foregroundCanvas.getWidth(), foregroundCanvas.getHeight());
        foreground.draw(foregroundCanvas);

        // layers
        mPreviewLayers[0] = new BitmapDrawable(mActivity.getResources(), mainPreview);
        mPreviewLayers[1] = new BitmapDrawable(mActivity.getResources(), secondPreview);
        mPreview.setImageDrawable(new LayerDrawable(mPreviewLayers));
    }

    /**
     * Leaves the tool: deletes the history files, frees the tool's bitmaps and gives the screen
     * and its listeners back to the activity.
     */
    private void close(boolean isSave) {

        // delete history files
        for (int i = 0; i <= mIdLast; i++) {
            mActivity.deleteFile("tool_" + i + ".jpg");
        }
        mIdCurrent = -1;

        // recycle
        mCurrentBitmap.recycle();
        mEffect.recycle();
        colorBitmap.recycle();

        // listeners
        mParent.removeView(recyclerView);
        mParent.removeView(selectedColor);
        mParent.removeView(mPreview);
        mColorAdapter.setOnItemClickListener(null);
        mScaleImage.setOnTouchInterface(null);
        mActivity.mUndoButton.setOnClickListener(mActivity);
        mActivity.mRedoButton.setOnClickListener(mActivity);
        mCancelButton.setOnClickListener(null);
        mDoneButton.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        mBottomUtils.removeView(mSeekBar);
        mActivity.mShare.setOnClickListener(mActivity);
        mActivity.mBack.setOnClickListener(mActivity);

        // update interface
        mScaleImage.setImageBitmap(mOriginalBitmap);
        mActivity.mTopUtils.setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.saveCloseContainer).setVisibility(View.GONE);
        mActivity.mMenuHome.setAdapter(mActivity.mAdapter);
        mMenuInfo.clear();
    }

    /**
     * Merges the stroke layer into the original at the seek bar opacity, then lets the activity
     * record a new main state.
     */
    private void save() {
        mSimplePaint.setAlpha(alpha);
        new Canvas(mOriginalBitmap).drawBitmap(mCurrentBitmap, 0, 0, mSimplePaint);
        mActivity.addMainState();
    }

    @Override
    public void touch(int event, float x, float y, final float scaleX) {
        // event codes of ScaleImage: 0 = down, 1 = move, 2 = up
        switch (event) {
            case 0:
                // Dividing by the zoom keeps the brush the same size on screen: with mMinSizePaint
                // 45 and zoom 1.5, lastSize is 30, giving stroke width 20 and blur radius 10.
                lastSize = mMinSizePaint / scaleX;
                // Paint and blur are rebuilt only when the size changed since the last stroke.
                if (lastSize != mCurrentPaint.getStrokeWidth()*1.5F) {
                    mCurrentPaint.setStrokeWidth(lastSize / 1.5F);
                    mCurrentPaint.setMaskFilter(new BlurMaskFilter(lastSize / 3, BlurMaskFilter.Blur.SOLID));
                }
                mBottomUtils.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                selectedColor.setVisibility(View.INVISIBLE);
                lastX = x;
                lastY = y;
                isDrawing = true;
                isMoved = false;
                break;
            case 1:
                // Moves that arrive without a preceding down are ignored.
                if (isDrawing) {
                    isMoved = true;
                    mCanvas.drawLine(lastX, lastY, x, y, mCurrentPaint);
                    lastX = x;
                    lastY = y;
                    showPreview(x, y);
                    mLayers[1].invalidateSelf();
                }
                break;
            case 2:
                // A tap with no movement draws nothing and adds no history state.
                if (isMoved) {
                    mIdCurrent++;

                    // recreare istoric
                    for (int i = mIdCurrent; i <= mIdLast; i++) {
                        mActivity.deleteFile("tool_" + i + ".jpg");
                    }
                    mIdLast = mIdRequisite = mIdCurrent;
                    // Created on the UI thread and filled on the worker from mCurrentBitmap
                    // through the encode paint.
                    final Bitmap save = Bitmap.createBitmap(mOriginalBitmap.getWidth(),
                            mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    final String fileName = "tool_" + mIdCurrent + ".jpg";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new Canvas(save).drawBitmap(mCurrentBitmap, 0, 0, mEncodePaint);
                                FileOutputStream out = mActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
                                save.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                                // close may have run during the write; it sets mIdCurrent to -1,
                                // and the file is then removed so nothing is left behind.
                                if (mIdCurrent == -1) {
                                    mActivity.deleteFile(fileName);
                                }
                            } catch (final Exception e) {
                                Log.d("My", "Error (save Bitmap): " + e.getMessage());
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Recycled on the UI thread, after the worker has finished
                                    // writing.
                                    save.recycle();
                                }
                            });
                        }
                    }).start();
                }
                mBottomUtils.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                selectedColor.setVisibility(View.VISIBLE);
                mPreview.setVisibility(View.INVISIBLE);
                isDrawing = false;
                break;
        }
    }

    /**
     * Shows a zoomed crop of the photo with the strokes around the touch point, sized so the brush
     * diameter fills the preview's inner circle.
     */
    private void showPreview(float x, float y) {
        // The crop is wider than the brush by the frame's padding: with lastSize 30, mPreviewSize
        // 120 and mPreviewCircleSize 100, the crop is 36 pixels and the margin 18.
        int previewSize = Math.round(lastSize * mPreviewSize/mPreviewCircleSize);
        int marginSize = previewSize / 2;
        int left = Math.max(((int) x) - marginSize, 0);
        int top = Math.max(((int) y) - marginSize, 0);
        int width = Math.min(previewSize, mOriginalBitmap.getWidth() - left);
        int height = Math.min(previewSize, mOriginalBitmap.getHeight() - top);
        // The crop is empty when the touch is past the right or bottom edge of the bitmap.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap mainBitmap = Bitmap.createBitmap(mOriginalBitmap, left, top, width, height);
        new Canvas(mainBitmap).drawBitmap(mCurrentBitmap, -left, -top, null);
        // Scaled so a full crop fills the preview; a crop cut short at the right or bottom edge
        // stays proportionally smaller.
        Bitmap scaled = Bitmap.createScaledBitmap(mainBitmap, width*mPreviewSize/previewSize, height*mPreviewSize/previewSize, true);
        // SRC_IN refills only the mask's opaque area, so the previous crop is wiped and the mask's
        // shape is kept.
        mPreviewCanvas.drawColor(mPreviewBG, PorterDuff.Mode.SRC_IN);
        // When the crop was clamped at the left or top edge, it is shifted, in preview pixels, so
        // the touch point stays at the center of the preview.
        mPreviewCanvas.drawBitmap(scaled, left == 0 ? (marginSize - (int) x) * mPreviewSize / previewSize : 0,
                top == 0 ? (marginSize - (int) y) * mPreviewSize / previewSize : 0, mChangeColorPaint);
        mainBitmap.recycle();
        scaled.recycle();
        mPreviewLayers[0].invalidateSelf();
        mPreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without merging; Done merges the layer but does not close the tool.
        switch (v.getId()) {
            case R.id.mCancelButton:
                close(false);
                break;
            case R.id.mDoneButton:
                save();
                break;

            case R.id.mUndoButton:
                if (mIdRequisite >= 1) {
                    if (mIdRequisite > 1) {
                        // Arguments are evaluated left to right, so at state 3 this asks for (3,
                        // 2, "tool_2.jpg"), and mIdRequisite is already 2 before the load returns.
                        CapturePhotoUtils.getBitmapFromDisk(mIdRequisite, --mIdRequisite, "tool_" + mIdRequisite + ".jpg", this, mActivity);
                    } else {
                        // State 0 is the empty layer with no file, so it is restored by clearing
                        // the canvas directly.
                        mIdCurrent = mIdRequisite = 0;
                        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        mLayers[1].invalidateSelf();
                    }
                }
                break;
            case R.id.mRedoButton:
                if (mIdRequisite < mIdLast) {
                    // At state 2 this asks for (2, 3, "tool_3.jpg").
                    CapturePhotoUtils.getBitmapFromDisk(mIdRequisite, ++mIdRequisite, "tool_" + mIdRequisite + ".jpg", this, mActivity);
                }
                break;
        }
    }

    @Override
    public void loadResponse(final Bitmap bitmap, int idFrom, int idTo) {
        if (bitmap != null) {
            if ((idTo > idFrom && mIdCurrent < idTo) || (idTo < idFrom && idTo < mIdCurrent)) {
                // Fills the layer completely with mEffect and then cuts it to the saved alpha, so
                // the restored strokes take the current color.
                mCanvas.drawBitmap(mEffect, 0, 0, mSimplePaint);
                mCanvas.drawBitmap(bitmap, 0, 0, mDecodePaint);
                mLayers[1].invalidateSelf();
                mIdCurrent = mIdRequisite = idTo;
            }
            bitmap.recycle();
        } else {
            // A failed load returns mIdRequisite to the state it started from, so the next undo or
            // redo starts from there again.
            mIdRequisite = idFrom;
        }
    }


    @Override
    public void onBackPressed(boolean mainState) {
        close(mainState);
    }
}
