/*
 * Holds the base strings for API, audio and page URLs; the audio prefix is a format string with
 * two placeholders.
 */
package com.cyvolio.deepvoice.net;

/**
 * 项目url常量类
 */

public class UrlConstants {
    //接口地址
    public static final String BASE_HOST = "http://service.api.example/v1";
    //语音资源地址
    public static final String BASE_AUDIO_PREFIX= "http://203.0.113.10:8989/%s/%s.mp3";
    //页面地址
    public static final String BASE_HOST_H5 = "http://www.app.example";
    public static final String BASE_PAGE = "/xxxx";
}
