/*
 * One preset speed curve offered in the curve speed panels.
 */
package com.jalralin.instashot.entity;

public class CurvePreset {
}
