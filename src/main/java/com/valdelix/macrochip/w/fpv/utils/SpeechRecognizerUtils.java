/*
 * Runs offline PocketSphinx listening in two stages and turns recognized words into VoiceEnum
 * commands. The constructor loads the acoustic model, dictionary and grammar from the voice folder
 * chosen by the app language, then registers this object as listener and starts the keyphrase
 * search. Once the start word is heard, listening switches to the menu grammar. Each final result
 * is matched against a fixed set of spellings and forwarded to the ResultListener. The model files
 * must already be on disk under VoiceUtils.getVoiceFilePath, so the voice assets have to be copied
 * before construction.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;

/**
 * 语音识别工具类，传入Context
 * 实例化SpeechRecognizerUtils后，调用setResultListener，指定返回的语音指令对象，VoiceEnum
 */
public class SpeechRecognizerUtils implements RecognitionListener {

     /**
      * Search names registered with the recognizer; switchSearch and the callbacks compare against
      * them to tell which stage is active.
      */
     private static final String KWS_SEARCH = "wakeup";
     private static final String MENU_SEARCH = "menu";
    private SpeechRecognizer recognizer;

    private Context context;
    private ResultListener resultListener;

    public SpeechRecognizerUtils(Context context) throws IOException {
        this.context = context;
        initRecognizer();
    }

    /**
     * Chooses the model folder and start word by language, so the Chinese model only listens for
     * the Chinese start word and the English model for START.
     */
    private void initRecognizer() throws IOException {
        String modelStr;
        String startLanStr;
        if (AppUtils.isChinese()) {
            modelStr = "zh-ptm";
            startLanStr = "启动";
        } else {
            modelStr = "en-ptm";
            startLanStr = "START";
        }
        File modelDir = new File(VoiceUtils.getVoiceFilePath(context), modelStr);

        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(modelDir)
                .setDictionary(new File(modelDir, "command.dic"))
                .getRecognizer();
        recognizer.addListener(this);
        recognizer.addKeyphraseSearch(KWS_SEARCH, startLanStr);

        File menuGrammar = new File(modelDir, "menu.gram");
        recognizer.addGrammarSearch(MENU_SEARCH, menuGrammar);

        // Starts in the keyword stage, so commands are ignored until the start word is recognized.
        switchSearch(KWS_SEARCH);
    }

    /**
     * Stopping first ends the running search. The keyword search runs without a time limit, while
     * the menu search gets 5000 ms, after which onTimeout restarts it.
     */
    private void switchSearch(String searchName) {
        recognizer.stop();
        if (searchName.equals(KWS_SEARCH))
            recognizer.startListening(searchName);
        else
            recognizer.startListening(searchName, 5000);
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {
        // The end of speech restarts the command grammar; the keyword search waits for the start
        // word.
        if (!recognizer.getSearchName().equals(KWS_SEARCH)) {
            switchSearch(MENU_SEARCH);
        }
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        // The keyword search reports only the start word, which moves listening to the commands.
        if (hypothesis != null && recognizer.getSearchName().equals(KWS_SEARCH)) {
            switchSearch(MENU_SEARCH);
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // Null means nothing was recognized, and no callback is made.
        if (hypothesis != null) {
            String voiceMsg = hypothesis.getHypstr();
            LogUtils.i("onResult",voiceMsg);
            // Results are still logged when no listener is set.
            if (resultListener == null){
                return;
            }

            // Several misheard spellings map to the same command; for example, RAIT and RIYT both
            // yield RIGHT. Any string not listed produces no callback.
            switch (voiceMsg){
                case "FORWARD":
                case "向前":
                    resultListener.onResult(VoiceEnum.FOR_WARD);
                    break;
                case "BACKWARD":
                case "BACKWALL":
                case "BIKEWARD":
                case "向后":
                    resultListener.onResult(VoiceEnum.BACK_WARD);
                    break;
                case "LEFT":
                case "向左":
                    resultListener.onResult(VoiceEnum.LEFT);
                    break;
                case "RIGHTY":
                case "RIYT":
                case "RIGHI":
                case "RAIT":
                case "RAYT":
                case "RAYIT":
                case "RAIYT":
                case "向右":
                    resultListener.onResult(VoiceEnum.RIGHT);
                    break;
                case "FLY":
                case "起飞":
                    resultListener.onResult(VoiceEnum.FLY);
                    break;
                case "LAND":
                case "降落":
                    resultListener.onResult(VoiceEnum.LAND);
                    break;
                case "STOP":
                case "停止":
                    resultListener.onResult(VoiceEnum.STOP);
                    break;
                case "START":
                case "启动":
                    resultListener.onResult(VoiceEnum.START);
                    break;
            }

        }
    }

    @Override
    public void onError(Exception e) {
        LogUtils.i("---onError---");
    }

    @Override
    public void onTimeout() {
        // Only the menu search has a timeout, so the menu grammar is restarted each time its 5000
        // ms run ends. Listening returns to the start word only through start.
        switchSearch(MENU_SEARCH);
    }

    /**
     * Returns to the start-word stage, and also resumes listening after suspend.
     */
    public void start() {
        switchSearch(KWS_SEARCH);
    }

    /**
     * Stops listening but keeps the recognizer, so start can resume it.
     */
    public void suspend() {
        recognizer.stop();
    }

    public void stop() {
        if (recognizer != null) {
            // Cancel ends the current utterance without a final result, then shutdown releases the
            // native recognizer.
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Called once for each final result that matches a known spelling.
     */
    public interface ResultListener {
        void onResult(VoiceEnum voiceEnum);
    }
}
