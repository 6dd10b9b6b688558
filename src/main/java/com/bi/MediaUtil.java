/*
 * Drives picking or capturing an image or video for a host activity and delivers the result to
 * overridable callbacks. Activity results arrive through onReceive as Intents under the key
 * "onActivityResult", and their request and result codes are unpacked into onActivityResult.
 * Images from the gallery or camera both land in one temp file, go through the crop screen and
 * come back as a Bitmap. Videos are resolved to a path and returned as a Uri. Only one instance is
 * registered at a time, and it unregisters after a crop or video result, an unknown request code
 * or any non-OK result.
 */
package com.bi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.bi.util.InternalStorageContentProvider;
import com.bi.util.SimpleReceiver;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens gallery/camera for picking an image or video. Images are then opened
 * in the cropping window. Results are delivered to onImageReceived or
 * onVideoReceived.
 * 
 */
public class MediaUtil extends SimpleReceiver<Intent> {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from one another.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final int REQUEST_CODE_VIDEO = 0x4;
	public static final int REQUEST_CODE_TAKE_VIDEO = 0x5;

	public static final String TAG = "CropIntent";

	private Activity activity;

	/**
	 * Crop aspect ratio and output size in pixels; by default the crop is a square 512 by 512.
	 */
	protected int ASPECT_X = 1;
	protected int ASPECT_Y = 1;
	protected int OUTPUT_X = 512;
	protected int OUTPUT_Y = 512;
	private File mFileTemp;
	/**
	 * The single registered instance, kept static so that a new MediaUtil can unregister the
	 * previous one.
	 */
	private static MediaUtil current;

	/**
	 * Replaces any earlier registered instance, so only the newest MediaUtil receives results.
	 */
	@Override
	public void register(Context ctx, String key) {
		if (current != null) {
			current.unregister();
		}
		current = this;
		super.register(ctx, key);
	}

	@Override
	public void unregister() {
		super.unregister();
		current = null;
	}

