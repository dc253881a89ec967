/*
 * One entry of the animation list panel.
 */
package com.jalralin.instashot.entity;

public class FilterEntity {
}
