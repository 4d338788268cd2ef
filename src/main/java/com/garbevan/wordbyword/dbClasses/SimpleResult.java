package com.garbevan.wordbyword.dbClasses;

/** Answer of POST /writetous/. */
public class SimpleResult {
    public boolean status;
}
