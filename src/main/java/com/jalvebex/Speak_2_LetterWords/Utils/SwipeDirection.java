package com.jalvebex.Speak_2_LetterWords.Utils;

/**
 * The swipe a CustomViewPager lets through: right moves on to the next page only.
 */
public enum SwipeDirection {
    right
}
