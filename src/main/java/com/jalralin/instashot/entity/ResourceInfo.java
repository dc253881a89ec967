/*
 * Plain holder for a resource's name, id, path and url.
 */
package com.jalralin.instashot.entity;

public class ResourceInfo {
    public String name;
    public int id;
    public String path;
    public String url;
}
