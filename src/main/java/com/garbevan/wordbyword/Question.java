/*
 * Plain holder for one puzzle row: its id, clue text and five answers, filled by
 * DbAdapter.getQuestion.
 */
package com.garbevan.wordbyword;

public class Question {
    public long game_id;
    public String question;
    public String ass1;
    public String ass2;
    public String ass3;
    public String ass4;
    public String ass5;
    public String[] asss = new String[5];
}
