/*
 * Holds one message-list entry: a name, a content preview, an id, a message count and a last-time
 * string. All fields are set together through the constructor and can be changed afterwards by
 * setters.
 */
package com.torvaria.app.go.entitys;

public class TopMessage {
	private String name;
	private String content;
	private int tid;
	private int messagesize;
	private String lastsystime;

	/**
	 * The parameter order is tid, name, content, messagesize, lastsystime, which differs from the
	 * field order, so callers must pass the id first.
	 */
	public TopMessage(int tid, String name, String content, int messagesize, String lastsystime) {
		super();
		this.tid = tid;
		this.name = name;
		this.content = content;
		this.messagesize = messagesize;
		this.lastsystime = lastsystime;
	}

	public String getLastsystime() {
		return lastsystime;
	}

	public void setLastsystime(String lastsystime) {
		this.lastsystime = lastsystime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMessagesize() {
		return messagesize;
	}

	public void setMessagesize(int messagesize) {
		this.messagesize = messagesize;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

}
