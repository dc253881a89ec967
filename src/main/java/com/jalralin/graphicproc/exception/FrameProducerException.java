/*
 * Marker exception that adds nothing to LogException and has only the implicit no-argument
 * constructor.
 */
package com.jalralin.graphicproc.exception;

import com.jalralin.baseutils.LogException;

public class FrameProducerException extends LogException {
}
