/*
 * Runs the app's home screen. It plays looping background music from an asset, opens the learning,
 * test, note and credits screens as fragments over android.R.id.content, and locks the usage and
 * test-board screens behind a one-time in-app purchase. onCreate prepares the player, wires the
 * buttons and starts billing setup; when setup succeeds it registers a purchase-update receiver
 * and queries the inventory. The inventory and purchase callbacks set mIsPremium and hide the two
 * lock icons. The lifecycle methods and a call-state listener pause and resume the music, and key
 * handlers take over the back and volume keys. The player state lives in public static fields.
 */
package com.jalvebex.Speak_2_LetterWords.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvebex.Speak_2_LetterWords.Fragment.CreditsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnPhonicsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnUsageFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnWordsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.NoteToParentsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.TestBoardScreenFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.TestWordsFragment;
import com.jalvebex.Speak_2_LetterWords.IABUtil.IabBroadcastReceiver;
import com.jalvebex.Speak_2_LetterWords.IABUtil.IabHelper;
import com.jalvebex.Speak_2_LetterWords.IABUtil.IabResult;
import com.jalvebex.Speak_2_LetterWords.IABUtil.Inventory;
import com.jalvebex.Speak_2_LetterWords.IABUtil.Purchase;
import com.jalvebex.Speak_2_LetterWords.R;

