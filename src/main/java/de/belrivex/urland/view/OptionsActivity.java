/*
 * Settings screen: it shows the version number and lets the player set music and sound volume,
 * restart the tutorial, connect Facebook, sign in or send invites, redeem a code and install the
 * rts.dat pack. Volume changes go straight to the game's music and sound managers while a slider
 * moves, and onDestroy saves the settings. The pack install asks for confirmation, deletes any old
 * pack file, downloads the pack and unzips it into the external files folder. If unzipping fails,
 * it removes the file and shows an error.
 */
package de.belrivex.urland.view;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.io.File;
import java.io.IOException;

public class OptionsActivity extends CoreActivity {
    private SeekBar musicVol;
    private SeekBar soundVol;

    /**
     * Name of the pack file; deletePack, the download and unzip all resolve it through
     * FileLogic.getFilename, so they all point at the same file.
     */
    private String packName = "rts.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_options);

        this.initTabs();
        this.updateTexts();


        TextView tv = (TextView)findViewById(R.id.versioninfo);
        // The launcher's version number is shown as a plain integer.
        tv.setText(Integer.toString(AndroidLauncher.getInstance().getVersion()));


        this.musicVol = (SeekBar) findViewById(R.id.musicvol);
        // The slider works in hundredths: a volume of 0.75 shows as 75, truncated by the int cast.
        // The listener is attached after this call, so setting the start position doesn't write
        // the volume back.
        musicVol.setProgress((int) (AndroidLauncher.getInstance().getGame().getMusicManager().getVolume()*100));
        musicVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar s) {
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            // Fires on every step of a drag, so the volume changes live rather than on release.
            public void onProgressChanged(SeekBar s, int value, boolean arg2) {
                setMusicVolume(value);
            }
        });

        this.soundVol = (SeekBar) findViewById(R.id.soundvol);
        soundVol.setProgress((int) (AndroidLauncher.getInstance().getGame().getSoundManager().getVolume()*100));
        soundVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar s) {
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onProgressChanged(SeekBar s, int value, boolean arg2) {
                setSoundVolume(value);
            }
        });


        Button tutorialButton = (Button) this.findViewById(R.id.btn_tutorial);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the player is inside a building, the city view is popped back first so the
                // tutorial starts from the city view.
                if(!AndroidLauncher.getInstance().getGame().isCityView()){
                    //leave building
                    CityViewActivity.getInstance().onBackPressed();
                }
                AndroidLauncher.getInstance().getGame().initializeTutorial();
                // Closes options so the tutorial can be seen.
                OptionsActivity.this.finish();
            }
        });

        Button fbButton = (Button) this.findViewById(R.id.fb_button);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbconnect();
            }
        });

        Button claimButton = (Button)findViewById(R.id.btn_claim);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimCode();
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidLauncher.getInstance().signIn();
            }
        });

        // When already signed in, the sign-in button is replaced by the invite button; otherwise
        // the invite button keeps the visibility set in the layout.
        if (AndroidLauncher.getInstance().isSignedIn()) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            Button inviteButton = (Button)findViewById(R.id.btn_invite);
            inviteButton.setVisibility(View.VISIBLE);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendINvites();
                }
            });
        }

        Button rtsButton = (Button)findViewById(R.id.btn_rtsInstall);
        rtsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtsInstall();
            }
        });

    }

    private void sendINvites() {
        AndroidLauncher.getInstance().sendGoogleInvites();
        // Closes options once the invites are started.
        finish();
    }

    private void fbconnect() {
        //FB connect
        AndroidLauncher.getInstance().facebookConnect(this);

    }

    /**
     * After confirmation, any old pack file is removed before the download, so unzip works on the
     * fresh file. If unzip throws, the error is logged, the pack file is deleted again and an
     * error dialog is shown.
     */
    private void rtsInstall(){
        ConfirmationDialog.confirm(this, R.string.requireRtsDownload, new Runnable() {
            @Override
            public void run() {
                deletePack();
                CommFactory.download(OptionsActivity.this, packName, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            unzip();
                        }catch(Exception e){
                            Log.w("Urland",e.getMessage(),e);
                            deletePack();
                            unzipError();
                        }
                    }
                });

            }
        });
    }

    /**
     * Errors are swallowed and the result of File.delete is ignored, so a missing file causes no
     * error.
     */
    private void deletePack(){
        try {
            FileHandle zip = Gdx.files.external(FileLogic.getFilename(packName));
            File zf = zip.file();
            zf.delete();
        }catch(Exception e){

        }
    }

    private void unzipError(){
        // runs in the download's callback, off the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.show(OptionsActivity.this,R.string.unzipError);
            }
        });
    }

    private void unzip() throws IOException {
        // Extracts the downloaded pack into the external folder urland/files/.
        File zip = Gdx.files.external(FileLogic.getFilename(packName)).file();
        File dir = Gdx.files.external("urland/files/").file();
        CommFactory.unzip(zip, dir);
    }

    private void claimCode(){
        EditText codeField = (EditText)findViewById(R.id.codeInput);
        // The emptiness check uses the raw text, but the trimmed text is sent, so " ABC1 " goes
        // out as "ABC1"; the screen closes right after sending.
        if(!"".equals(codeField.getText().toString())){

            CommFactory.sendGiveAway(AndroidLauncher.getInstance().getServerId(), codeField.getText().toString().trim());
            finish();
        }
    }

    private void setSoundVolume(int progress) {
        // Maps progress to the 0..1 range, so 40 becomes 0.4f.
        AndroidLauncher.getInstance().getGame().getSoundManager().setVolume(progress/100f);
    }

    private void setMusicVolume(int progress) {
        AndroidLauncher.getInstance().getGame().getMusicManager().setVolume(progress/100f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();



        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves settings, including any volumes changed on this screen, before the activity is torn
     * down.
     */
    @Override
    public void onDestroy(){
        AndroidLauncher.getInstance().saveSettings();
        super.onDestroy();
    }
}
