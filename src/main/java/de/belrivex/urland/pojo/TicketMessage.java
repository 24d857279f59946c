/*
 * Data holder for one ticket message: its text, when it was sent and who sent it.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

/**
 * One message of a support ticket.
 */
public class TicketMessage {
	protected String content;
	protected Date sendDate;
	/**
	 * The sender is held as text, not as an id.
	 */
	protected String sender;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
