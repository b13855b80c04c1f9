package com.elnebex.kitkat.pojo;

/**
 * One chat bubble: left is true for a message from the other breaker.
 */
public class ChatMessage {
	public boolean left;
	public String message;

	/**
	 * Both fields are public and can change after construction.
	 */
	public ChatMessage(boolean left, String message) {
		this.left = left;
		this.message = message;
	}
}
