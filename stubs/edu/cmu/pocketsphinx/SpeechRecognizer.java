// Stand-in for the PocketSphinx Android library's SpeechRecognizer (not served by any registry here).
package edu.cmu.pocketsphinx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps named searches and listeners and tracks which search is listening. It recognises no
 * audio: results come only from whoever calls the listeners.
 */
public class SpeechRecognizer {
    private final Map<String, String> dictionary;
    private final List<RecognitionListener> listeners = new ArrayList<>();
    /** Search name to its keyphrase or grammar text. */
    private final Map<String, String> searches = new HashMap<>();
    private String currentSearch;
    private int timeoutMs = -1;
    private boolean listening;

    SpeechRecognizer(Map<String, String> dictionary) {
        this.dictionary = dictionary;
    }

    /** Adds a listener for recognition events. */
    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    /** Adds a search that spots the given phrase; words missing from the dictionary are logged. */
    public void addKeyphraseSearch(String name, String phrase) {
        for (String word : phrase.trim().split("\\s+")) {
            if (!dictionary.containsKey(word)) {
                System.err.println("SpeechRecognizer: '" + word + "' of keyphrase search '" + name
                        + "' is not in the dictionary");
            }
        }
        searches.put(name, phrase);
    }

    /**
     * Adds a search driven by a JSGF grammar file.
     *
     * @throws IOException if the file is missing or unreadable
     */
    public void addGrammarSearch(String name, File grammar) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(grammar)) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
        }
        // The grammar is stored unparsed, so malformed JSGF is accepted here, whereas PocketSphinx
        // compiles it into a search.
        searches.put(name, new String(text.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Starts listening with the named search and no timeout. */
    public void startListening(String searchName) {
        startListening(searchName, -1);
    }

    /**
     * Starts listening with the named search; onTimeout is due after timeoutMs.
     *
     * @throws IllegalArgumentException if no search has that name
     */
    public void startListening(String searchName, int timeoutMs) {
        if (!searches.containsKey(searchName)) {
            throw new IllegalArgumentException("Unknown search: " + searchName);
        }
        currentSearch = searchName;
        // Stored only; nothing here ever calls onTimeout, unlike the library.
        this.timeoutMs = timeoutMs;
        listening = true;
    }

    /** The name of the search last started. */
    public String getSearchName() {
        return currentSearch;
    }

    /** Stops listening; the current search name is kept. */
    public void stop() {
        // No final onResult is posted, unlike the library, whose stop delivers the last
        // hypothesis.
        listening = false;
    }

    /** Stops listening and drops any pending result; the current search name is kept. */
    public void cancel() {
        listening = false;
    }

    /** Stops listening and drops all listeners and searches. */
    public void shutdown() {
        listening = false;
        listeners.clear();
        searches.clear();
    }
}
