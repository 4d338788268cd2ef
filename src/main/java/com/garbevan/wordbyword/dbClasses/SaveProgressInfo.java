package com.garbevan.wordbyword.dbClasses;

/** Body of POST /saveprogress/; Gson maps the fields by name. */
public class SaveProgressInfo {
    public String package_name;
    public String save_data;
}
