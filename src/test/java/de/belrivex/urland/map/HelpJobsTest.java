/*
 * Walks the help activity in one test: a pager shows the help groups, then a group's topics, then
 * an answer dialog, and back returns to the groups. The first group is the tutorial and opens a
 * web view instead of topics. The ticket list beside the pager opens a thread dialog for answers,
 * and a create button opens the same dialog for a new ticket. The helper page returns the pager's
 * visible child, so every step reads the list from the page that now shows.
 */
package de.belrivex.urland.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.HelpGroup;
import de.belrivex.urland.pojo.HelpTopic;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.pojo.TicketMessage;
import de.belrivex.urland.view.HelpActivity;
import de.belrivex.urland.view.WebViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.TicketDialog;

/** Help groups, topics and answers, the tutorial entry, and support tickets. */
public class HelpJobsTest extends GameTest {

	@Test
	public void helpTopicsTheTutorialAndSupportTickets() {
		startAsTester().findViewById(R.id.helpButton).performClick();
		HelpActivity help = open(HelpActivity.class);
		ViewGroup pager = help.findViewById(R.id.pager);
		ListView groups = page(pager).findViewById(R.id.reportlist);
		// Groups load asynchronously, so the count is polled until all three are there.
		idleUntil(() -> groups.getAdapter().getCount() == 3, 10, true);
		assertEquals("tut", ((HelpGroup) groups.getAdapter().getItem(0)).getId());
		assertEquals("Getting started", ((HelpGroup) groups.getAdapter().getItem(1)).getName());
		shadowOf(groups).performItemClick(1);
		// The topics page is a different view with the same list id, so it is looked up again
		// through page.
		ListView topics = page(pager).findViewById(R.id.reportlist);
		idleUntil(() -> topics.getAdapter().getCount() == 2, 10, true);
		assertEquals("How do I build?", ((HelpTopic) topics.getAdapter().getItem(0)).getName());
		shadowOf(topics).performItemClick(0);
		InfoDialog answer = awaitDialog(InfoDialog.class);
		// The answer's text is found below android.R.id.content, the dialog's content root.
		assertEquals("Tap an empty place in your city and choose a building.", text(answer.findViewById(android.R.id.content), R.id.yesnoinfo));
		answer.dismiss();
		help.onBackPressed();
		// View does not override equals, so this checks that back shows the very same group list
		// instance.
		assertEquals(groups, page(pager).findViewById(R.id.reportlist));
		shadowOf(groups).performItemClick(0);
		// The tutorial group opens a WebViewActivity whose "url" extra carries the address.
		assertEquals("http://www.game-portal.example/tutorial.php", open(WebViewActivity.class).getIntent().getStringExtra("url"));

		// the ticket thread, and an answer to it
		ListView tickets = help.findViewById(R.id.msglist);
		// The ticket list sits on the activity, outside the pager, and loads asynchronously.
		idleUntil(() -> tickets.getAdapter().getCount() == 1, 10, true);
		assertEquals("My troops vanished", ((Ticket) tickets.getAdapter().getItem(0)).getTitle());
		shadowOf(tickets).performItemClick(0);
		TicketDialog thread = awaitDialog(TicketDialog.class);
		ListView messages = thread.findViewById(R.id.msglist);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("Support", ((TicketMessage) messages.getAdapter().getItem(1)).getSender());
		((EditText) thread.findViewById(R.id.msgtext)).setText("Thanks!");
		// a refused post (here: the session has expired) keeps the dialog and its text
		TicketDialog refused = thread;
		// refused is a final copy for the lambda, since thread is reassigned below.
		withExpiredSession(() -> {
			refused.findViewById(R.id.answer_button).performClick();
			settle();
		});
		// A refused post keeps the dialog open, and the typed answer goes out on the next press.
		assertTrue(thread.isShowing());
		thread.findViewById(R.id.answer_button).performClick();
		settle();
		// A successful post closes the dialog; reopening the ticket shows three messages, the new
		// one last.
		assertFalse(thread.isShowing());
		shadowOf(tickets).performItemClick(0);
		thread = awaitDialog(TicketDialog.class);
		messages = thread.findViewById(R.id.msglist);
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals("Thanks!", ((TicketMessage) messages.getAdapter().getItem(2)).getContent());
		thread.dismiss();

		// a new ticket needs a subject
		help.findViewById(R.id.createButton).performClick();
		TicketDialog create = awaitDialog(TicketDialog.class);
		((EditText) create.findViewById(R.id.msgtext)).setText("Where is my gift?");
		create.findViewById(R.id.answer_button).performClick();
		settle();
		// Without a subject only a provideSubject toast appears and the dialog stays open.
		assertEquals(help.getString(R.string.provideSubject), toast());
		((EditText) create.findViewById(R.id.subjecttext)).setText("Gift");
		create.findViewById(R.id.answer_button).performClick();
		// The new ticket is added as the second row, and the dialog closes.
		idleUntil(() -> tickets.getAdapter().getCount() == 2, 10, true);
		assertFalse(create.isShowing());
		assertEquals("Gift", ((Ticket) tickets.getAdapter().getItem(1)).getTitle());
	}

	/**
	 * Returns the first visible child, or null when none shows.
	 */
	private static View page(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i);
		return null;
	}

}
