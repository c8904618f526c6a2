/*
 * Holds the fields of one share as a plain mutable bean; each setter overwrites its field and
 * nothing is checked.
 */
package com.quadania.mobileappsdk.sharesdk;

import java.io.File;
import java.util.Map;

/**
 * What a share carries: title, text, target URL, media (an image URL or a local file) and extras.
 */
public class GAShareParams {
    private String title;
    private String text;
    private String targetUrl;
    /**
     * Either a String URL or a File, whichever setObjMedia overload ran last; null until one runs.
     */
    private Object objMedia;
    private Map<String, Object> extraMap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setObjMedia(String url) {
        this.objMedia = url;
    }

    public void setObjMedia(File file) {
        this.objMedia = file;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show here.
     */
    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }
}
