package de.belrivex.urland.pojo;

import java.util.Date;

/**
 * Mail or battle report, received or sent; senderId and senderName name the receiver of a sent one.
 */
public class Message {
	protected long id;
	protected String subject;
	protected long serverId;
	protected boolean wasSent;
	/**
	 * Milliseconds since 1970, as java.util.Date takes them; getSent makes a new Date on every
	 * call.
	 */
	protected long sentStamp;
	/**
	 * Int, unlike the long ids of this class.
	 */
	protected int senderId;
	protected String senderName;
	protected String text;
	protected boolean seen;
	protected boolean report;

	/**
	 * The time the message was sent, from sentStamp.
	 */
	public Date getSent() {
		return new Date(sentStamp);
	}

	/**
	 * A new mail to the sender of this one, with the subject marked as a reply.
	 */
	public Message createAnswer() {
		Message m = new Message();
		// The old sender becomes the receiver of the answer. id, serverId and sentStamp stay 0.
		m.setSenderId(senderId);
		m.setSenderName(senderName);
		// A null subject gives "Re: null", and answering an answer adds another "Re: ".
		m.setSubject("Re: " + subject);
		m.setText("");
		m.setSeen(true);
		return m;
	}

	/**
	 * A new report carrying this report's text, with no receiver yet.
	 */
	public Message createForward() {
		Message m = new Message();
		// Empty, not null, with senderId left at 0, since the receiver is still to be chosen.
		m.setSenderName("");
		m.setSubject("Fwd: " + subject);
		// Only subject and text carry over; the copy is a report whatever this message was.
		m.setText(text);
		m.setReport(true);
		m.setSeen(true);
		return m;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public boolean isWasSent() {
		return wasSent;
	}

	public void setWasSent(boolean wasSent) {
		this.wasSent = wasSent;
	}

	public long getSentStamp() {
		return sentStamp;
	}

	public void setSentStamp(long sentStamp) {
		this.sentStamp = sentStamp;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean getReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}
}
