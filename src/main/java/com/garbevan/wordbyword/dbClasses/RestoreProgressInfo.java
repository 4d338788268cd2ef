package com.garbevan.wordbyword.dbClasses;

/** Body of POST /restoreprogress/. */
public class RestoreProgressInfo {
    public String uniq_code;
}
