package com.jalralin.graphicproc.graphicsitems;

import com.jalralin.baseutils.LogException;

public class ImageSaveException extends LogException {
}
