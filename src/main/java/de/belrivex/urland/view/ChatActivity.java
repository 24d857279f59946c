/*
 * Shows two chat lists, one global and one for the alliance, each with its own text field and send
 * button. Both lists are filled from the chat data held by AndroidLauncher. Sending passes the
 * text to CommFactory.sendChat with either an empty tag or the "[alliance]" tag. The public
 * updateChats rebuilds both lists, and the live activity is published in the static instance
 * field. While the activity exists, a Handler reloads the alliance chat every 10 seconds, and
 * tapping a row opens that speaker's player info.
 */
package de.belrivex.urland.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.view.listdata.ChatAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;

public class ChatActivity extends CoreActivity {

	/** Populating Chat Field List */
	private ChatAdapter globalAdapter;
	private ChatAdapter allyAdapter;
	private EditText newGlobeChat;
	private EditText newAllyChat;

	/**
	 * Set at the end of onCreate, after both adapters exist, so callers that reach the activity
	 * through this field can call updateChats on adapters that are already in place.
	 */
	public static ChatActivity instance;

	/**
	 * Handler and poll task are both created in onCreate; onDestroy needs both to cancel the loop.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_chat);

		newGlobeChat = (EditText) findViewById(R.id.newGlobeChat);
		newAllyChat = (EditText) findViewById(R.id.newAllyChat);

		Button sendGlobeChat = (Button) findViewById(R.id.sendGlobeChat);
		sendGlobeChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendGlobe();
			}
		});

		Button sendAllyChat = (Button) findViewById(R.id.sendAllyChat);
		sendAllyChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendAlly();
			}
		});

		// Each adapter starts with an empty list that updateChats fills in place a few lines
		// later.
		globalAdapter = new ChatAdapter(this, R.layout.msg_row, new LinkedList<ChatMessage>());
		allyAdapter = new ChatAdapter(this, R.layout.msg_row, new LinkedList<ChatMessage>());

		ListView globalList = (ListView) findViewById(R.id.msglist);
		globalList.setAdapter(globalAdapter);
		globalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ChatMessage cm = globalAdapter.getItem(position);
				viewDetails(cm);
			}
		});

		ListView allyList = (ListView) findViewById(R.id.allylist);
		allyList.setAdapter(allyAdapter);
		allyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ChatMessage cm = allyAdapter.getItem(position);
				viewDetails(cm);
			}
		});

		initTabs();
		updateTexts();
		updateChats();
		instance = this;

		// The immediate load happens only for a positive alliance id, and its result is not waited
		// for here.
		if (AndroidLauncher.getInstance().getAllianceId() > 0) {

			CommFactory.loadLastAllianceChat(AndroidLauncher.getInstance().getServerId(),
					AndroidLauncher.getInstance().getAllianceId(), null);
		}

		// Each run requests the latest alliance chat and then posts itself again 10000 ms later,
		// so polling repeats until onDestroy removes it.
		mRunnable = new Runnable() {
			@Override
			public void run() {

				CommFactory.loadLastAllianceChat(AndroidLauncher.getInstance().getServerId(),
						AndroidLauncher.getInstance().getAllianceId(), new Runnable() {

							@Override
							public void run() {
								ChatActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
									}
								});

							}
						});

				mHandler.postDelayed(mRunnable, 10000);
			}
		};
		// The handler must be assigned before the first post below, because the runnable reads the
		// mHandler field when it reschedules itself.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 10000);
	}

	/**
	 * Only rows with a nonzero player id open player info; a null message, or a player id that is
	 * null or 0, does nothing.
	 */
	private void viewDetails(ChatMessage cm) {
		if (cm == null) {
			return;
		}
		if ((cm.getPlayerid() == null) || (cm.getPlayerid().longValue() == 0)) {
			return;
		}

		CommFactory.showPlayerInfo(this, AndroidLauncher.getInstance().getServerId(), cm.getPlayerid());
	}

	@Override
	protected void onDestroy() {
		// Removing the pending poll stops it from rescheduling itself after the activity is gone.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void sendGlobe() {
		// Only an exactly empty field is rejected, so text made only of spaces is still sent; the
		// field is cleared after a send.
		if ("".equals(newGlobeChat.getText().toString())) {
			CustomToast.showToast(this, getString(R.string.needChatText));
		} else {
			CommFactory.sendChat(newGlobeChat.getText().toString(), "");
			newGlobeChat.getText().clear();
		}
	}

	public void sendAlly() {
		// Alliance chat needs a signed-in player; otherwise the CityViewActivity instance shows
		// its sign-in dialog and nothing is sent.
		if (!AndroidLauncher.getInstance().isSignedIn()) {
			CityViewActivity.getInstance().showSignInDialog(this);
			return;
		}
		if ("".equals(newAllyChat.getText().toString())) {
			CustomToast.showToast(this, getString(R.string.needChatText));
		} else {
			CommFactory.sendChat(newAllyChat.getText().toString(), "[alliance]");
			newAllyChat.getText().clear();
		}
	}

	/**
	 * Rebuilds both lists in place by clearing and refilling each adapter's backing list, then
	 * notifying the adapter so its ListView redraws.
	 */
	public void updateChats() {
		globalAdapter.data.clear();
		globalAdapter.data.addAll(AndroidLauncher.getInstance().getGlobalChat());
		globalAdapter.notifyDataSetChanged();

		allyAdapter.data.clear();
		// Without sign-in, the alliance list shows one message with an empty speaker and the
		// sign-in notice instead of chat data.
		if (AndroidLauncher.getInstance().isSignedIn()) {
			allyAdapter.data.addAll(AndroidLauncher.getInstance().getAllyChat());
		} else {
			ChatMessage cm = new ChatMessage();
			cm.setSpeaker("");
			cm.setMsg(getString(R.string.signInRequired));
			List<ChatMessage> l = new LinkedList<ChatMessage>();
			l.add(cm);
			allyAdapter.data.addAll(l);
		}
		allyAdapter.notifyDataSetChanged();
	}
}
