package com.rallalin.videoplayer.config;

/**
 * Holds the base server URL as one shared constant.
 */
public class Config {

    public static final String SERVER_URL = "http://portal-qa.example/";
}
