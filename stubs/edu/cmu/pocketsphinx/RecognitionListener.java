// Stand-in for the PocketSphinx Android library's RecognitionListener (not served by any registry here).
package edu.cmu.pocketsphinx;

/** Receives the events of a SpeechRecognizer. */
public interface RecognitionListener {
    /** Speech has started. */
    void onBeginningOfSpeech();

    /** Speech has ended. */
    void onEndOfSpeech();

    /** An intermediate result, while speech goes on. */
    void onPartialResult(Hypothesis hypothesis);

    /** The final result of an utterance. */
    void onResult(Hypothesis hypothesis);

    /** The recognizer failed. */
    void onError(Exception e);

    /** The search timed out without speech. */
    void onTimeout();
}
