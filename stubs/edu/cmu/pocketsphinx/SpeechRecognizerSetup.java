// Stand-in for the PocketSphinx Android library's SpeechRecognizerSetup (not served by any registry here).
package edu.cmu.pocketsphinx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builder for a SpeechRecognizer from an acoustic model folder and a dictionary file. */
public class SpeechRecognizerSetup {
    private File acousticModel;
    private File dictionary;

    private SpeechRecognizerSetup() {
    }

    /** Returns a setup with nothing configured. */
    public static SpeechRecognizerSetup defaultSetup() {
        // Starts empty, unlike the library's defaultSetup, which begins from the decoder's default
        // configuration.
        return new SpeechRecognizerSetup();
    }

    /** Sets the acoustic model folder. */
    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    /** Sets the dictionary file: one word a line, then whitespace and its phones. */
    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    /**
     * Checks the model folder and loads the dictionary.
     *
     * @throws IOException if the folder or the dictionary is missing, or a line has no phones
     */
    public SpeechRecognizer getRecognizer() throws IOException {
        // Only existence is checked; the model files are never read, whereas PocketSphinx loads
        // them and fails on a broken model.
        if (acousticModel == null || !acousticModel.isDirectory()) {
            throw new IOException("Acoustic model folder not found: " + acousticModel);
        }
        if (dictionary == null || !dictionary.isFile()) {
            throw new IOException("Dictionary not found: " + dictionary);
        }
        return new SpeechRecognizer(loadDictionary(dictionary));
    }

    /** Reads word-to-phones lines, ignoring blank lines; the first entry of a word wins. */
    private static Map<String, String> loadDictionary(File file) throws IOException {
        Map<String, String> words = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                if (parts.length < 2) {
                    throw new IOException(file + ":" + number + ": no phones for " + parts[0]);
                }
                if (!words.containsKey(parts[0])) {
                    words.put(parts[0], parts[1]);
                }
            }
        }
        return words;
    }
}
