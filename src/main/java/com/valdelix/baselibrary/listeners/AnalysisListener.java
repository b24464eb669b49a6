/*
 * One callback through which parsed drone data arrives, tagged by its type.
 */
package com.valdelix.baselibrary.listeners;

/**
 * Receives what a parser made of the drone's data: a type code and its bytes.
 */
public interface AnalysisListener {
    void data(int type, byte[] buf);
}
