package com.garbevan.wordbyword;

/** Answer of the VK photo upload; Gson maps the fields by name. */
public class VKPhotoResult {
    public int server;
    public String photo;
    public String hash;
}
