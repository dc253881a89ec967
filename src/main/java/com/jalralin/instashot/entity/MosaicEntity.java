/*
 * One mosaic style offered in the mosaic edit panel.
 */
package com.jalralin.instashot.entity;

public class MosaicEntity {
}
