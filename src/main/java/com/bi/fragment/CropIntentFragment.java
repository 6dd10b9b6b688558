/*
 * Lets a subclass obtain an image from the gallery or camera, or a video from a picker or
 * recorder, and hands each result back through callbacks. mFileTemp, chosen in onAttach, is the
 * scratch file the image paths share: the camera writes there, gallery picks are copied into it,
 * the crop activity is given its path, and the cropped bitmap is decoded from it for
 * onImageReceived. onAttach therefore has to run before any start method or result. Video results
 * go to onVideoReceived, which does nothing unless overridden. Two helpers set the action bar icon
 * from a loaded image and save a bitmap under a time-based name.
 */
package com.bi.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bi.Util;
import com.bi.listener.LoadListener;
import com.bi.util.InternalStorageContentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;

/**
 * Helper abstract fragment class to create an action bar setup with crop ability
 */
public abstract class CropIntentFragment extends DialogFragment {

    static final public String TAG = "CropIntent";

    /**
     * Code used to start gallery intent
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    /**
     * Code used to start take picture intent
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Code used to start cropping intent
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Code used to start video picker intent
     */
    public static final int REQUEST_CODE_VIDEO = 0x4;
    /**
     * Code used to start video capture intent
     */
    public static final int REQUEST_CODE_TAKE_VIDEO = 0x5;

