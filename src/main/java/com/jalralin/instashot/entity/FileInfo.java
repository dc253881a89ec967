/*
 * Plain holder for a file's title, path, URL and an int kind.
 */
package com.jalralin.instashot.entity;

public class FileInfo {
    public String title;
    public String path;
    public String url;
    public int kind;
}
