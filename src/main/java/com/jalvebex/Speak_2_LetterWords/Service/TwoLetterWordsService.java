/*
 * Owns one text-to-speech engine and one speech recognizer for bound clients, which reach it
 * through serviceBinder. A client calls updatePosition to set the expected word and start
 * listening. The recognizer's result is compared with that word in onResults and broadcast, and
 * callSpeak speaks text after undoing the mute that listening set. Muting and unmuting share
 * HomeActivity.muteState and HomeActivity.volume with the activity, so each side mutes only when
 * unmuted and restores only when muted.
 */
package com.jalvebex.Speak_2_LetterWords.Service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.MicAnimationInterface;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Speaks for the lessons and listens for the word on screen. Each recognition result is sent as a
 * TWOWORD_MATCH_ACTION broadcast with an AlphabetMatched or AlphabetNotMatched extra holding the
 * expected word.
 */
public class TwoLetterWordsService extends Service implements RecognitionListener, TextToSpeech.OnInitListener {
    /**
     * Returned to every binding client; getService hands out this instance so clients call its
     * methods directly.
     */
    private final IBinder binder = new serviceBinder();
    private AudioManager audioManager;
    private SpeechRecognizer speechRecognizer;
    private TextToSpeech textToSpeech;
    private MicAnimationInterface micAnimationInterface;
    private String[] twoLetter;
    /**
     * Set by updatePosition and read by onResults. Before the first updatePosition it is null,
     * which no guess matches.
     */
    private String expectedWord;

    public class serviceBinder extends Binder {
        public TwoLetterWordsService getService() {
            return TwoLetterWordsService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        twoLetter = getResources().getStringArray(R.array.two_letter_text);
        // onInit sets US English only when the engine reports success.
        textToSpeech = new TextToSpeech(this, this);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.US);
        }
    }

    public void setOnMicAnimationInterface(MicAnimationInterface micAnimationInterface) {
        this.micAnimationInterface = micAnimationInterface;
    }

    /**
     * Unmutes first, because listening mutes the stream that speech plays on.
     */
    public void callSpeak(String text) {
        unMuteAudio();
        // QUEUE_FLUSH drops anything still being spoken, and the text itself serves as the
        // utterance id.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /**
     * Listens for two_letter_text[index].
     */
    public void updatePosition(int index) {
        // index must lie within two_letter_text; otherwise this throws before listening starts.
        expectedWord = twoLetter[index];
        startListening();
    }

    public void stopSpeech() {
        speechRecognizer.cancel();
        textToSpeech.stop();
    }

    // Both streams are muted while listening, so the recognizer's beep stays silent.
    private void startListening() {
        // Ends any running session first, since one recognizer serves every request.
        speechRecognizer.cancel();
        // The shared flag keeps a second call from muting again, and setting it true tells
        // unMuteAudio to restore.
        if (!HomeActivity.muteState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
            } else {
                // This branch covers versions before API 23, which lack the mute adjustment. The
                // volume is set to 0 here, and unMuteAudio later sets both streams to
                // HomeActivity.volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            HomeActivity.muteState = true;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString());
        // Up to five guesses come back, and onResults counts a match in any of them.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        speechRecognizer.startListening(intent);
        if (micAnimationInterface != null)
            micAnimationInterface.animateOn();
    }

    /**
     * Restores both streams the way HomeActivity does.
     */
    public void unMuteAudio() {
        if (HomeActivity.muteState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, HomeActivity.volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, HomeActivity.volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            HomeActivity.muteState = false;
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (micAnimationInterface != null)
            micAnimationInterface.animateOff();
        boolean matched = false;
        ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (words != null) {
            for (String word : words) {
                // Trimmed and case-blind: if the expected word is "go", a guess of " Go " matches.
                matched |= word.trim().equalsIgnoreCase(expectedWord);
            }
        }
        Intent intent = new Intent("TWOWORD_MATCH_ACTION");
        // Exactly one of the two extras is set, and it always holds the expected word, not what
        // was heard.
        intent.putExtra(matched ? "AlphabetMatched" : "AlphabetNotMatched", expectedWord);
        sendBroadcast(intent);
    }

    /**
     * Listening has ended. The mic button sends 99, which listens for the current word again.
     */
    @Override
    public void onError(int error) {
        // Every error stops the animation; only code 99 starts listening again, for the same
        // expectedWord.
        if (micAnimationInterface != null)
            micAnimationInterface.animateOff();
        if (error == 99)
            startListening();
    }

    @Override
    public void onDestroy() {
        // unMuteAudio runs last so the streams come back even when the service goes away while
        // listening.
        speechRecognizer.destroy();
        textToSpeech.shutdown();
        unMuteAudio();
        super.onDestroy();
    }

    /**
     * The remaining RecognitionListener callbacks do nothing; the mic animation follows only
     * startListening, onResults and onError.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
