package com.garbevan.wordbyword.dbClasses;

/** Body of POST /writetous/. */
public class WriteToUsInfo {
    public String package_name;
    public String mail;
    public String message;
    public int user_id;
}