	public MediaUtil(Activity activity) {
		this.activity = activity;
		register(activity, "onActivityResult");
		String state = android.os.Environment.getExternalStorageState();
		// The same temp file serves as camera output, gallery copy and crop input.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getActivity().getFilesDir(),
					InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
		}
	};

	/**
	 * Width and height set both the ratio and the size: (800, 600) crops to 4:3 and outputs 800 by
	 * 600 pixels.
	 */
	public MediaUtil(Activity activity, int width, int height) {
		this(activity);
		ASPECT_X = width;
		ASPECT_Y = height;
		OUTPUT_X = width;
		OUTPUT_Y = height;
	};

	protected void takeVideo() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Limits recording to 10 seconds.
		takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		getActivity().startActivityForResult(takeVideoIntent,
				REQUEST_CODE_TAKE_VIDEO);
	}

	public Activity getActivity() {
		return activity;
	}

	protected void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// The camera writes straight into the temp file, which startCropImage later passes
				// to the crop screen.
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// No external storage: let the camera write through the internal content provider
				mImageCaptureUri = InternalStorageContentProvider
						.getContentURI(getActivity());
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			getActivity().startActivityForResult(intent,
					REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {

			// A missing camera app is only logged; no result comes back, so the instance stays
			// registered.
			Log.d(TAG, "cannot take picture", e);
		}
	}

	protected void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		getActivity().startActivityForResult(photoPickerIntent,
				REQUEST_CODE_GALLERY);
	}

	protected void openVideo() {
		Intent videoPickerIntent = new Intent(Intent.ACTION_PICK);
		videoPickerIntent.setType("video/*");
		getActivity().startActivityForResult(videoPickerIntent,
				REQUEST_CODE_VIDEO);
	}

	private void startCropImage() {
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);

		// Only positive values are passed, so a zero or negative setting leaves that extra off the
		// crop intent.
		if (ASPECT_X > 0) {
			intent.putExtra("aspectX", ASPECT_X);
		}
		if (ASPECT_Y > 0) {
			intent.putExtra("aspectY", ASPECT_Y);
		}
		if (OUTPUT_X > 0) {
			intent.putExtra("outputX", OUTPUT_X);
		}
		if (OUTPUT_Y > 0) {
			intent.putExtra("outputY", OUTPUT_Y);
		}

		getActivity().startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("onActivityResult:", requestCode + ":" + resultCode + ":"
				+ getActivity().getClass().getName());
		// A cancelled or failed result ends this instance's registration, so it no longer holds the
		// activity.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:

				// The picked content is copied into the temp file so that the crop screen can read
				// it by path. Any failure is logged and cropping is skipped, which leaves the
				// instance registered.
				try {
					Log.v("Profile:onActivityResult:1:",
							(resultCode != Activity.RESULT_OK) + ":"
									+ getActivity().getClass().getName());
					try (InputStream inputStream = getActivity()
							.getContentResolver().openInputStream(
									data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(
									mFileTemp)) {
						copyStream(inputStream, fileOutputStream);
					}
					Log.v("Profile:onActivityResult:2:",
							(resultCode != Activity.RESULT_OK) + ":"
									+ getActivity().getClass().getName());
					startCropImage();

				} catch (Exception e) {

					Log.e(TAG, "Error while creating temp file", e);
				}

				break;
			case REQUEST_CODE_TAKE_PICTURE:
				startCropImage();
				break;
			case REQUEST_CODE_CROP_IMAGE:

				// A crop result without an image path returns early and does not unregister.
				String path = data.getStringExtra("image-path");
				if (path == null) {

					return;
				}
				// The bitmap is decoded from the temp file rather than the returned path; the crop
				// screen was given that same path.
				Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				onImageReceived(bitmap);
				unregister();

				break;
			// Recorded and picked videos share one handling path through the fall-through.
			case REQUEST_CODE_TAKE_VIDEO:

			case REQUEST_CODE_VIDEO:

				// The content URI is turned into a file path, which is parsed back into a Uri for
				// the callback.
				onVideoReceived(Uri.parse(Util.getRealPathFromURI(getActivity(),
						data.getData())));
				unregister();
				break;
			default:
				unregister();
				break;
			}
		} else {
			unregister();
		}
	}

	/**
	 * Empty by default; a subclass overrides it to receive the video as a Uri parsed from its file
	 * path.
	 */
	protected void onVideoReceived(Uri data) {
	};

	/**
	 * Copies in 1 KB chunks until read returns -1, and writes nothing for empty input. Neither
	 * stream is closed here, so callers must close them, as the gallery branch does with
	 * try-with-resources.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Shows a two-item chooser; the choice starts the gallery or camera flow, whose result later
	 * returns through onReceive.
	 */
	public void getPicture() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(Util.setSpannableFont("Ambil dari"));
		ad.setItems(new CharSequence[] {
				Util.setSpannableFont("Album"),
				Util.setSpannableFont("Kamera") },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is "Album" and 1 is "Kamera", matching the item order. The
						// picker starts here, so a missing one is caught here.
						try {
							if (which == 0) {
								openGallery();
							} else if (which == 1) {
								takePicture();
							}
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Oops, your device doesn't support capturing images!";
							Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
		AlertDialog alert = ad.create();
		alert.show();
	}

	/**
	 * Same chooser as getPicture but for video: the first item picks an existing video and the
	 * second records a new one.
	 */
	public void getVideo() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(Util.setSpannableFont("Ambil dari"));
		ad.setItems(new CharSequence[] {
				Util.setSpannableFont("Album"),
				Util.setSpannableFont("Kamera") },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == 0) {
								openVideo();
							} else if (which == 1) {
								takeVideo();
							}
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Oops, your device doesn't support capturing images!";
							Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
		AlertDialog alert = ad.create();
		alert.show();
	}

	/**
	 * Empty by default; it receives the decoded cropped bitmap, which is null if BitmapFactory
	 * cannot decode the file.
	 */
	protected void onImageReceived(Bitmap bm) {

	}

	/**
	 * Expects the extras to carry REQUEST_CODE and RESULT_CODE ints. A missing one reads as 0, and
	 * a result code of 0 is not RESULT_OK, so the instance unregisters.
	 */
	@Override
	public void onReceive(Intent data) {
		onActivityResult(data.getExtras().getInt("REQUEST_CODE"),
				data.getExtras().getInt("RESULT_CODE"), data);
	}
}
