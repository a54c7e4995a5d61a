package com.jalvebex.Speak_2_LetterWords.Utils;

/**
 * One row of the reports list: a word.
 */
public class ReportItem {
    private String alphabets;

    public String getAlphabets() {
        return alphabets;
    }

    public void setAlphabets(String alphabets) {
        this.alphabets = alphabets;
    }
}
