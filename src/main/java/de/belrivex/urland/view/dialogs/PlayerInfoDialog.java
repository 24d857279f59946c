/*
 * Displays a cancelable popup of one player's profile when it is created: name, alliance, race,
 * city count, level and kill counts, all read from a PlayerInfo. The race name comes from the
 * world held by the launcher singleton. Two actions leave this dialog: sending a message opens
 * MessageActivity for that player, and challenging opens PvpArenaChallengeDialog. Both buttons are
 * hidden when the shown player is the current player, and both dismiss this dialog once they have
 * started their target.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.PlayerInfo;
import de.belrivex.urland.view.MessageActivity;

public class PlayerInfoDialog extends CustomDialogClass {

	private final PlayerInfo player;
	/**
	 * Kept so the challenge dialog can be opened on the same activity.
	 */
	private final Activity act;

	public PlayerInfoDialog(Activity c, PlayerInfo player) {
		super(c, R.layout.dialog_playerinfo);
		this.player = player;
		this.act = c;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
	}

	private Button nobutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize the buttons and onclick behaviour
		nobutton = (Button) findViewById(R.id.no_button);
		// name has to be set
		TextView name = (TextView) findViewById(R.id.detailName);
		name.setText(player.getName());
		// short text constructed from data
		TextView alliance = (TextView) findViewById(R.id.detailShort);
		// A null or zero alliance id counts as no alliance, so the alliance label is followed by
		// ": -" rather than a name.
		if (player.getAllianceId() != null
				&& player.getAllianceId().longValue() != 0) {
			alliance.setText(getContext().getString(R.string.alliance) + ": "
					+ player.getAlliance());
		} else {
			alliance.setText(getContext().getString(R.string.alliance) + ": -");
		}
		TextView race = (TextView) findViewById(R.id.race);
		// The player's race value is looked up through the world's getRace and only its name is
		// shown.
		race.setText(AndroidLauncher.getInstance().getWorld()
				.getRace(player.getRace()).getName());
		TextView cities = (TextView) findViewById(R.id.cities);
		cities.setText(Integer.toString(player.getCities()));
		TextView level = (TextView) findViewById(R.id.level);
		level.setText(Integer.toString(player.getLevel()));
		TextView pveKills = (TextView) findViewById(R.id.pveKills);
		pveKills.setText(Long.toString(player.getPveKills()));
		TextView pvpKills = (TextView) findViewById(R.id.pvpKills);
		pvpKills.setText(Long.toString(player.getPvpKills()));

		
		Button sendMessageBtn = (Button) findViewById(R.id.sendMessage);
		sendMessageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();
			}
		});
		// The player's Long id is compared with the own player id boxed as a Long; when they are
		// equal the profile is one's own, so messaging is hidden.
		sendMessageBtn.setVisibility(player.getId().equals(Long.valueOf(AndroidLauncher.getInstance().getPlayerId()))?View.GONE:View.VISIBLE);
		
		Button challengeBtn = (Button) findViewById(R.id.challenge);
		challengeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				challenge();
			}
		});
		challengeBtn.setVisibility(player.getId().equals(Long.valueOf(AndroidLauncher.getInstance().getPlayerId()))?View.GONE:View.VISIBLE);
		
		// cancel button
		nobutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Fills in the challenged player's name and passes no completion callback, then closes this
	 * profile.
	 */
	private void challenge() {
		PvpArenaChallengeDialog.showDialog(act, player.getName(), null);
		dismiss();
	}

	public static PlayerInfoDialog show(Activity c, PlayerInfo player) {
		PlayerInfoDialog dlg = new PlayerInfoDialog(c, player);
		dlg.show();
		return dlg;
	}

	/**
	 * MessageActivity gets its arguments as a Bundle nested under the extra key "action", holding
	 * the receiver name, the receiver id as an int and the action "create".
	 */
	public void sendMessage() {
		Intent intent = new Intent(c, MessageActivity.class);
		Bundle b = new Bundle();
		b.putString("receiver", player.getName());
		b.putInt("receiverId", player.getId().intValue());
		b.putString("action", "create");
		intent.putExtra("action", b);
		c.startActivity(intent);
		dismiss();
	}
}
