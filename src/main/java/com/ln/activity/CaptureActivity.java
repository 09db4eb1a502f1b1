/*
 * Scans QR codes from the camera preview and signs the user in at the activity they name. The
 * camera is held only between onResume and onPause. The preview starts once both the camera and
 * the surface exist, whichever comes second. Each one-shot frame is decoded on its own thread, and
 * the result returns to handler on the main thread. A failed decode asks for the next frame, a
 * success opens the confirm dialog, and a confirmed sign-in runs Sign, whose reply also returns to
 * handler.
 */
package com.ln.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 扫一扫: the sign-in at an activity. The camera's preview frames are decoded with ZXing, one at a time on
 * a worker thread, until one holds a QR code, whose text is the activity's ActivityId. After 确认签到 the
 * sign-in goes to the backend with the last known location; the screen closes once it succeeds.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Open only between onResume and onPause and null otherwise, which scanNextFrame and
	 * surfaceCreated check.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set while the preview surface exists; together with camera it decides whether onResume or
	 * surfaceCreated starts the preview.
	 */
	private boolean hasSurface = false;
	private PromptMessage mPromptMessage;
	/**
	 * The sign-in request in flight; while it is non-null, Sign ignores further confirmations
	 * until handler clears it.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		findViewById(R.id.ly_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here rather than in onCreate, so the camera is held only while the screen is in
		// front.
		camera = Camera.open();
		// Rotates only what is displayed for the portrait screen; the frame bytes given to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// If the surface appeared while paused, surfaceCreated found no camera and skipped the
		// preview, so it starts here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending callback is cleared before release, so no frame arrives for a released
		// camera.
		camera.setOneShotPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			// The display must be set before startPreview. The one-shot callback delivers a single
			// frame and must be re-armed for each further one.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Asks the camera for the next frame to decode, unless the screen has paused since. */
	private void scanNextFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/** The frame's first plane is its luminance (the preview format NV21), which is all that ZXing reads. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		// The size is read on the main thread while the camera is open, since the worker may still
		// run after onPause.
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The crop is the whole frame, from (0,0) at full width and height, and false
					// means no horizontal flip.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0,
							0, size.width, size.height, false);
					msg.obj = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					msg.what = R.id.decode_succeeded;
				} catch (ReaderException e) {
					// Any ReaderException, whether no code was found or a code was unreadable,
					// leads to the next frame.
					msg.what = R.id.decode_failed;
				}
				// Results always go through handler, so dialogs and re-arming the camera happen on
				// the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// decode_succeeded carries the QR text and decode_failed carries nothing; any other
			// what is the sign-in reply sent by Sign with what 0.
			if (msg.what == R.id.decode_succeeded) {
				SignDialog(msg.obj.toString());
			} else if (msg.what == R.id.decode_failed) {
				scanNextFrame();
			} else {
				// Clearing thread lets a later confirmation start a new sign-in after a refusal.
				thread = null;
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// getString turns a JSON boolean true into "true", so both a boolean and a
					// string reply are accepted.
					if (obj.getString("success").equals("true")) {
						// The reply's message is shown, and the screen closes 1500 ms later so
						// that it can be read.
						mPromptMessage.LoadingPrompt(true, obj.getString("message"));
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1500);
					} else {
						// Scanning goes on once the refusal has been read.
						mPromptMessage.ErrorPrompt(obj.getString("message"), 2);
						postDelayed(new Runnable() {
							@Override
							public void run() {
								scanNextFrame();
							}
						}, 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * No frame is requested while the dialog is up, so decoding pauses until the user answers.
	 */
	private void SignDialog(final String activityId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(getApplicationContext(), R.layout.dialog_quit, null);
		TextView yes = (TextView) view.findViewById(R.id.tv_yes);
		TextView no = (TextView) view.findViewById(R.id.tv_no);
		TextView title = (TextView) view.findViewById(R.id.tv_dialogtitle);
		title.setText("确认签到");
		builder.setView(view);
		// Scanning resumes only from 取消, so the dialog cannot be dismissed otherwise.
		builder.setCancelable(false);
		final AlertDialog alertDialog = builder.show();
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scanning is not re-armed here; after Sign the screen either closes or handler
				// re-arms it after a refusal.
				alertDialog.dismiss();
				Sign(activityId);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				scanNextFrame();
			}
		});
	}

	private void Sign(final String activityId) {
		// A second confirmation while a request is pending does nothing.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在签到");
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			// Takes the first enabled provider that has a cached fix. No new fix is requested, so
			// location stays null if none has one.
			for (String provider : lm.getProviders(true)) {
				last = lm.getLastKnownLocation(provider);
				if (last != null) {
					break;
				}
			}
			final Location location = last;
			thread = new Thread() {
				@Override
				public void run() {
					try {
						// Longitude and latitude are passed as null when no provider had a fix.
						String result = Basic.inTerfaceLoading.Sign(Basic.UserId, activityId,
								location == null ? null : location.getLongitude(),
								location == null ? null : location.getLatitude());
						Message msg = new Message();
						// what 0 routes the reply to the sign-in branch of handler.
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
}
