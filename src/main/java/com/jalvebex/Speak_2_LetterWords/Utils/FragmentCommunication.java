package com.jalvebex.Speak_2_LetterWords.Utils;

/**
 * Lets a lesson adapter hand a tapped text to its fragment, which speaks it.
 */
public interface FragmentCommunication {
    void updateText(String s);

    void updateTwoLetterWords(String s);
}