    /**
     * Null until onAttach runs, so the capture, pick and crop methods and onActivityResult all
     * need the fragment attached.
     */
    private File mFileTemp;
    /**
     * These four values are passed to the crop activity; a subclass may change them before
     * cropping starts, and a value of zero or less leaves that extra out.
     */
    protected int ASPECT_X = 1;
    protected int ASPECT_Y = 1;
    protected int OUTPUT_X = 512;
    protected int OUTPUT_Y = 512;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // External storage is used when mounted, else the app's private files dir; the name is
        // fixed, so each new capture or pick overwrites the last one.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

    }

    /**
     * Shows a dialog to choose the image source: the gallery or the camera.
     */
    public void getPicture() {
        try {
        	AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        	ad.setTitle(Util.setSpannableFont("Ambil dari"));
        	CharSequence [] ap = new CharSequence[]{Util.setSpannableFont("Album"),Util.setSpannableFont("Kamera")};
        	ad.setItems(ap, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 opens the gallery and item 1 the camera; any other index does
					// nothing.
					if(which==0){
						openGallery();
					}
					else if(which==1){
						takePicture();
					}
				}
			});
        	AlertDialog alert = ad.create();
        	alert.show();
        	
        } catch (ActivityNotFoundException e) {
            String errorMessage = "Oops, your device doesn't support capturing images!";
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open camera to take a picture.<br/>
     * Take picture from camera is uses an intent to open the camera and sets the
     * (extra) output URI to a temporary file.
     */
    protected void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The target follows the same storage check as onAttach: a file URI to mFileTemp when
            // external storage is mounted, otherwise a content URI from
            // InternalStorageContentProvider, since the camera app runs in another process and
            // cannot open a private file path.
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
            	mImageCaptureUri = InternalStorageContentProvider.getContentURI(getActivity());
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            intent.putExtra("return-data", true);
            // The result comes back to onActivityResult under REQUEST_CODE_TAKE_PICTURE, which
            // goes straight to cropping.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d("CropIntent", "cannot take picture", e);
        }
    }
    
    /**
     * Records to the same target as takePicture; the result reaches onVideoReceived as a file URI
     * of mFileTemp.
     */
    protected void takeVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
            	mImageCaptureUri = InternalStorageContentProvider.getContentURI(getActivity());
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } catch (ActivityNotFoundException e) {
            Log.d("CropIntent", "cannot take picture", e);
        }
    }

    /**
     * Open image gallery intent to select image.
     */
    protected void openGallery() {
        // The picked image arrives as a content URI in onActivityResult, which copies it into
        // mFileTemp before cropping.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
    /**
     * The picked video's URI is passed unchanged to onVideoReceived; no copy is made.
     */
    protected void openVideo() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("video/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_VIDEO);
    }

    /**
     * Start the cropping activity and process the image
     */
    private void startCropImage() {
        // The crop activity reads its source from mFileTemp's path, so the temp file must already
        // hold the image when this runs.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        // With the default fields the intent asks for a 1:1 crop scaled to 512 by 512.
        if (ASPECT_X > 0)
            intent.putExtra("aspectX", ASPECT_X);
        if (ASPECT_Y > 0)
            intent.putExtra("aspectY", ASPECT_Y);
        if (OUTPUT_X > 0)
            intent.putExtra("outputX", OUTPUT_X);
        if (OUTPUT_Y > 0)
            intent.putExtra("outputY", OUTPUT_Y);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Handles the results of the gallery, camera, crop and video intents started by this
     * fragment. Results that are not OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results end here, without reaching super.onActivityResult.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                startCropImage();
                break;

            case REQUEST_CODE_GALLERY:

                try {
                    // The gallery returns a content URI while cropping works from a file path, so
                    // the image is copied into mFileTemp first; try-with-resources closes both
                    // streams before cropping starts.
                    try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                            FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }

                    startCropImage();

                } catch (Exception e) {
                    Log.e("CropIntent", "Error while creating temp file", e);
                }

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // A missing image-path extra is treated as no result; the path's value is not
                // used, as the bitmap is read from mFileTemp.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                
                // decodeFile returns null when the file cannot be decoded, so onImageReceived may
                // receive null.
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                onImageReceived(bitmap);
                break;
                
            case REQUEST_CODE_VIDEO:
            	onVideoReceived(data.getData());
            	break;
            case REQUEST_CODE_TAKE_VIDEO:
            	onVideoReceived(Uri.fromFile(mFileTemp));
            	break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Empty by default, so video results are dropped unless a subclass overrides this.
     */
    protected void onVideoReceived(Uri data) {
	}

	/**
	 * Called with the cropped bitmap, which can be null if the temp file could not be decoded.
	 */
	protected abstract void onImageReceived(Bitmap bm);

    /**
     * Copies the input stream to the output stream, used to create the temporary file
     * that is later sent to the crop feature.
     *
     * @param input  The input stream
     * @param output The output stream
     * @throws IOException when one of the file access fails.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in chunks of up to 1024 bytes until read returns -1; neither stream is closed
        // here, so the caller owns both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

    /**
     * The URI is fullPath and name joined with no separator added, so fullPath must end with one;
     * name is also handed to LoadListener.
     */
    protected void loadImageToIcon(String fullPath, String name) {
    	 
	    ImageLoader.getInstance().loadImage(fullPath + name, new LoadListener(name) {
	        @Override
	        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

	            // Loading is asynchronous and may finish after the fragment is detached, in which
	            // case no icon is set.
	            if (getSupportActivity() != null && getSupportActivity().getSupportActionBar() != null) {
                    getSupportActivity().getSupportActionBar().setIcon(new BitmapDrawable(getResources(), loadedImage) {
                                                                    @Override
                                                                    public int getIntrinsicWidth() {
                                                                        return 60;
                                                                    }

                                                                    @Override
                                                                    public int getIntrinsicHeight() {
                                                                        return 60;
                                                                    }
                                                                });
                }
	        }
	    });
	}
    
    protected String savePhoto(Bitmap photo) throws IOException {
       
        // The name is the current time in milliseconds plus .jpg, created inside
        // Util.downloadFolder; only the bare name is returned, so callers resolve it against that
        // folder.
        String name = System.currentTimeMillis()+".jpg";
        File file = new File(Util.downloadFolder, name);
        file.createNewFile();

        OutputStream os = new FileOutputStream(file);

        photo.compress(Bitmap.CompressFormat.PNG, 90, os);
        os.close();
        return name;
	   }

}
