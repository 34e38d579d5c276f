package com.aldelin.linkage.event;

/**
 * A score given to a clue. sender identifies the poster, so it can ignore its own event.
 */
public class ScoreEvent {
    public String clueId;
    public String sender;
    public int score;

    /**
     * sender lets the poster recognise and skip its own event. Any receiver that compares it must
     * use the same value the poster passed.
     */
    public ScoreEvent(String clueId, String sender, int score) {
        this.clueId = clueId;
        this.sender = sender;
        this.score = score;
    }
}
