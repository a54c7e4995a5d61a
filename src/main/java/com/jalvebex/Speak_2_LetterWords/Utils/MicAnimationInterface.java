package com.jalvebex.Speak_2_LetterWords.Utils;

/**
 * Lets TwoLetterWordsService show on a fragment's mic whether it is listening.
 */
public interface MicAnimationInterface {
    void animateOn();

    void animateOff();
}
