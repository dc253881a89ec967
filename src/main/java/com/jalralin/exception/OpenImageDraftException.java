package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 打开图片草稿出错
 */
public class OpenImageDraftException extends LogException {

}
