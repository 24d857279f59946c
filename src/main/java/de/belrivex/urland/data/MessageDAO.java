/*
 * Stores messages in the msg table and answers the mailbox queries. Booleans are kept as 0 or 1:
 * store writes them and cursorToObject turns them back by comparing with 1. Most queries are
 * limited to the launcher's current server id, but received messages and reports also include rows
 * with serverid 0. clearSent removes this server's sent messages.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Message;

import java.util.List;

public class MessageDAO extends GenericDAO<Message> {

    public MessageDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "msg";
    }

    /**
     * The order of these names sets the indices read in cursorToObject.
     */
    private String[] allColumns = {"_id", "subject", "serverid", "sent", "sentstamp", "senderid", "sendername", "description", "seen", "report"};

    @Override
    public Message cursorToObject(Cursor cursor) {
        final Message dc = new Message();
        dc.setId(cursor.getLong((0)));
        dc.setSubject(cursor.getString(1));
        dc.setServerId(cursor.getLong(2));
        // Only the stored value 1 counts as true; any other value reads as false.
        dc.setWasSent(cursor.getInt(3) == 1);
        dc.setSentStamp(cursor.getLong(4));
        dc.setSenderId(cursor.getInt(5));
        dc.setSenderName(cursor.getString(6));
        dc.setText(cursor.getString(7));
        dc.setSeen(cursor.getInt(8) == 1);
        dc.setReport(cursor.getInt(9) == 1);
        return dc;
    }

    public String[] getColumns() {
        return allColumns;
    }

    public void deleteEntry(Message message) {
        final Long id = message.getId();
        Log.i("Urland", "Message deleted with id: " + id);
        database.delete(tableName, "_id = ?", new
                String[]{id.toString()}
        );
    }

    public Message loadItem(Long serverId, Long id) {
        return findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
    }

    public void store(final Message message) {
        ContentValues values = new ContentValues();
        values.put("_id", message.getId());
        values.put("subject", message.getSubject());
        values.put("serverid", message.getServerId());
        values.put("sent", message.isWasSent() ? 1 : 0);
        values.put("sentstamp", message.getSentStamp());
        values.put("senderid", message.getSenderId());
        values.put("sendername", message.getSenderName());
        values.put("description", message.getText());
        values.put("seen", message.getSeen() ? 1 : 0);
        values.put("report", message.getReport() ? 1 : 0);
        // Storing a known message id overwrites its row, e.g. to update seen.
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public int countUnread() {
        // Counts messages that are neither seen nor sent on the current server; unlike
        // findReceived, rows with serverid 0 are not counted.
        final Cursor cursor = database.rawQuery("select count(*) from " + tableName + " where seen=0 and sent=0 and serverid=" + launcher.getServerId(), null);
        cursor.moveToFirst();
        // count(*) always returns exactly one row, so index 0 can be read right after moveToFirst.
        final int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    public List<Message> findReceived() {
        // Received messages exclude reports and come newest first by sentstamp.
        return findListByQuery("sent=0 and report=0  and (serverid=0 or serverid=" + launcher.getServerId() + ") order by sentstamp desc");
    }

    public List<Message> findReports() {
        return findListByQuery("sent=0 and report=1  and (serverid=0 or serverid=" + launcher.getServerId() + ") order by sentstamp desc");
    }
    public List<Message> findSent() {
        // Sent messages come only from the current server, with no serverid 0 fallback.
        return findListByQuery("sent=1 and serverid=" + launcher.getServerId() + " order by sentstamp desc");
    }
    public void clearSent() {
        try {
            // Both values are bound as strings, the server id converted with Long.toString.
            database.delete(tableName, "sent=? and serverid=?", new
                    String[]{"1", Long.toString(launcher.getServerId())}

            );
        } catch (Exception e) {
            // mostly ignore
        }
        database.beginTransaction();
        database.execSQL("delete from " + tableName + " where sent=1 and serverid=" + launcher.getServerId());
        database.endTransaction();
    }
}
