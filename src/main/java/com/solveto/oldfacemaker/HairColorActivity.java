/*
 * Runs the hair-colour editing screen for ImageResultActivity.hairBitmap. onCreate first stores
 * that bitmap in the media store to get a file path. A background thread then decodes the file,
 * turns it by its EXIF orientation, caps it at 1500 px and posts onCreated to the main thread,
 * which wires the views and lets input through. A HairColor object held in mCurrentInterface does
 * the edits, and addMainState saves each kept state as a numbered PNG in private storage;
 * mIdCurrent, mIdLast and mIdRequisite index those files for undo and redo. Sharing writes the
 * current bitmap to the public Pictures folder (through MediaStore on Android 10 and up),
 * sometimes after an interstitial ad, then opens ResultActivity.
 */
package com.solveto.oldfacemaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solveto.oldfacemaker.adapters.MainMenuAdapter;
import com.solveto.oldfacemaker.controls.CapturePhotoUtils;
import com.solveto.oldfacemaker.controls.MenuInfo;
import com.solveto.oldfacemaker.controls.ScaleImage;
import com.solveto.oldfacemaker.effects.HairColor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HairColorActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, CapturePhotoUtils.PhotoLoadResponse {
    public FrameLayout mLoading;
    public LinearLayout mTopUtils;
    public ImageView mShare;
    public ImageView mBack;
    public FrameLayout backBtn;
    public RecyclerView mMenuHome;
    public MainMenuAdapter mAdapter;
    public ImageView mUndoButton;
    public ImageView mRedoButton;
    /**
     * Stays true until onCreated has run, and is set again when the menu item is chosen; while
     * true, onClick and onBackPressed return at once.
     */
    public boolean isBlocked = true;
    /**
     * File path of the media store record made from hairBitmap, read by the decoding thread.
     */
    String mImagePath;
    ScaleImage mScaleImage;
    /**
     * Unedited, mutable bitmap. It is undo state 0 and is what the compare button shows while
     * held.
     */
    Bitmap mOriginalBitmap;
    /**
     * The bitmap being edited and displayed; undo, redo and loadResponse replace it and recycle
     * the old one.
     */
    public Bitmap mCurrentBitmap;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run there.
     */
    Handler handler = new Handler();
    List<MenuInfo> mMenuInfo;
    String uri;
    /**
     * Effect that receives back presses: true from addMainState when a state is kept, false from
     * the back key.
     */
    BackPressed mCurrentInterface;
    LinearLayout adFree;
    /**
     * mIdCurrent is the state on screen, mIdLast the highest saved one, mIdRequisite the state
     * asked for by undo or redo. mIdRequisite can run ahead of mIdCurrent while a disk load is
     * pending. State 0 is mOriginalBitmap and state N is the file main_N.png.
     */
    public int mIdLast, mIdCurrent, mIdRequisite;
    Canvas mCanvas;
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    AdView mAdView;
    InterstitialAd adMobIntAd;
    /**
     * Queries the DATA column for the Uri and returns it from the first row; the cursor is closed
     * in finally on every path.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Inserts the bitmap into the shared image store and returns the content Uri of the new
     * record, or null when the store refuses it.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hair_color);

        adFree = findViewById(R.id.adFree);
        // When MenuActivity.b is set the ad-free bar is hidden and neither ad SDK loads ads.
        if(MenuActivity.b) {
            adFree.setVisibility(View.GONE);

        }else {
            AudienceNetworkAds.initialize(this);
        }
        // Banner and interstitial requests wait until AdMob reports that it has initialised.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (!MenuActivity.b) {
                    bannerAds();
                    interstitialAdmob();
                }
            }
        });

        backBtn = findViewById(R.id.mCancelButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The permission request is asynchronous, so the code below runs without waiting for the
        // answer.
        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        mMenuInfo = new ArrayList<>();
        mMenuInfo.add(new MenuInfo(R.drawable.brush, "Hair Color"));

        Uri imageUri = getImageUri(this, ImageResultActivity.hairBitmap);
        // With no record (storage refused, or below Android 10 no permission yet) the screen closes.
        if (imageUri == null) {
            finish();
            return;
        }
        mImagePath = getRealPathFromUri(this, imageUri);
        // Decoding and resizing run off the main thread. Each failure (no bitmap, out of memory,
        // EXIF read error) finishes the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks for an editable bitmap; the isMutable check below covers decoders that
                // still return an immutable one.
                options.inMutable = true;
                try {
                    ExifInterface exif = new ExifInterface(new File(mImagePath).getAbsolutePath());
                    // Only plain 90, 180 and 270 rotations are handled; every other tag value,
                    // mirrored ones included, leaves the angle at 0.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int orientationInDegree = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        orientationInDegree = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        orientationInDegree = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        orientationInDegree = 270;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(mImagePath, options);
                    if (bitmap == null) {
                        finish();
                        return;
                    }
                    int originalWidth = bitmap.getWidth();
                    int originalHeight = bitmap.getHeight();
                    // Limit the longer side to 1500 px
                    if (Math.max(originalWidth, originalHeight) > 1500.0f) {
                        // For example, 3000×2000 gives scale 0.5 and so 1500×1000. The *=
                        // assignments truncate the float products back to int.
                        float scale = 1500.0f / Math.max(originalWidth, originalHeight);
                        originalWidth *= scale;
                        originalHeight *= scale;
                        mOriginalBitmap = Bitmap.createScaledBitmap(bitmap, originalWidth, originalHeight, true);
                        bitmap.recycle();
                    } else {
                        mOriginalBitmap = bitmap;
                    }

                    if (orientationInDegree != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientationInDegree);
                        // originalWidth and originalHeight match mOriginalBitmap's size in both
                        // branches, so the whole image is rotated; 90 or 270 swaps its sides.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                        mOriginalBitmap.recycle();
                        mOriginalBitmap = rotatedBitmap;
                    }

                    if (mOriginalBitmap == null) {
                        finish();
                        return;
                    }
                    if (!mOriginalBitmap.isMutable()) {
                        Bitmap temp = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        mOriginalBitmap.recycle();
                        mOriginalBitmap = temp;
                    }
                    // A separate copy, so edits never reach the original that compare and undo to
                    // state 0 rely on.
                    mCurrentBitmap = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    // Keeps a private copy of the original without delaying the screen; onDestroy
                    // deletes it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileOutputStream out = openFileOutput("original.png", MODE_PRIVATE);
                                mOriginalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                Log.d("My", "Error save Original): " + e.getMessage());
                            }
                        }
                    }).start();
                    // onCreated touches views, so it is posted to the main thread instead of being
                    // called here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCreated();
                        }
                    });
                } catch (OutOfMemoryError | IOException e) {
                    Log.d("Error Occur", "Pangay "+e);
                    finish();
                }
            }
        }).start();
    }

    /**
     * Lets the active effect react to a kept state (true) or to the back key (false).
     */
    public interface BackPressed {
        void onBackPressed(boolean mainState);
    }

    /**
     * Binds the views, shows mCurrentBitmap, hides the loading overlay and unblocks input. The
     * one-item menu creates a HairColor on the current bitmap when item 0 is tapped, and input is
     * blocked again.
     */
    public void onCreated() {
        mScaleImage = findViewById(R.id.mScaleImage);
        mLoading = findViewById(R.id.loading);
        mTopUtils = findViewById(R.id.mTopUtils);
        mShare = findViewById(R.id.mShare);
        mBack = findViewById(R.id.mBack);
        mMenuHome = findViewById(R.id.menuHome);
        mUndoButton = findViewById(R.id.mUndoButton);
        mRedoButton = findViewById(R.id.mRedoButton);
        mScaleImage.setImageBitmap(mCurrentBitmap);
        isBlocked = false;
        mLoading.setVisibility(View.GONE);
        mMenuHome.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new MainMenuAdapter(mMenuInfo, this);
        mAdapter.setOnItemClickListener(new MainMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isBlocked = true;
                if (position == 0) {
                    mCurrentInterface = new HairColor(mCurrentBitmap, HairColorActivity.this, mScaleImage);
                }
            }
        });
        mMenuHome.setAdapter(mAdapter);
        mShare.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mUndoButton.setOnClickListener(this);
        mRedoButton.setOnClickListener(this);
        // Holding the compare button shows the original, releasing it the edit.
        findViewById(R.id.mCompare).setOnTouchListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Drops input events still queued for the page view before the screen resumes.
        findViewById(R.id.page).onCancelPendingInputEvents();
    }


    /**
     * From Android 10 on, saveAbove28 gets an immutable copy and recycles it after compressing, so
     * mCurrentBitmap stays usable. Older versions pass the bitmap itself to saveImg, which needs
     * storage permission.
     */
    public void savePicture(boolean mainState) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            saveAbove28(mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, false));

        } else {
            saveImg(mCurrentBitmap);
        }

    }
    /**
     * Pushes the current bitmap as a new undo state. Example: states 1..3 are saved and undo went
     * back to 1, so mIdCurrent is 1 and mIdLast is 3. mIdCurrent becomes 2, main_2.png and
     * main_3.png are deleted, all three counters become 2, and main_2.png is written again from
     * the current bitmap.
     */
    public void addMainState() {

        // Drop redo states beyond the new current one
        if (++mIdCurrent <= mIdLast) {
            for (int i = mIdCurrent; i <= mIdLast; i++) {
                deleteFile("main_" + i + ".png");
            }
        }
        mIdRequisite = mIdLast = mIdCurrent;
        // The thread compresses this snapshot, so later edits to mCurrentBitmap do not change what
        // is saved; the snapshot is recycled once written.
        final Bitmap copy = mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCurrentInterface.onBackPressed(true);
        final String fileName = "main_" + mIdCurrent + ".png";

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                    copy.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    copy.recycle();
                } catch (Exception e) {
                    Log.d("My", "Error (save Bitmap): " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (isBlocked) {
            return;
        }
        switch (view.getId()) {
            case R.id.mBack:
                if (isBlocked) return;
                finish();
                break;
            case R.id.mUndoButton:
                // Arguments evaluate left to right. With mIdRequisite 3 this loads from 3 to 2 out
                // of main_2.png, and mIdRequisite is already 2, so a second press steps on to 1
                // before the first load answers.
                if (mIdRequisite > 1) {
                    CapturePhotoUtils.getBitmapFromDisk(mIdRequisite, --mIdRequisite, "main_" + mIdRequisite + ".png", this, this);
                } else if (mIdRequisite == 1) {
                    mIdCurrent = mIdRequisite = 0;
                    mCurrentBitmap.recycle();
                    mCurrentBitmap = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    mScaleImage.setImageBitmap(mCurrentBitmap);
                    mScaleImage.resetToFitCenter();
                }
                break;
            case R.id.mRedoButton:
                if (mIdRequisite < mIdLast) {
                    // Mirror of undo: with mIdRequisite 2 this loads from 2 to 3 out of
                    // main_3.png.
                    CapturePhotoUtils.getBitmapFromDisk(mIdRequisite, ++mIdRequisite, "main_" + mIdRequisite + ".png", this, this);
                }
                break;
            case R.id.mShare:
                // adMobIntAd stays null when MenuActivity.b is set or AdMob initialisation has not
                // completed, and the picture is then saved directly.
                if (MenuActivity.b || adMobIntAd == null) {
                    savePicture(true);
                } else {
                    try {
                        // With no ad loaded, the picture is saved at once. Otherwise it is saved
                        // when the ad closes. This listener replaces the one set in
                        // interstitialAdmob, so it asks for a new ad itself.
                        if (adMobIntAd.isLoaded()) {
                            adMobIntAd.show();
                        } else {
                            savePicture(true);
                        }
                        adMobIntAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                savePicture(true);
                                requestNewInterstitial();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the private history files and the original copy, which exist only for this
        // screen, then frees both bitmaps.
        for (int i = 0; i <= mIdLast; i++) {
            deleteFile("main_" + i + ".png");
        }
        deleteFile("original.png");
        if (mOriginalBitmap != null)
            mOriginalBitmap.recycle();
        if (mCurrentBitmap != null)
            mCurrentBitmap.recycle();
    }

    @Override
    public void onBackPressed() {
        if (isBlocked) return;
        // With mTopUtils visible the activity closes normally. Otherwise the press goes to the
        // effect with false, or does nothing if no effect was chosen.
        if (mTopUtils.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            if (mCurrentInterface != null)
                mCurrentInterface.onBackPressed(false);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes ACTION_DOWN, so this view also receives the matching UP or
        // CANCEL that restores the edited bitmap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScaleImage.setImageBitmap(mOriginalBitmap);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScaleImage.setImageBitmap(mCurrentBitmap);
        }
        return true;
    }

    @Override
    public void loadResponse(Bitmap bitmap, int idFrom, int idTo) {
        if (bitmap == null) {
            mIdRequisite = idFrom;
            return;
        }
        if ((idTo > idFrom && mIdCurrent < idTo) || (idTo < idFrom && idTo < mIdCurrent)) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = bitmap;
            mScaleImage.setImageBitmap(mCurrentBitmap);
            mIdRequisite = mIdCurrent = idTo;
            mScaleImage.resetToFitCenter();
        }


    }

    /**
     * Writes a quality-100 JPEG as IMG_<millis>.jpg under the public Pictures/Make me old folder.
     * It passes the file path to ResultActivity, asks the media scanner to index the file, and
     * closes this screen. Without permission it only shows a toast.
     */
    public void saveImg(Bitmap bitmap){
        if ( hasPermissions(this,PERMISSIONS)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File wallpaperDirectory = Environment.getExternalStoragePublicDirectory("/Pictures/Make me old");
            try {
                if (!wallpaperDirectory.exists()) {
                    wallpaperDirectory.mkdirs();
                }
                File f = new File(wallpaperDirectory, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fileOutputStream = new FileOutputStream(f)) {
                    fileOutputStream.write(bytes.toByteArray());
                }
                Toast.makeText(this, "Image Saved" + f, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                intent.putExtra("uri", "" + f);
                startActivity(intent);


                refreshGallery(f);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not Saved, An Error Occur", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Permission not Given", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses to JPEG and then recycles its argument, so the caller must pass a bitmap it no
     * longer needs. Write failures are only printed; no toast follows.
     */
    public void saveAbove28(final Bitmap bitmap) {
        // RELATIVE_PATH puts the record under Pictures/Make me old in shared storage without
        // needing a file path.
        String folderPath = Environment.DIRECTORY_PICTURES + File.separator + "Make me old";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG" + System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] image = bytes.toByteArray();
        bitmap.recycle();
        try {
            writePictureToFile(contentValues, image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A record that was created but not fully written has its stream closed and is deleted before
     * the IOException is rethrown. The toast and the result screen only follow a complete write.
     */
    private Uri writePictureToFile(ContentValues contentValues, byte[] image) throws IOException {
        ContentResolver contentResolver = getApplication().getContentResolver();
        Uri insertedContentUri = null;
        OutputStream outputStream = null;
        try {
            insertedContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertedContentUri != null) {
                outputStream = contentResolver.openOutputStream(insertedContentUri);
                if (outputStream != null) {
                    outputStream.write(image);
                    outputStream.close();

                } else {
                    throw new IOException("Failed to get output stream.");
                }
            } else {
                throw new IOException("Failed to create new MediaStore record.");
            }

        } catch (IOException exception) {
            if (outputStream != null) {
                outputStream.close();
            }
            if (insertedContentUri != null) {
                contentResolver.delete(insertedContentUri, null, null);
            }
            throw exception;
        }
        // Each path that gets no stream throws above, so reaching this point means the whole image
        // was written.
        if (outputStream != null) {
            Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.putExtra("uri", "" + insertedContentUri);
            startActivity(intent);
        }
        return insertedContentUri;
    }

    /**
     * Broadcasts a scan request for the file so gallery apps list the new image.
     */
    private void refreshGallery(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns true below Android 6, where runtime permissions do not exist, and also when context
     * or permissions is null. Otherwise it returns false at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads a banner request into the admain AdView from the layout.
     */
    public void bannerAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bannerad));
        mAdView = findViewById(R.id.admain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    // interstitial ad

    private void interstitialAdmob() {
        // Creates the interstitial and starts its first load. This listener loads again after the
        // ad closes, fails to load or leaves the app, so an ad can be ready for the next share.
        // The share button replaces this listener with its own.
        adMobIntAd = new InterstitialAd(this);
        adMobIntAd.setAdUnitId(getString(R.string.interestitialad));
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobIntAd.loadAd(adRequest);
        adMobIntAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adMobIntAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adMobIntAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                adMobIntAd.loadAd(new AdRequest.Builder().build());
            }
        });


    }
    /**
     * Starts another interstitial load after a shared picture's ad closes; any exception is only
     * printed.
     */
    private void requestNewInterstitial() {
        try {

            adMobIntAd.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){
            e.printStackTrace();}
    }
}
