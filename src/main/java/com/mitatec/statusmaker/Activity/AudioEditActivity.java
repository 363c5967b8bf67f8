/*
 * Lets the user choose a time range of an audio file, preview it, and decorate an on-screen layout
 * with a centre photo, a background image or colour, and draggable text tags. It then renders that
 * layout to a JPEG and has FFmpeg combine the still image with the chosen audio range into an MP4.
 * The audio path and its duration in ms come either from the "path" and "duration" extras or from
 * an ACTION_SEND audio share, and onCreate refuses a missing path or a zero duration. The range
 * bar sets startMs and endMs, which both preview playback (seekTo plus a delayed stopRunnable on
 * handler) and conversion read. Saving runs startConversion, saveCenterImage, startEncoding and
 * encodeVideo in that order, and the FFmpeg callbacks drive the static loading dialog and the
 * static converting flag before returning to MainActivity.
 */
package com.mitatec.statusmaker.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appyvet.materialrangebar.RangeBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitatec.statusmaker.AdsHandler;
import com.mitatec.statusmaker.AppConstants;
import com.mitatec.statusmaker.R;
import com.mitatec.statusmaker.UriPathResolver;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.gummybutton.GummyButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libs.mjn.prettydialog.PrettyDialog;

import org.apache.commons.io.FileUtils;

import unnamed.ColorChangeListener;
import unnamed.ColorPickerBuilder;
import unnamed.ColorPickerStyle;
import unnamed.ColorSelectListener;
import unnamed.FfmpegHelper;
import unnamed.FfmpegResponseHandler;
import unnamed.PrettyDialogClickListener;

public class AudioEditActivity extends AppCompatActivity {


    /**
     * Pixel distance between the finger's raw Y at ACTION_DOWN and the dragged tag's topMargin,
     * kept so the tag moves with the finger instead of jumping its top edge to the touch point.
     */
    public int touchOffset;
    public boolean seeking;
    public RelativeLayout mainLayout;
    public TextView startText;
    public TextView endText;
    public RangeBar seekBar;
    /**
     * Audio location handed to MediaPlayer through Uri.parse and to FFmpeg as the audio input;
     * onCreate finishes the activity when it is null or empty.
     */
    public String path = "";
    /**
     * Start of the selected range in ms; 0 after onCreate, afterwards a multiple of duration/100
     * set by the range bar listener.
     */
    public int startMs;
    /**
     * End of the selected range in ms; the full duration after onCreate. endMs - startMs is both
     * the stop delay for preview and the clip length for encoding.
     */
    public int endMs;
    public ImageView circleImage;
    public ImageView playButton;
    public TextView positionText;
    public ImageView bgImage;
    public ImageView bgChangeImage;
    /**
     * Display height in pixels, read once in initViews and used as the lower limit when dragging
     * text tags.
     */
    public int screenHeight;

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; it only runs stopRunnable.
     */
    public Handler handler = new Handler();
    /**
     * A single player reused for every preview; onDestroy releases it and sets it to null, which
     * the position timer checks.
     */
    public MediaPlayer player = new MediaPlayer();
    /**
     * Replaced by a new Timer on each play; the old one cancels itself once playback stops.
     */
    public Timer timer;
    public Context context;
    /**
     * Close buttons of every added text tag, hidden before saving so they are not drawn into the
     * captured image.
     */
    public ArrayList<ImageView> tagViews = new ArrayList<>();
    /**
     * Duration in ms as a decimal string, parsed again with Integer.parseInt wherever it is
     * needed.
     */
    public String durationText;
    /**
     * Static so FFmpeg callbacks and static accessors can reach it; a new instance is taken from
     * each loading dialog in startConversion.
     */
    public static AnimatedCircleLoadingView circleLoadingView;
    /**
     * Created anew for each conversion in startConversion; dismissLoading and returnToMain assume
     * it is already set.
     */
    public static Dialog loadingDialog;
    /**
     * True from FFmpeg onStart until onFailure, onFinish or onSuccess; while true, startConversion
     * shows a toast instead of starting another job. Being static, it spans activity instances.
     */
    public static Boolean converting = false;
    public PrettyDialog convertDialog;

    /**
     * Last percentage computed from an FFmpeg progress line.
     */
    public int progressPercent = 0;

