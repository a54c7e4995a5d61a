/*
 * Stand-in for the SmallBang burst library's listener, which no registry here serves: the two
 * callbacks LearnWordsAdapter implements.
 */
package xyz.hanks.library;

public interface SmallBangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
