/*
 * Shows the player's received messages, reports and sent messages in three tabs, each a ListView
 * fed by its own MessageAdapter over a list that updateList clears and refills from the message
 * DAO. Tapping a row in any tab goes through openMail, which picks a report or a message dialog
 * from the shape of the text, marks the message seen, stores it and refreshes both the lists and
 * the city view's message button. The clear buttons delete through the DAO and then reload. An
 * intent bundle with action "create" opens the write dialog on start.
 */
package de.belrivex.urland.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.ReadMessageDialog;
import de.belrivex.urland.view.dialogs.ReadReportDialog;
import de.belrivex.urland.view.dialogs.WriteMessageDialog;
import de.belrivex.urland.view.util.Converter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends CoreActivity {
    /**
     * Each tab pairs a ListView with an adapter, and the adapter's backing list is what updateList
     * clears and refills, so the two must stay matched.
     */
    private ListView msglist;
    private MessageAdapter messageAdapter;

    private ListView sentlist;
    private MessageAdapter sentAdapter;

    private ListView reportlist;
    private MessageAdapter reportAdapter;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Uses CoreActivity's overload that takes the layout, which is why the lint check for a
        // direct super call is suppressed; tabHost and the views below exist only after this call.
        super.onCreate(savedInstanceState,R.layout.activity_message);

        // Tabs are set up before the lists because updateList reads the title views of tabs 0 and
        // 1 from tabHost.
        this.initTabs();
        this.updateTexts();

        // Starts empty; this LinkedList is the same list the adapter displays, and updateList
        // fills it later.
        messageAdapter = new MessageAdapter(this,R.layout.message_row, new LinkedList<Message>());
        msglist = (ListView) findViewById(R.id.msglist);
        msglist.setAdapter(messageAdapter);
        msglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //get selected items
                Message msg = messageAdapter.getItem(position);
                // All three lists send taps through openMail, so opening a sent message also marks
                // it seen and stores it.
                openMail(msg);
            }
        });

        reportAdapter = new MessageAdapter(this,R.layout.message_row, new LinkedList<Message>());
        reportlist = (ListView) findViewById(R.id.reportlist);
        reportlist.setAdapter(reportAdapter);
        reportlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //get selected items
                Message msg = reportAdapter.getItem(position);
                openMail(msg);
            }
        });

        sentAdapter = new MessageAdapter(this,R.layout.message_row, new LinkedList<Message>());
        sentlist = (ListView) findViewById(R.id.sentlist);
        sentlist.setAdapter(sentAdapter);
        sentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //get selected items
                Message msg = sentAdapter.getItem(position);
                openMail(msg);
            }
        });

        // Runs only after all three adapters exist, since it clears and refills each of them.
        updateList();

        Button clearReports = (Button) findViewById(R.id.clearReports);
        clearReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reports asks for confirmation first; the confirmed action is posted to
                // the UI thread because it refreshes views.
                ConfirmationDialog.confirm(MessageActivity.this, R.string.confirmClearReports, new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearReports();
                            }
                        });
                    }
                });
            }
        });

        Button clearSentButton = (Button) findViewById(R.id.clearSent);
        clearSentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike reports, sent messages are cleared at once, with no confirmation dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearSents();
                    }
                });
            }
        });

        // Another screen can open this activity to write a new message by passing a Bundle under
        // "action" holding action "create", the receiver's id and the receiver's name. Any other
        // action value is ignored.
        if(getIntent()!=null && getIntent().hasExtra("action")){
            Bundle actionBundle = getIntent().getBundleExtra("action");
            String action = actionBundle.getString("action");
            if("create".equals(action)){
                // Subject and body start empty.
                createMail(actionBundle.getInt("receiverId"),actionBundle.getString("receiver"),"","");
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();



        // The settings item is consumed without doing anything; every other item falls through to
        // the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the dialog by content: text that begins with "{" and parses as a non-empty JSON
     * object is treated as a report, and anything else as a normal message. For example {"gold":5}
     * opens the report dialog, while {} (zero keys) and {oops (parse error, swallowed) both open
     * the message dialog.
     */
    public void openMail(Message m){
        //check if the text is a json-text
        boolean isjson = false;
        if(m.getText().startsWith("{")){

            try {
                JSONObject json = new JSONObject(m.getText());
                if(json.length()>0){
                    isjson = true;
                }else{
                    isjson = false;
                }
            }catch(Exception e){
            }
        }


        if(isjson){
            ReadReportDialog.showDialog(this, m);
        }else{
            ReadMessageDialog.showDialog(this, m);

        }

        // After the dialog is shown, the message is marked seen and persisted, then the city
        // view's message button and these lists are refreshed so the unread counts drop.
        // CityViewActivity.getInstance() must be non-null here.
        m.setSeen(true);
        AndroidLauncher.getInstance().getMessageDAO().store(m);
        CityViewActivity.getInstance().updateMsgButton();
        updateList();
    }

    /**
     * Rebuilds all three lists from the DAO on each call instead of patching them, so it can
     * follow any change. Only the first two tab titles get an unread count; the sent tab gets
     * none.
     */
    public void updateList(){
        Log.i("Urland", "Updating message list");

        messageAdapter.data.clear();
        List<Message> list = AndroidLauncher.getInstance().getMessageDAO().findReceived();
        // Tab 0 is taken to be the received tab and tab 1 the reports tab, so reordering the tabs
        // would put the counts on the wrong titles. For example, 5 received messages with 2 unseen
        // give the messages string followed by " (2)".
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setText(getString(R.string.messages)+" ("+getUnreadCount(list)+")");

        Log.i("Urland","Loaded size:"+list.size());
        messageAdapter.data.addAll(list);
        // Needed after changing data directly, or the ListView keeps drawing the old rows.
        messageAdapter.notifyDataSetChanged();


        reportAdapter.data.clear();
        list = AndroidLauncher.getInstance().getMessageDAO().findReports();
        TextView reportsTitle = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        reportsTitle.setText(getString(R.string.reports)+" ("+getUnreadCount(list)+")");

        reportAdapter.data.addAll(list);
        reportAdapter.notifyDataSetChanged();


        sentAdapter.data.clear();
        list = AndroidLauncher.getInstance().getMessageDAO().findSent();
        sentAdapter.data.addAll(list);
        sentAdapter.notifyDataSetChanged();
        updateTexts();

    }

    /**
     * Deletes exactly the reports now shown in the adapter, one DAO call per message, then
     * reloads; with an empty list it only reloads.
     */
    public void clearReports(){
        for(Message m: reportAdapter.data){
            AndroidLauncher.getInstance().getMessageDAO().deleteEntry(m);
        }
        updateList();
    }

    /**
     * Leaves the deletion to the DAO's clearSent instead of looping over the shown rows.
     */
    public void clearSents(){
        AndroidLauncher.getInstance().getMessageDAO().clearSent();
        updateList();
    }

    /**
     * Same loop as clearReports, but over the sent tab's rows.
     */
    public void clearSent(){
        for(Message m: sentAdapter.data){
            AndroidLauncher.getInstance().getMessageDAO().deleteEntry(m);
        }
        updateList();
    }

    /**
     * Same pattern, applied to the received tab's rows.
     */
    public void clearReceived(){
        for(Message m: messageAdapter.data){
            AndroidLauncher.getInstance().getMessageDAO().deleteEntry(m);
        }
        updateList();
    }


    /**
     * Counts messages whose seen flag is false, so an empty list gives 0. The result is joined
     * into a tab title.
     */
    private Integer getUnreadCount(List<Message> list) {
        int cnt = 0;
        for(Message m : list){
            if(!m.getSeen()){
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Builds a draft whose sender fields carry the receiver's id and name and hands it to
     * WriteMessageDialog. The dialog's callback is posted to the UI thread because it refreshes
     * the lists.
     */
    public void createMail(int receiverId,String receiver,String subject,String body){

        Message m = new Message();
        m.setSubject(subject);
        m.setText(body);
        m.setSenderName(receiver);
        m.setSenderId(receiverId);

        WriteMessageDialog.showDialog(this,m, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });
            }
        });
    }



    /**
     * ArrayAdapter that keeps its own reference to the backing list, so the activity can clear and
     * refill data directly and then call notifyDataSetChanged.
     */
    static class MessageAdapter extends ArrayAdapter<Message> {

        int layoutResourceId;
        Context context;
        List<Message> data=null;

        public MessageAdapter(Context context, int layoutResourceId, List<Message> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            // This is the same list object passed to super, so changes made through data are what
            // the ArrayAdapter shows.
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows: a new row is inflated once and its child views are cached in a
            // ViewHolder stored as the row's tag, while a reused convertView gets its holder back
            // from that tag.
            View row = convertView;
            ViewHolder holder = null;

            if(row == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.sender = (TextView)row.findViewById(R.id.sendertext);
                holder.subject = (TextView)row.findViewById(R.id.subjecttext);
                holder.img = (ImageView)row.findViewById(R.id.msgicon);
                holder.date = (TextView)row.findViewById(R.id.datetext);


                row.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)row.getTag();
            }

            // Every field is rewritten on each call, because a recycled row still shows the
            // previous message's values.
            Message message = data.get(position);
            holder.id = message.getId();
            holder.sender.setText(message.getSenderName());
            holder.subject.setText(message.getSubject());

            holder.date.setText(Converter.dateToString(message.getSent()));

            // Seen messages get the scroll01 icon and unseen ones the scroll icon; both branches
            // set an icon, so a recycled row never keeps the wrong one.
            if(message.getSeen()){
                holder.img.setImageResource(R.drawable.scroll01);
            }else{
                holder.img.setImageResource(R.drawable.scroll);
            }

            return row;
        }

    }



    /**
     * Caches a row's child views so getView skips repeated findViewById calls; id holds the shown
     * message's id.
     */
    static class ViewHolder
    {
        TextView sender;
        TextView subject;
        ImageView img;
        TextView date;
        long id;
    }
}
