package com.garbevan.wordbyword.dbClasses;

/** Answer of POST /restoreprogress/: the saved data and the package it belongs to. */
public class RestoreProgressResult {
    public boolean status;
    public String save_data;
    public String package_name;
}