import java.io.IOException;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {
    AudioManager audioManager;
    /**
     * The one player for the screen, created in onCreate. The static start and stop helpers act on
     * it, so it must exist before they are called.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * This class only reads this flag. When it is true, the volume-key handlers unmute the streams
     * before each key step and mute them again afterwards, and onPause unmutes them when the
     * activity finishes.
     */
    public static boolean muteState = false;
    /**
     * True from a successful start until the next pause. Both helpers test it first, so each acts
     * only on a real change and repeated calls do nothing.
     */
    public static boolean musicOn = false;
    private AssetFileDescriptor assetFileDescriptor = null;
    /**
     * Music stream level, saved in onCreate and after each volume key release. Before API 23 it is
     * the level written back when unmuting.
     */
    public static int volume;
    /**
     * Exit dialog opened by onKeyDown. Its button handlers dismiss it and set it back to null.
     */
    private Dialog dialog;
    /**
     * Set only when a ringing or off-hook call paused music that was playing, so that an idle
     * state resumes only music a call stopped.
     */
    public static boolean callStateToggle = false;
    /**
     * Last result stored by isOnline.
     */
    public static boolean connected = false;
    public static ConnectivityManager connectivityManager;
    /**
     * Last indefinite snackbar shown. Each navigation click dismisses it before opening a screen,
     * because it would otherwise stay on screen.
     */
    public static Snackbar snackbar = null;
    /**
     * Root view, used as the anchor for the offline snackbar in onResume.
     */
    public static RelativeLayout layout;
    /**
     * Code for the microphone request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_AUDIO = 200;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 44444;
    // The helper object
    IabHelper mHelper;
    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Product id that both purchase launches use, and that the inventory and purchase callbacks
     * look for.
     */
    static final String SKU_PREMIUM = "com.jalvebex.speak_2_letterwords.premium";
    /**
     * Static, so it outlives one activity instance in the same process. It stays false until an
     * inventory query finds the product or a purchase succeeds.
     */
    static boolean mIsPremium = false;
    /**
     * True while the wait screen is up for a purchase attempt. Whichever path ends the attempt
     * first (launch failure, purchase callback, inventory callback or onResume) hides the screen
     * and clears the flag, so later paths skip it.
     */
    boolean iABScreenOnCmd = false;
    /**
     * Adds the "Error: " prefix and shows the text in the same modal dialog as alert.
     */
    void complain(String message) {
        alert("Error: " + message);
    }

    /**
     * Modal message with a single OK button, whose null listener only closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Starts or resumes the shared player, but only when musicOn says it is not already playing.
     * If the start throws, the player is released and musicOn stays false.
     */
    public static void mediaPlayerStart() {
        if (!musicOn) {
            try {
                mediaPlayer.start();
                musicOn = true;
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                musicOn = false;
            }
        }
    }

    /**
     * Uses pause, not stop, so a later mediaPlayerStart resumes at the same position without
     * another prepare. An IllegalStateException releases the player and clears musicOn.
     */
    public static void mediaPlayerStop() {
        if (musicOn) {
            try {
                mediaPlayer.pause();
                musicOn = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
                musicOn = false;
            }
        }
    }

    /**
     * Builds an indefinite snackbar on listLayout and keeps it in the static field so other clicks
     * can dismiss it. The OK action has an empty body because clicking a Snackbar action already
     * dismisses it.
     */
    public static void snackBar(RelativeLayout listLayout, String text) {
        snackbar = Snackbar.make(listLayout, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Background and action button text colors
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#ff21ab29"));
        snackbar.setActionTextColor(Color.parseColor("#FFFFEE19"));
        // Pins the snackbar view to the bottom and stretches it to full width. The cast expects
        // the snackbar view to sit in a FrameLayout-style parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display awake and hides the status bar while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runtime permission requests exist only from API 23. The answer arrives in
        // onRequestPermissionsResult under REQUEST_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAudioPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            }
        }
        layout = findViewById(R.id.activity_home);
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // An asset lives inside the package file, so the player is given the descriptor's
            // offset and length rather than the whole file. The descriptor can be closed right
            // after setDataSource.
            assetFileDescriptor = getAssets().openFd("musickids.mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(0.5f, 0.5f);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Prepared synchronously and set to loop, so the music is ready when onResume calls
            // mediaPlayerStart.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
        findViewById(R.id.learn_phonics).setOnClickListener(this);
        findViewById(R.id.learn_words).setOnClickListener(this);
        findViewById(R.id.learn_usage).setOnClickListener(this);
        findViewById(R.id.test_board_screen).setOnClickListener(this);
        findViewById(R.id.music_toggle).setOnClickListener(this);
        findViewById(R.id.note_parents).setOnClickListener(this);
        findViewById(R.id.credits).setOnClickListener(this);
        // Removes a learning or test fragment already attached to android.R.id.content, such as
        // one restored with the saved state, so the home screen shows. Note, credits and
        // test-board fragments are left in place.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && (fragment instanceof LearnPhonicsFragment ||
                fragment instanceof LearnWordsFragment ||
                fragment instanceof LearnUsageFragment ||
                fragment instanceof TestWordsFragment)) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        // Builds the value passed to IabHelper by swapping ASCII letter case byte by byte. Codes
        // 65–90 gain 32 and codes 97–122 lose 32; every other byte, including digits, symbols and
        // bytes of multi-byte characters (negative as Java bytes), is unchanged. For example, 'A'
        // (65) becomes 'a' (97) and 'q' (113) becomes 'Q' (81).
        String target = getResources().getString(R.string.appCode);
        byte[] original = target.getBytes();
        for (int i = 0; i < original.length; i++) {
            if (original[i] >= 65 && original[i] <= 90) { //A - Z
                original[i] = (byte) (original[i] - 65 + 97);
            } else if ((original[i] >= 97 && original[i] <= 122)) { // a-z
                original[i] = (byte) (original[i] - 97 + 65);
            }
        }
        String androidid = new String(original);
        mHelper = new IabHelper(HomeActivity.this, androidid);
        mHelper.enableDebugLogging(false);
        // Setup finishes asynchronously. onDestroy may null mHelper before the callback runs, so
        // the callback checks for null before using it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    // The receiver is registered only after setup succeeds, which is why onDestroy
                    // unregisters it only when it is non-null.
                    mBroadcastReceiver = new IabBroadcastReceiver(HomeActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                    try {
                        // This first inventory query is what sets mIsPremium when the product was
                        // bought earlier.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error querying purchase! Another async operation in progress. Please try restarting App");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: pause and release the player, stop the call listener,
        // unregister the receiver, then dispose the helper. mHelper is set to null so any billing
        // callback that arrives later returns early.
        super.onDestroy();
        mediaPlayerStop();
        mediaPlayer.release();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // very important:
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // very important:
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each navigation case dismisses the snackbar, pauses the music and replaces the content
        // with a new fragment on the back stack; popBackStackImmediate in onKeyDown relies on that
        // entry.
        switch (v.getId()) {
            case R.id.learn_phonics:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                HomeActivity.mediaPlayerStop();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LearnPhonicsFragment.
                        newInstance()).addToBackStack(null).commit();
                break;
            case R.id.learn_words:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                HomeActivity.mediaPlayerStop();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LearnWordsFragment.
                        newInstance()).addToBackStack(null).commit();
                break;
            case R.id.learn_usage:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                // Premium users go straight to the usage screen. Others see the wait screen while
                // the purchase flow for SKU_PREMIUM starts; its result comes back through
                // onActivityResult into mPurchaseFinishedListener.
                if (mIsPremium) {
                    HomeActivity.mediaPlayerStop();
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LearnUsageFragment.
                            newInstance()).addToBackStack(null).commit();
                } else {
                    setWaitScreen(true);
                    iABScreenOnCmd = true;
                    try {
                        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "");
                    } catch (Exception e) {
                        // If the launch fails, the wait screen is removed here at once, because no
                        // purchase callback will arrive to clear it.
                        complain("Error launching purchase flow. Another async operation in progress. Please try restarting App");
                        if (iABScreenOnCmd) {
                            setWaitScreen(false);
                            iABScreenOnCmd = false;
                        }
                    }
                }
                break;
            case R.id.test_board_screen:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                // Same purchase gate as learn_usage, but a premium user's music is not paused
                // before the test board opens.
                if (!mIsPremium) {
                    setWaitScreen(true);
                    iABScreenOnCmd = true;
                    try {
                        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "");
                    } catch (Exception e) {
                        complain("Error launching purchase flow. Another async operation in progress. Please try restarting App");
                        if (iABScreenOnCmd) {
                            setWaitScreen(false);
                            iABScreenOnCmd = false;
                        }
                    }
                } else {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, TestBoardScreenFragment.instance())
                            .addToBackStack(null).commit();
                }
                break;
            case R.id.music_toggle:
                // By the time onClick runs the toggle has already flipped. Checked means music
                // off: unchecked starts the player and checked pauses it.
                if (!((ToggleButton) findViewById(R.id.music_toggle)).isChecked())
                    mediaPlayerStart();
                else
                    mediaPlayerStop();
                break;
            case R.id.note_parents:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                HomeActivity.mediaPlayerStop();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        NoteToParentsFragment.instance()).addToBackStack(null).commit();
                break;
            case R.id.credits:
                if (HomeActivity.snackbar != null)
                    HomeActivity.snackbar.dismiss();
                HomeActivity.mediaPlayerStop();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, CreditsFragment.instance())
                        .addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Shows the offline snackbar only when no fragment covers the home screen. It then brings
        // the music in line with the toggle and registers the call listener, which onPause
        // removes.
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!isOnline() && fragment == null) {
            HomeActivity.snackBar(layout, "Speech Recognition may require a working Internet, Please Turn On!");
        }
        if (!((ToggleButton) findViewById(R.id.music_toggle)).isChecked())
            mediaPlayerStart();
        else
            mediaPlayerStop();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Hides the locks again for a premium user whose flag was set while away, for example by a
        // purchase made through another screen's flow.
        if (mIsPremium) {
            findViewById(R.id.lock1).setVisibility(View.INVISIBLE);
            findViewById(R.id.lock2).setVisibility(View.INVISIBLE);
        }
        // Returning from the purchase screen resumes this activity, so a wait screen still up is
        // hidden here, even if the purchase callback has not run yet.
        if (iABScreenOnCmd) {
            setWaitScreen(false);
            iABScreenOnCmd = false;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after each inventory query. mIsPremium becomes true exactly when the inventory
        // holds a purchase of SKU_PREMIUM. The locks are only ever hidden here and are not shown
        // again when the flag is false.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            if (iABScreenOnCmd) {
                setWaitScreen(false);
                iABScreenOnCmd = false;
            }
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query purchase: " + result);
            } else {
                // does the user have the premium upgrade?
                mIsPremium = inventory.getPurchase(SKU_PREMIUM) != null;
                if (mIsPremium) {
                    findViewById(R.id.lock1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.lock2).setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Explains why the microphone is needed. Its button asks for the permission again, which leads
     * back to onRequestPermissionsResult.
     */
    public void alertDialog(Context context, String message, String title, String buttonText) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
        alertadd.setMessage(message).setTitle(title);
        alertadd.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertadd.create();
        alertDialog.show();
    }


    /**
     * Ringing and off-hook both pause playing music and set callStateToggle. Idle resumes it only
     * when the toggle is unchecked, no fragment is showing and the flag is set. Example: music
     * plays and a call rings, so the music stops and the flag is true. Answering gives off-hook,
     * but musicOn is already false, so nothing happens. Hanging up gives idle, which restarts the
     * music and clears the flag.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (HomeActivity.musicOn) {
                    mediaPlayerStop();
                    callStateToggle = true;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (!((ToggleButton) findViewById(R.id.music_toggle)).isChecked() && (fragment == null) && callStateToggle) {
                    mediaPlayerStart();
                    callStateToggle = false;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (HomeActivity.musicOn) {
                    mediaPlayerStop();
                    callStateToggle = true;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Online means an active network exists and reports itself both available and connected. Any
     * exception counts as offline. The result is also stored in the static connected.
     */
    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
            return connected;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns true, so each key is treated as handled, though super runs first.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null && fragment.isVisible()) {
                // A back press during a test asks for confirmation. Continue only closes the
                // dialog; Cancel pops the back stack and closes the dialog.
                if (fragment instanceof TestWordsFragment) {
                    dialog = new Dialog(HomeActivity.this, R.style.DialogCustomTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_dialog);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    TextView textView = dialog.findViewById(R.id.exitText);
                    textView.setText("Do you want to exit out of the Test?");
                    Button continueButton = dialog.findViewById(R.id.continue_btn);
                    Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Reverses the replace transaction made in onClick, which puts the
                            // home screen back.
                            getSupportFragmentManager().popBackStackImmediate();
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (fragment instanceof TestBoardScreenFragment) {
                    // Both of these branches remove the fragment in a plain transaction without
                    // using the back stack.
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            } else {
                // With no visible fragment, back opens the exit dialog. Continue keeps the app
                // open; Cancel finishes the activity.
                dialog = new Dialog(HomeActivity.this, R.style.DialogCustomTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exit_dialog);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Button continueButton = dialog.findViewById(R.id.continue_btn);
                Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // While muted, the streams are unmuted before the key step so the change is heard.
            // Before API 23 there is no ADJUST_UNMUTE, so the saved volume is written back.
            if (HomeActivity.muteState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            // The music and system streams step together in the same direction, each showing the
            // volume panel.
            audioManager.adjustSuggestedStreamVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustSuggestedStreamVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER, AudioManager.STREAM_SYSTEM, AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Saves the new music level first, so that before API 23 a later unmute can restore
            // it. Example: a key release leaves the level at 7, so volume becomes 7, then the
            // stream is set to 0, and the next key press writes 7 back.
            HomeActivity.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null && fragment.isVisible() && (fragment instanceof LearnPhonicsFragment ||
                    fragment instanceof LearnWordsFragment ||
                    fragment instanceof LearnUsageFragment ||
                    fragment instanceof TestWordsFragment ||
                    fragment instanceof TestBoardScreenFragment)) {
                // onKeyDown took the step, so the level stays the same here.
                audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.STREAM_MUSIC, 0);
                // When muteState is set and a learning or test fragment is visible, the streams
                // are muted again after each key step.
                audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.STREAM_SYSTEM, 0);
                if (HomeActivity.muteState) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the music and stops listening for calls whenever the activity leaves the
        // foreground.
        HomeActivity.mediaPlayerStop();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // When the activity is finishing, a mute this screen applied is undone so it does not
        // outlast the activity.
        if (isFinishing() && HomeActivity.muteState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_AUDIO:
                // Acts only on a denial of REQUEST_AUDIO. An empty results array, as when the
                // request was interrupted, is ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When the system still allows a rationale, the short message is shown.
                    // Otherwise the message adds directions to enable the microphone in Settings.
                    // Both dialogs' buttons request the permission again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                        alertDialog(this, "Microphone Access Permission Required for Speech Recognition", "Permission Required", "OK");
                    } else {
                        alertDialog(this, "Microphone Access Permission Required for Speech Recognition\nGo to " +
                                "Settings, Select Apps Option, Select this App from the List. On App Info Screen Select Permissions and Enable Microphone", "Permission Required", "OK");
                    }
                }
                break;
        }

    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Runs when the purchase-update receiver fires. It starts a new inventory query, so
            // mGotInventoryListener updates mIsPremium and the locks.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying purchase. Another async operation in progress.");
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase shows the error and stops. A finished purchase of SKU_PREMIUM thanks
        // the user, sets mIsPremium and hides both locks without waiting for an inventory query.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (iABScreenOnCmd) {
                setWaitScreen(false);
                iABScreenOnCmd = false;
            }
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            else if (purchase.getSku().equals(SKU_PREMIUM)) {
                // give user access to premium content and update the UI
                alert("Thank you for upgrading to premium!");
                mIsPremium = true;
                if (mIsPremium) {
                    findViewById(R.id.lock1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.lock2).setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    void setWaitScreen(boolean set) {
        // true hides the main layout and shows the billing wait screen; false does the reverse.
        findViewById(R.id.main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.iabWaitScreen).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
