/*
 * Data holder for one support ticket: title, issue date, state and its messages in order.
 */
package de.belrivex.urland.pojo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Support ticket; a new ticket has no id and no issue date yet.
 */
public class Ticket {
	protected Long id;
	protected String title;
	protected Date issueDate;
	/**
	 * An int that starts at 0 on a new ticket.
	 */
	protected int ticketState;
	/**
	 * Starts as an empty list; setMessages stores the given reference itself, so later changes
	 * through that list show here, and null makes getMessages return null.
	 */
	protected List<TicketMessage> messages = new LinkedList<TicketMessage>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public int getTicketState() {
		return ticketState;
	}

	public void setTicketState(int ticketState) {
		this.ticketState = ticketState;
	}

	public List<TicketMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TicketMessage> messages) {
		this.messages = messages;
	}
}
