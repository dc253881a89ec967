package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 保存图片草稿出错
 */
public class CreateImageDraftException extends LogException {
}
