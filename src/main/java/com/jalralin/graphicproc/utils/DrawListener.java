package com.jalralin.graphicproc.utils;

/**
 * Set on an ItemManager by the screen that draws its items.
 */
public interface DrawListener {
}
