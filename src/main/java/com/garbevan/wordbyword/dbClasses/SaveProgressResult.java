package com.garbevan.wordbyword.dbClasses;

/** Answer of POST /saveprogress/: the code that restores the progress. */
public class SaveProgressResult {
    public String uniq_code;
}