    /**
     * Posted with a delay of endMs - startMs after a range change and on each play, so playback
     * halts at the end of the selected range.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                player.stop();
                playButton.setImageResource(R.drawable.ic_play_audio);
            }
        }
    };

    /**
     * Sets the data source and prepares synchronously. An IOException is only logged, leaving the
     * player unprepared. Called once from onCreate; togglePlayback later resets and prepares the
     * player again for each play.
     */
    public void prepareMedia() {
        try {
            player.setDataSource(AudioEditActivity.this, Uri.parse(path));
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                final Uri uri = data.getData();
                // Glide is given the path returned by UriPathResolver, not the Uri itself; the
                // null check below only guards the Uri.
                String mResolvedPath = UriPathResolver.getPath(this,uri);

                if (uri != null) {
                    Glide.with(context).load(mResolvedPath).into(circleImage);
                    AdsHandler.getInstance().showAd();
                } else {
                    Toast.makeText(this, "Cannot retrieve the selected image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 202) {
                Uri uri = data.getData();
                String mResolvedPath = UriPathResolver.getPath(this,uri);

                if (uri != null) {
                    // centerCrop scales the picked image to fill the background view, cropping any
                    // overflow.
                    Glide.with(context).load(mResolvedPath).apply(new RequestOptions().centerCrop()).into(bgChangeImage);
                    AdsHandler.getInstance().showAd();
                }

                else {
                    Toast.makeText(this, "Cannot retrieve the selected image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        final PrettyDialog dialog = new PrettyDialog(this);
        dialog.b("Do you really want to exit ?");
        dialog.a("Your progress cannot be recovered");
        dialog.setCancelable(true);
        dialog.a(R.drawable.pdlg_icon_close);
        dialog.b(android.R.color.black);
        dialog.a(new PrettyDialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.a("Yes", R.color.pdlg_color_white, R.color.pdlg_color_red, new PrettyDialogClickListener() {
            @Override
            public void onClick() {
                if (player.isPlaying())
                    player.stop();
                finish();
            }
        });
        dialog.a("No", R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);
        AdsHandler.getInstance().loadBanner(findViewById(R.id.adView));
        tagViews.clear();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        context = this;
        // The result of the support check is discarded here; encodeVideo checks support again
        // before running.
        initFfmpeg();
        initViews();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared audio stream resolves path and durationText from EXTRA_STREAM. A share with a
        // non-audio type leaves path empty, so the check below finishes the activity.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("audio/")) {
                handleSendIntent(intent);
            }
        } else {
            if (intent != null) {
                this.path = intent.getStringExtra("path");
                this.durationText = intent.getStringExtra("duration");
            }
        }
        // Null or empty path, missing duration, or zero duration finishes the activity; return
        // stops the rest of setup from running. A non-numeric duration string makes
        // Integer.parseInt throw NumberFormatException.
        if (path == null || path.equals("") || durationText == null || Integer.parseInt(durationText) == 0) {
            Toast.makeText(context, "This is an unsupported file format", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startText.setText("00:00");
        this.endText.setText(formatTime(Integer.parseInt(this.durationText)));
        this.startMs = 0;
        // The initial range covers the whole file.
        this.endMs = Integer.parseInt(this.durationText);
        prepareMedia();
        seekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int seek, int seekTo, String startLabel, String endLabel) {
                // Pin indices are scaled by duration/100 with integer division, so each step is
                // one hundredth of the duration, rounded down. Example: duration 95250 gives 952
                // ms per step, so pins 10 and 50 give startMs 9520 and endMs 47600.
                startMs = (Integer.parseInt(durationText) / 100) * seek;

                endMs = (Integer.parseInt(durationText) / 100) * seekTo;

                startText.setText(formatTime(startMs));

                endText.setText(formatTime(endMs));
                positionText.setText(formatTime(player.getCurrentPosition()));

                seeking = true;

                // Seeks only while playing; when stopped, togglePlayback seeks to startMs at the
                // next start.
                if (player.isPlaying())
                    player.seekTo(startMs);

                // Reposts the stop with the new range length measured from now, so a range change
                // during play restarts the stop countdown.
                handler.removeCallbacks(stopRunnable);
                handler.postDelayed(stopRunnable, (endMs - startMs));
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        if (player.getCurrentPosition() >= endMs) {
            if (player.isPlaying()) {
                player.stop();
                playButton.setImageResource(R.drawable.ic_play_audio);
            }
        }
    }

    /**
     * Releases the player and drops a pending stop. The position timer cancels itself once the
     * player is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(stopRunnable);
        player.release();
        player = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, and the fall-through, returns true, marking the item as handled.
        switch (item.getItemId()) {
            case R.id.menu_add_text: {
                showAddTextDialog();
                return true;
            }
            case R.id.menu_change_background: {
                // Offers two background options: a colour from the picker, or an image through
                // openImagePicker (request 202).
                final PrettyDialog dialog = new PrettyDialog(this);
                dialog.a(R.drawable.pdlg_icon_close);
                dialog.b(android.R.color.black);

                dialog.a(new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.b("Change Background Image");
                dialog.a("Select One of the option to customize your background...");

                dialog.a("Select Color", R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        ColorPickerBuilder builder = ColorPickerBuilder.with(AudioEditActivity.this);
                        builder.setTitle("Choose color");
                        builder.initialColor(getResources().getColor(R.color.wel_white));
                        builder.wheelType(ColorPickerStyle.WheelType.FLOWER);
                        builder.density(12);
                        builder.setOnColorChangedListener(new ColorChangeListener() {
                            @Override
                            public void onColorChanged(int color) {

                            }
                        });

                        builder.setPositiveButton("ok", new ColorSelectListener() {
                            @Override
                            public void onColorSelected(DialogInterface dialog1, int selectedColor, Integer[] allColors) {
                                // Clears any previously loaded background image so the chosen
                                // colour becomes visible.
                                bgChangeImage.setImageBitmap(null);
                                bgChangeImage.setBackgroundColor(selectedColor);
                            }
                        });
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.build().show();
                    }
                });

                dialog.a("Select Image", R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        openImagePicker();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
            case R.id.menu_change_center_photo : {
                pickCenterImage();
                return true;
            }
            case R.id.menu_save: {
                // Hides each tag's close button so captureLayout does not draw it into the saved
                // frame; null entries are skipped.
                for (int i = 0; i < tagViews.size(); i++) {
                    if (tagViews.get(i) != null)
                        tagViews.get(i).setVisibility(View.INVISIBLE);
                }
                startConversion();
                return true;
            }
            case R.id.menu_reset: {
                // On Yes, stops playback and restores the default centre and background images and
                // a transparent background colour.
                final PrettyDialog dialog = new PrettyDialog(this);
                dialog.setCancelable(true);

                dialog.a(R.drawable.pdlg_icon_close);
                dialog.b(android.R.color.black);

                dialog.a(new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });

                dialog.b("Do you really want to clear all the progress?");
                dialog.a("Your progress cannot be recovered");

                dialog.a("Yes", R.color.pdlg_color_white, R.color.pdlg_color_red, new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        if (player.isPlaying())
                            player.stop();
                        bgImage.setImageResource(R.drawable.center_image);
                        bgChangeImage.setImageBitmap(null);
                        bgChangeImage.setBackgroundColor(  getResources().getColor(R.color.transparent));
                        circleImage.setImageResource(R.drawable.large_icon);
                    }
                });

                dialog.a("No", R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Playback stops as soon as the reset dialog opens, before any choice is made.
                if (player.isPlaying())
                    player.stop();
                return true;
            }
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return true;
    }

    /**
     * Background-image picker; its result arrives in onActivityResult as request 202.
     */
    public final void openImagePicker() {
        Intent photoIntent = new Intent();
        photoIntent.setTypeAndNormalize("image/*");
        photoIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(photoIntent, getString(R.string.label_select_audio)), 202);
    }

    /**
     * Called from FFmpeg onFinish. It closes the loading dialog and opens MainActivity with
     * EXTRA_CONVERTED set to true; FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing
     * MainActivity in the task. It then shows an ad and finishes.
     */
    public void returnToMain() {
        circleLoadingView.h();
        loadingDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class)
                .putExtra(AppConstants.EXTRA_CONVERTED, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        AdsHandler.getInstance().showAd();
        finish();
    }

    /**
     * Centre-photo picker; its result arrives in onActivityResult as request 201.
     */
    public final void pickCenterImage() {
        Intent photoIntent = new Intent();
        photoIntent.setTypeAndNormalize("image/*");
        photoIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(photoIntent, getString(R.string.label_select_audio)), 201);
    }

    /**
     * Caches the views and the screen height. It must run before onCreate sets the texts or
     * listeners on these views.
     */
    public final void initViews() {
        this.mainLayout = findViewById(R.id.editAudiorelativeLayoutMainScreen);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;

        playButton = findViewById(R.id.editAudioImageViewPlayButton);

        seekBar = findViewById(R.id.editAudioRangeBarSeeker);

        startText = findViewById(R.id.editAudioTextViewFeedSliderStart);
        endText = findViewById(R.id.editAudioTextViewFeedSliderEnd);
        positionText = findViewById(R.id.editAudioTextViewFeedSliderCurrentPosition);

        circleImage = findViewById(R.id.editAudioImageViewCircleImage);
        bgImage = findViewById(R.id.bgimage);
        bgChangeImage = findViewById(R.id.bg_change_image);
    }


    /**
     * Closes the loading dialog when FFmpeg is unsupported or fails; it requires startConversion
     * to have created loadingDialog first.
     */
    public void  dismissLoading(){
        circleLoadingView.g();
        loadingDialog.dismiss();
    }


    /**
     * Toggles between stop and start. stop() leaves MediaPlayer in its stopped state, so the start
     * path calls reset, sets the source and prepares again before seeking to startMs. Each start
     * posts stopRunnable after endMs - startMs ms. An IOException is only logged and the play icon
     * stays.
     */
    public final void togglePlayback() {
        try {
            if (player.isPlaying()) {
                player.stop();
                playButton.setImageResource(R.drawable.ic_play_audio);
            } else {
                player.reset();
                player.setDataSource(AudioEditActivity.this, Uri.parse(path));
                player.prepare();
                // Starting the timer before start() is fine: its first tick posts through
                // runOnUiThread, and that check runs after this method has returned on the UI
                // thread.
                startPositionTimer();
                player.seekTo(startMs);
                player.start();
                handler.removeCallbacks(stopRunnable);
                handler.postDelayed(stopRunnable, (endMs - startMs));
                playButton.setImageResource(R.drawable.ic_pause_circle_outline);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }


    /**
     * Every 1000 ms, starting at once, updates positionText on the UI thread. The task cancels its
     * own timer when the player is null or no longer playing, so a stopped preview leaves no timer
     * running.
     */
    public final void startPositionTimer() {
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null || !player.isPlaying()) {
                            timer.cancel();
                            timer.purge();
                        } else {
                            positionText.setText(formatTime(player.getCurrentPosition()));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public final void initFfmpeg() {
        FfmpegHelper.getInstance(this).isSupported();
    }

    /**
     * Deletes and recreates the hidden .sys folder under the app folder on external storage, then
     * writes the captured mainLayout there as temp.jpg at JPEG quality 80. mkdir does not create
     * parents, so startConversion creates the app folder first. startConversion passes this same
     * temp.jpg path to the encoder.
     */
    public final void saveCenterImage() {
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER + "/.sys/";
        File sdImageMainDirectory = new File(filename);
        try {
            if (sdImageMainDirectory.exists()) {
                FileUtils.deleteDirectory(sdImageMainDirectory);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!sdImageMainDirectory.exists()) {
            sdImageMainDirectory.mkdir();
        }
        Bitmap image = captureLayout(mainLayout);
        OutputStream fout = null;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER + "/.sys/temp.jpg";
        try {
            fout = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
            image.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback first. While a conversion is running, it only shows a toast. Otherwise it
     * asks for confirmation, and Convert prepares folders, captures the frame, shows the loading
     * dialog and starts encoding. Any exception in that chain is only logged.
     */
    public void startConversion() {
        if (player.isPlaying())
            player.stop();
        if (converting) {
            Toast.makeText(this, "Please wait... Your previous request is on progress", Toast.LENGTH_SHORT).show();
        } else {
            convertDialog = new PrettyDialog(this);
            convertDialog.b("Convert to Video Status");
            convertDialog.a("This process may take some time to complete. So Please wait until it is done.");
            convertDialog.a(R.drawable.pdlg_icon_close);
            convertDialog.b(android.R.color.black);

            convertDialog.a(new PrettyDialogClickListener() {
                @Override
                public void onClick() {
                    convertDialog.dismiss();
                }
            });

            convertDialog.setCancelable(true);

            convertDialog.a("Convert", R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogClickListener() {
                @Override
                public void onClick() {
                    convertDialog.dismiss();

                    try {
                        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER;
                        File dir = new File(dirPath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        String audioDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER + "/Audio/";
                        File audioDir = new File(audioDirPath);
                        if (!audioDir.exists())
                            audioDir.mkdir();

                        saveCenterImage();

                        // formatTime yields mm:ss, so the range given to FFmpeg drops the
                        // milliseconds. Example: startMs 9520 and endMs 47600 give "00:09" and
                        // "00:38".
                        final String start = formatTime(startMs);
                        String time = formatTime((endMs - startMs));

                        // This local path shadows the audio path field, which is therefore passed
                        // explicitly as AudioEditActivity.this.path.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER + "/.sys/temp.jpg";

                        loadingDialog = new Dialog(AudioEditActivity.this);
                        // Not cancelable, so the dialog stays up until the FFmpeg callbacks
                        // dismiss it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setContentView(R.layout.progress_loading_view);
                        circleLoadingView = loadingDialog.findViewById(R.id.circle_loading_view);
                        circleLoadingView.f();
                        circleLoadingView.setPercent(0);
                        loadingDialog.show();
                        // The untruncated length in ms is passed as totalTime for progress
                        // percentages, while start and time are whole seconds.
                        startEncoding(path, AudioEditActivity.this.path, start, time, endMs - startMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            convertDialog.a("Cancel", R.color.pdlg_color_white, R.color.pdlg_color_red, new PrettyDialogClickListener() {
                @Override
                public void onClick() {
                    convertDialog.dismiss();
                }
            });

            convertDialog.show();
        }
    }

    /**
     * Shows a text-entry dialog. Blank or whitespace-only input is rejected with a toast.
     * Otherwise it inflates a tag view with the trimmed text, registers its close button in
     * tagViews, makes the text draggable vertically and adds the tag to mainLayout.
     */
    public final void showAddTextDialog() {
        final Dialog tagDialog = new Dialog(this);
        tagDialog.setContentView(R.layout.add_text_dialog);
        tagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tagDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        tagDialog.setCancelable(true);
        final EditText tagInput = tagDialog.findViewById(R.id.et_add_tag);
        GummyButton okBtn = tagDialog.findViewById(R.id.gb_add_tag);
        okBtn.setAction(new GummyButton.a() {
            @Override
            public void a(MotionEvent motionEvent) {
                if (tagInput.getText().toString().trim().equals("")) {
                    Toast.makeText(AudioEditActivity.this, "Please Enter Some Text First", Toast.LENGTH_SHORT).show();
                } else {
                    tagDialog.dismiss();
                    LayoutInflater inflater = LayoutInflater.from(AudioEditActivity.this);
                    final View v = inflater.inflate(R.layout.tag_view, null);
                    final RelativeLayout layout = v.findViewById(R.id.rl_tag_view);
                    TextView tagTextView = v.findViewById(R.id.tv_tag_view);
                    tagTextView.setText(tagInput.getText().toString().trim());
                    ImageView closeButton = v.findViewById(R.id.iv_remove_tag);
                    tagViews.add(closeButton);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the whole tag view from the layout; its close button stays
                            // in tagViews.
                            mainLayout.removeView(v);
                        }
                    });
                    tagTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Dragging uses raw screen Y. ACTION_DOWN stores the offset, and
                            // ACTION_MOVE sets topMargin to rawY - offset only when that is above
                            // 0 and leaves 40 dp below it within screenHeight. Example: topMargin
                            // 300 and a touch at 420 give offset 120; moving to 520 gives
                            // topMargin 400.
                            int y_cord = (int) event.getRawY();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN: {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                                    touchOffset = y_cord - params.topMargin;
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                                    if (y_cord - touchOffset > 0 && (y_cord - touchOffset) + dpToPx(AudioEditActivity.this, 40) < screenHeight) {
                                        layoutParams.topMargin = y_cord - touchOffset;
                                        layout.setLayoutParams(layoutParams);
                                        break;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            layout.invalidate();
                            // Returning true consumes the touch, so the MOVE events of the same
                            // gesture keep arriving here.
                            return true;
                        }
                    });
                    mainLayout.addView(v);
                }
            }
        });
        ((GummyButton) tagDialog.findViewById(R.id.gb_cancel_tag)).setAction(new GummyButton.a() {
            @Override
            public void a(MotionEvent motionEvent) {
                tagDialog.dismiss();
            }
        });
        tagDialog.show();
    }

    /**
     * Forwards unchanged to encodeVideo.
     */
    public void startEncoding(String image_path, String audio_path, String start, String time, long totalTime) {
        encodeVideo(image_path, audio_path,start, time,totalTime);
    }

    /**
     * Fills path from the MediaStore DATA column and durationText from the file's metadata. A null
     * Uri leaves both unset, so onCreate then finishes.
     */
    public final void handleSendIntent(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            resolveSharedAudio(this, uri);
            // Concatenating with "" gives the duration as a decimal string, which later code
            // parses with Integer.parseInt.
            durationText = "" + getDurationFromUri(uri);
        }
    }

    public void updateProgress(int percent) {
        circleLoadingView.setPercent(percent);
    }

    /**
     * Reads the duration in ms from the media metadata. A missing value gives 0, which onCreate
     * refuses as an unsupported file.
     */
    public final long getDurationFromUri(Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(AudioEditActivity.this, uri);
        String durationValue = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = durationValue == null ? 0 : Long.parseLong(durationValue);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Stops with a toast and closes the loading dialog if FFmpeg is unsupported. Otherwise it
     * builds a command that loops the still image over the audio range and writes
     * WCP_AUDIO_<yyyyMMddHHmmss>.mp4 into the app's Audio folder. Progress, success and completion
     * are reported through the response handler.
     */
    public final void encodeVideo(String INPUT_IMAGE_PATH, final String INPUT_AUDIO_PATH,String start, String time, final long totalTime) {

        if (!FfmpegHelper.getInstance(this).isSupported()) {
            Toast.makeText(getApplicationContext(), "FFmpeg Does not support on your device.", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }

        FfmpegHelper ffmpeg = FfmpegHelper.getInstance(getApplicationContext());

        try {
            final String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            final String OUTPUT_VIDEO_NAME = "WCP_AUDIO_" + date + ".mp4";

            final String RESULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.APP_FOLDER + "/Audio/" + OUTPUT_VIDEO_NAME;

            // -loop 1 repeats the single image without end, and -shortest ends the output with the
            // shorter stream. -ss and -t follow both inputs, so they act as output options that
            // trim the encoded result to the selected range.
            String[] cmd = {
                    // loop the image
                    "-loop",
                    "1",
                    //Image INPUT
                    "-i",
                    INPUT_IMAGE_PATH,
                    //Audio INPUT
                    "-i",
                    INPUT_AUDIO_PATH,
                    // encode video with libx264
                    "-c:v",
                    "libx264",
                    // Set constant rate factor (= quality)
                    "-crf",
                    "27",

                    // Preset
                    "-preset",
                    "ultrafast",

                    //Start time
                    "-ss",
                    start,

                    // Duration
                    "-t",
                    time,
                    // encode with aac
                    "-c:a",
                    "aac",

                    "-shortest",

                    "-strict",
                    "-2",

                    // OUTPUT video path
                    RESULT_PATH
            };


            // onStart sets converting; onProgress turns each log line into a percentage for the
            // loading view; onFailure and onFinish clear the flag and close or leave the screen.
            ffmpeg.execute(cmd, new FfmpegResponseHandler() {
                @Override
                public void onFailure(String s) {
                    converting = false;
                    dismissLoading();
                }

                @Override
                public void onProgress(String res) {
                    progressPercent = (int) parseSpeedTime(res, totalTime);
                    updateProgress(progressPercent);
                }

                @Override
                public void onFinish() {
                    converting = false;

                    returnToMain();
                }

                @Override
                public void onSuccess(String s) {
                    converting = false;
                    // Sends a local broadcast with action "trim" and status true so listeners in
                    // the app learn that a video was produced.
                    Intent intent = new Intent("trim");
                    intent.putExtra("status", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    // Inserts a MediaStore video row whose DATA column holds the file path, so
                    // media apps can list the new MP4.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Video.Media.TITLE, OUTPUT_VIDEO_NAME);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATA, RESULT_PATH);
                    AudioEditActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }

                @Override
                public void onStart() {
                    converting = true;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Captures the value after "time=": eight digit, letter or colon characters, one separator,
     * then digits, as in "00:00:12.50".
     */
    public Pattern timePattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");

    /**
     * Converts one FFmpeg progress line into a percentage of totalTime (the clip length in ms).
     * Lines without "speed" or without such a time yield 0. For "time=00:00:12.50 ... speed=" the
     * parts are 0 h, 0 min, 12 s and 50 hundredths, so elapsed is 12500 and with totalTime 30000
     * the result is 41. A totalTime of 0 makes the division throw
     * ArithmeticException.
     */
    public final long parseSpeedTime(String ffmpegLog, long totalTime) {
        if (!ffmpegLog.contains("speed")) {
            return 0;
        }

        Matcher matcher = timePattern.matcher(ffmpegLog);
        if (!matcher.find()) {
            return 0;
        }
        // The character class splits on ':', '|' or '.', giving hours, minutes, seconds and
        // hundredths; the hundredths are multiplied by 10 to give ms.
        String[] splitter = matcher.group(1).split("[:|.]");
        long elapsedTime =
                TimeUnit.HOURS.toMillis(Long.parseLong(splitter[0])) +
                        TimeUnit.MINUTES.toMillis(Long.parseLong(splitter[1])) +
                        TimeUnit.SECONDS.toMillis(Long.parseLong(splitter[2])) +
                        Long.parseLong(splitter[3]) * 10;

        return (elapsedTime * 100 / totalTime);
    }

    /**
     * Reads the DATA column of the shared Uri into path. Any exception, such as a null cursor, a
     * missing column or an empty result, shows a toast and finishes the activity. The cursor is
     * closed in every case.
     */
    public void resolveSharedAudio(Context context,Uri uri){
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Audio.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(idx);
        }
        catch(Exception ex){
            Toast.makeText(context, "File cannot be shared directly.", Toast.LENGTH_SHORT).show();

            finish();
        }
        finally {
            if(cursor != null) {cursor.close();}
        }
    }


    /**
     * Multiplies by the system display density and truncates; for example, 40 dp at density 2.75
     * gives 110 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Splits ms into whole minutes and remaining seconds, truncating the ms. 95250 gives t 95 and
     * m 1, so the result is "01:35". Minutes do not roll into hours: 3725000 gives "62:05".
     */
    public static String formatTime(long timeInMs) {
        long t = timeInMs / 1000;
        long m = timeInMs / 60000;
        return String.format("%02d:%02d", m, t - (m * 60));
    }


    /**
     * Allocates an ARGB_8888 bitmap of the layout's current size, lays the layout out again at its
     * present bounds and draws it, so tags and backgrounds appear as shown on screen. A zero width
     * or height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureLayout(RelativeLayout layout) {
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Static accessors from here down each read a field of, or call a method on, the given
     * instance.
     */
    public static Handler getHandler(AudioEditActivity audioEditActivity) {
        return audioEditActivity.handler;
    }

    public static Timer getTimer(AudioEditActivity audioEditActivity) {
        return audioEditActivity.timer;
    }

    public static String getDurationText(AudioEditActivity audioEditActivity) {
        return audioEditActivity.durationText;
    }

    public static void togglePlaybackFor(AudioEditActivity audioEditActivity) {
        audioEditActivity.togglePlayback();
    }

    public static void saveCenterImageFor(AudioEditActivity audioEditActivity) {
        audioEditActivity.saveCenterImage();
    }

    public static String getPath(AudioEditActivity audioEditActivity) {
        return audioEditActivity.path;
    }

    public static int getScreenHeight(AudioEditActivity audioEditActivity) {
        return audioEditActivity.screenHeight;
    }

    public static int getTouchOffset(AudioEditActivity audioEditActivity) {
        return audioEditActivity.touchOffset;
    }

    public static void openImagePickerFor(AudioEditActivity audioEditActivity) {
        audioEditActivity.openImagePicker();
    }

    public static ArrayList getTagViews(AudioEditActivity audioEditActivity) {
        return audioEditActivity.tagViews;
    }

    /**
     * Assigns the flag and returns the value that was assigned.
     */
    public static boolean setSeeking(AudioEditActivity activity,boolean seeking) {
            return activity.seeking = seeking;
    }

    public static long parseSpeedTimeFor(AudioEditActivity audioEditActivity,String res, long totalTime) {
       return audioEditActivity.parseSpeedTime(res,totalTime);
    }

    public static AnimatedCircleLoadingView getCircleLoadingView() {
        return circleLoadingView;
    }

    /**
     * Replaces the shared loading view and returns the new value.
     */
    public static AnimatedCircleLoadingView setCircleLoadingView(AnimatedCircleLoadingView animatedCircleLoadingView) {
        return circleLoadingView=animatedCircleLoadingView;
    }

    /**
     * Assigns the instance's drag offset and returns the value that was assigned.
     */
    public static int setTouchOffset(AudioEditActivity audioEditActivity, int touchOffset) {
       return audioEditActivity.touchOffset = touchOffset;
    }

}
