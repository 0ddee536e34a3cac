/*
 * Unchecked exception with a message, used for push SDK configuration errors.
 */
package com.syvodor.push.exception;

/**
 * 推送SDK配置错误
 */
public class PushException extends RuntimeException {

	public PushException(String message) {
		super(message);
	}
}
