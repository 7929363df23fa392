/*
 * Plays one entry of the shared list Activity_Sound.Struct_Sounds, chosen by the "sound_id" intent
 * extra, either from a local copy under external storage or streamed from the entry's contentdata.
 * onCreate shows a loading dialog and then calls play. For a streamed sound, a background thread
 * prepares the player and onPrepared dismisses the dialog, fills the labels, starts playback and
 * begins the once-a-second seek bar refresh. next, previous and onCompletion tear down the current
 * player and any pending thread, then repeat showProgress and play with the shifted index.
 * onCreate also sizes the header lines and picture frame from the screen size and loads the cover
 * image through Universal Image Loader.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class Activity_SoundPlayer extends Activity implements OnClickListener,
		OnTouchListener, OnCompletionListener, OnBufferingUpdateListener,
		OnPreparedListener {

	private MediaPlayer mediaPlayer;
	private ImageView bline, tline;
	private TextView title_sound;
	private TextView total_time;
	private TextView current_time;
	private SeekBar seekBarProgress;
	boolean isPlaying = false;
	private ImageView share;
	private CheckBox download;
	private ImageView setToReington;
	private ImageView btnPrv, btnNxt, btn_home_menu;
	private ImageView buttonPlayPause;
	private TextView title_sound_select;
	/**
	 * The font is loaded from assets when the activity object is constructed, before onCreate
	 * runs, so G.context must already be set by then.
	 */
	private Typeface tf = Typeface.createFromAsset(
			G.context.getAssets(),
			"fonts/koodak.TTF");
	private ProgressDialog progressDialog;
	/**
	 * Joined with the external storage root and "/sounds/" plus the entry name in play and
	 * sharefile, so both methods look up the same local file.
	 */
	String gardetraPath = "/Gardetra/Labbaik/";
	/**
	 * Created on the UI thread with the activity, so the progress updater's delayed runnables run
	 * there. onDestroy removes whatever is still queued.
	 */
	private final Handler handler = new Handler();
	/**
	 * The background prepare thread of the current streamed sound. It stays null for a first local
	 * sound and is reset to null by next and previous after interrupting it.
	 */
	Thread thread;
	/**
	 * Index into Activity_Sound.Struct_Sounds. next and previous only step it while it stays
	 * between 0 and size-1.
	 */
	private int sound_id;
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Duration used both as the seek bar's percentage base and for the total time label.
	 */
	private int mediaFileLengthInMilliseconds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_player);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		Bundle extra = getIntent().getExtras();
		sound_id = extra.getInt("sound_id");
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Shown before play so that onPrepared or the stream's failure handler has a dialog to
		// dismiss.
		showProgress();
		play(sound_id);

		// ************* create line *************
		final Drawable d = getResources().getDrawable(R.drawable.ic_tahzib_right);
		final RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header_gallry);
		// Run through post so the sizes are applied after the first layout pass. Example for a
		// 720x1280 screen: the header is 1280/13 = 98 px high with 36 px side margins. tline sits
		// 5 px from the top and bline at 98-5 = 93 px, both inset on each side by the arrow
		// drawable's intrinsic width.
		rl_header.post(new Runnable() {
			@Override
			public void run() {
				LayoutParams param4 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screenHeight / 13);
				param4.setMargins(screenWidth / 20, 10, screenWidth / 20, 0);
				rl_header.setLayoutParams(param4);
				rl_header.getHeight();
				int w = d.getIntrinsicWidth();
				LayoutParams param = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 2);
				param.setMargins(w, 5, w, 0);
				tline.setLayoutParams(param);
				LayoutParams param3 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 2);
				param3.setMargins(w, screenHeight / 13 - 5, w, 0);
				bline.setLayoutParams(param3);
			}
		});
		// Frame width is the screen minus an eighth on each side, and the height keeps the
		// bitmap's aspect ratio. Example: a 720 px screen gives 720 - 90*2 = 540, and a 400x300
		// bitmap then gets height 300*540/400 = 405.
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.frame_player);
		int h1 = bd.getBitmap().getHeight();
		int w1 = bd.getBitmap().getWidth();
		int w2 = screenWidth - (screenWidth / 8) * 2;
		int h2 = (h1 * w2) / w1;
		RelativeLayout rl_pic = (RelativeLayout) findViewById(R.id.rl_grid);
		LayoutParams param1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h2);
		param1.setMargins(screenWidth / 8, 10, screenWidth / 8, 0);
		param1.addRule(RelativeLayout.BELOW, R.id.rl_header_gallry);
		rl_pic.setLayoutParams(param1);
		bd = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.bg_player);
		h1 = bd.getBitmap().getHeight();
		w1 = bd.getBitmap().getWidth();
		w2 = screenWidth - (screenWidth / 8) * 2;
		h2 = (h1 * w2) / w1;
		final ImageView pic = (ImageView) findViewById(R.id.pic);
		LayoutParams param2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h2);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pic.setLayoutParams(param2);
		pic.setPadding(15, 10, 15, 20);
		// The cover is only requested when the entry has an image address. Otherwise the view
		// keeps what the layout gives it.
		if (Activity_Sound.Struct_Sounds.get(sound_id).image != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.bg_no_pic)
					.showImageOnFail(R.drawable.bg_no_pic)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_pic_player);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Activity_Sound.Struct_Sounds.get(sound_id).image,
					pic, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							// Each FailReason type is mapped to a short message for the toast. The
							// spinner is hidden on failure, completion or cancellation alike.
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(view.getContext(), message,
									Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							spinner.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							spinner.setVisibility(View.GONE);
						}
					});
		}
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharefile();
			}
		});
		setToReington.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same "/sounds/" subfolder and entry name that play and sharefile use
				// to find a local copy.
				Download ds = new Download(Activity_SoundPlayer.this,
						Activity_Sound.Struct_Sounds.get(sound_id).contentdata,
						"/sounds/", Activity_Sound.Struct_Sounds.get(sound_id).name);
				ds.startDownload();
			}
		});
		btnNxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});
		btnPrv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				previous();
			}
		});
	}

	private void initView() {
		bline = (ImageView) findViewById(R.id.bline);
		tline = (ImageView) findViewById(R.id.tline);
		title_sound = (TextView) findViewById(R.id.title_sound_select);
		title_sound.setTypeface(tf);
		title_sound_select = (TextView) findViewById(R.id.title_sound_select);
		total_time = (TextView) findViewById(R.id.total_time_player);
		current_time = (TextView) findViewById(R.id.current_time_player);
		buttonPlayPause = (ImageView) findViewById(R.id.play);
		btnNxt = (ImageView) findViewById(R.id.btn_nxt_player);
		btnPrv = (ImageView) findViewById(R.id.btn_prv_player);
		btn_home_menu = (ImageView) findViewById(R.id.btn_home_menu);
		share = (ImageView) findViewById(R.id.song_share);
		setToReington = (ImageView) findViewById(R.id.song_set_Rington_dl);
		buttonPlayPause.setOnClickListener(this);
		btn_home_menu.setOnClickListener(this);

		seekBarProgress = (SeekBar) findViewById(R.id.seekBar1);
		// Progress runs 0..99, matching the percentage the updater writes.
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);
	}

	/**
	 * Method which updates the SeekBar primary progress by current song playing
	 * position
	 */
	private void primarySeekBarProgressUpdater() {
		// percentage of "was playing"/"song length"
		seekBarProgress.setProgress((int) (((float) mediaPlayer
				.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		// Example: at 30000 ms into a 120000 ms sound, the bar is set to 25 and the label reads
		// "0:30".
		current_time
				.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
		// Reschedules itself every 1000 ms only while the player reports playing, so a pause ends
		// the loop after one last update. Pressing play or onPrepared starts it again.
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_menu:
			// Opens Main, empties the shared sound list, then goes through onBackPressed so the
			// player is stopped and this activity finishes.
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			Activity_Sound.Struct_Sounds.clear();
			onBackPressed();
			break;

		case R.id.play:
			// isPlaying tracks the button state. The updater is called in both branches; after a
			// pause it refreshes once and does not reschedule.
			if (!isPlaying) {
				buttonPlayPause.setImageResource(R.drawable.bnt_puse);
				mediaPlayer.start();
				isPlaying = true;
			} else {
				buttonPlayPause.setImageResource(R.drawable.btn_play);
				mediaPlayer.pause();
				isPlaying = false;
			}
			primarySeekBarProgressUpdater();
			break;
		}
	}

	/**
	 * Uses the Activity context; the message text is shown as given.
	 */
	public void showProgress() {
		// The dialog can be cancelled with back, which leaves the player, but not by touching
		// outside it. Every showProgress replaces the reference that onPrepared dismisses.
		progressDialog = ProgressDialog.show(this, "",
				"درحال بارگیری...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						onBackPressed();
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Hours appear only when non-zero, minutes are never zero-padded and seconds always have two
	 * digits. Example: 3725000 ms gives 1 h, 2 min, 5 s, so "1:2:05"; 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		if (hours > 0) {
			finalTimerString = hours + ":";
		}
		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		return finalTimerString;
	}

	private void play(final int id) {
		// A fresh player is built on every call and its listeners are attached before any data
		// source is set.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ gardetraPath
				+ "/sounds/"
				+ Activity_Sound.Struct_Sounds.get(id).name);
		// The presence of the local file decides between streaming and playing from storage.
		if (!file.exists()) {
			Log.i("solgi", "id->" + id);
			// A sound with no local copy is streamed from contentdata. The blocking prepare() runs
			// off the UI thread; onPrepared reads the duration, and a failure is shown to the user.
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i("solgi",
								"link->"
										+ Activity_Sound.Struct_Sounds
												.get(id).contentdata);
						mediaPlayer
								.setDataSource(Activity_Sound.Struct_Sounds
										.get(id).contentdata);
						// prepare blocks until the stream is ready or fails. That is why it runs
						// on this thread, and it fires onPrepared on success.
						mediaPlayer.prepare();
						mediaFileLengthInMilliseconds = mediaPlayer
								.getDuration();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("solgi", "error->" + e.toString());
						// next(), previous(), back and onDestroy interrupt the thread of a sound they leave.
						if (!Thread.currentThread().isInterrupted())
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(Activity_SoundPlayer.this, "مشکل در ارتباط! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
								}
							});
					}
				}
			});
			thread.start();
		} else {
			setToReington.setVisibility(View.INVISIBLE);
			// A local copy exists, so it is played from storage through MediaPlayer.create, which
			// replaces the player made above, released first. The download button is hidden
			// because there is nothing to fetch.
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(this, Uri
					.parse(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ gardetraPath
							+ "/sounds/"
							+ Activity_Sound.Struct_Sounds.get(id).name));
			// The duration is read right away because create returns an already prepared player.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
			mediaPlayer.setOnPreparedListener(this);
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * After release this player object can no longer be used; play must create a new one.
	 */
	private void stop() {
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	private void next() {
		// At the last index only a toast is shown, and the current player is left as it is.
		if (sound_id != Activity_Sound.Struct_Sounds.size() - 1) {
			pause();
			if (thread != null) {
				thread.interrupt();
				thread = null;
				// Detaching the listener stops the old player's prepare from later starting
				// playback once the user has moved on, since interrupt alone does not end a
				// blocking prepare.
				mediaPlayer.setOnPreparedListener(null);

			}
			// The old player is stopped and released before play overwrites the field with a new
			// one.
			stop();
			sound_id++;
			showProgress();
			play(sound_id);
		} else
			Toast.makeText(this, "انتهای لیست", Toast.LENGTH_SHORT).show();
	}

	private void previous() {
		if (sound_id != 0) {
			pause();
			if (thread != null) {
				thread.interrupt();
				thread = null;
				mediaPlayer.setOnPreparedListener(null);
			}
			stop();
			sound_id--;
			showProgress();
			play(sound_id);
		} else
			Toast.makeText(this, "انتهای لیست", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
		if (v.getId() == R.id.seekBar1) {
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				// Converts the bar's 0..99 value to milliseconds. Example: with a 200000 ms sound
				// and progress 50, 2000*50 = 100000. Integer division drops the remainder of the
				// duration. No seek happens while paused.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
		// Returning false lets the SeekBar still handle the touch and move its thumb.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		buttonPlayPause.setImageResource(R.drawable.btn_play);
		// Moves on automatically. At the last sound, next only shows its end-of-list toast, so the
		// button stays on the play icon.
		next();
	}

	/**
	 * The percent buffered from the stream is drawn as the bar's secondary progress.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		/** Method which updates the SeekBar secondary progress by current song loading from URL position*/
		seekBarProgress.setSecondaryProgress(percent);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The duration is read from the prepared player passed in, which is also the one started
		// below.
		mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
		progressDialog.dismiss();
		buttonPlayPause.setImageResource(R.drawable.bnt_puse);
		total_time.setText(milliSecondsToTimer(mediaFileLengthInMilliseconds));
		title_sound_select
				.setText(Activity_Sound.Struct_Sounds.get(sound_id).title);
		mediaPlayer.start();
		isPlaying = true;
		Log.i("solgi", "Prepared");
		primarySeekBarProgressUpdater();

	}

	void downloadFile() {
	}

	void sharefile() {
		File myFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ gardetraPath
				+ "/sounds/"
				+ Activity_Sound.Struct_Sounds.get(sound_id).name);
		if (myFile.exists()) {
			Uri uri = Uri.fromFile(myFile);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "Share Sound File"));
		} else {
			Toast.makeText(this,
					"ابتدا صوت را دانلود کنید",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers a fixed file name at the external storage root in MediaStore with ringtone flags,
	 * then makes the inserted row the default ringtone.
	 */
	void setRington() {
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, "downloaded_file.mp3");

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "RingToneName");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, "ArtistNameHere");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE, newUri);
	}

	@Override
	public void onBackPressed() {

		// The pending stream thread is interrupted and its listener removed so a late prepare does
		// not start playback after leaving. stop is only called when the button state says
		// playing.
		if (thread != null) {
			thread.interrupt();
			mediaPlayer.setOnPreparedListener(null);
		}
		if (isPlaying) {
			mediaPlayer.stop();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (thread != null)
			thread.interrupt();
		// Dropping queued updater runnables keeps them from querying the player after it is
		// released on the next line.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}
}
