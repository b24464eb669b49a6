// Stand-in for the PocketSphinx Android library's Hypothesis (not served by any registry here).
package edu.cmu.pocketsphinx;

/** A recognition result: the recognised text. */
public class Hypothesis {
    /**
     * Only text here; PocketSphinx also keeps scores.
     */
    private final String hypstr;

    /** Makes a hypothesis with the given text. */
    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    /** Returns the recognised text. */
    public String getHypstr() {
        return hypstr;
    }
}
