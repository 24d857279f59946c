/*
 * Connects the Android client to the PvP server and exchanges carriage-return-terminated JSON
 * messages, either through a libGDX TCP socket or a Java-WebSocket client depending on
 * useWebSocket. Outgoing calls build message objects, stamp them with server id and session key
 * from the AndroidLauncher singleton and push their JSON through sendMessage into the sendMessages
 * queue. In TCP mode, run() starts a sender thread that drains that queue, then reads bytes until
 * each delimiter. Incoming text from either transport goes to dispatch(), which parses it with
 * MessageFactory and routes it to a receive overload that forwards to the PvpScreen. serverTime
 * and lastServerSet are shared across those threads and feed getServerTime(); connect() must
 * precede enter() and the unit commands.
 */
package de.belrivex.urland.communication.pvp;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.messaging.MessageFactory;
import de.belrivex.urland.messaging.PvpArenaScheduleMessage;
import de.belrivex.urland.messaging.PvpBaseMessage;
import de.belrivex.urland.messaging.PvpDamageLabel;
import de.belrivex.urland.messaging.PvpDisplaySkill;
import de.belrivex.urland.messaging.PvpInitMessage;
import de.belrivex.urland.messaging.PvpLoginMessage;
import de.belrivex.urland.messaging.PvpLoginResponse;
import de.belrivex.urland.messaging.PvpRemoveUnitMessage;
import de.belrivex.urland.messaging.PvpServerHeartbeat;
import de.belrivex.urland.messaging.PvpShotMessage;
import de.belrivex.urland.messaging.PvpUnitAction;
import de.belrivex.urland.messaging.PvpUnitMessage;
import de.belrivex.urland.messaging.PvpUseSkill;
import de.belrivex.urland.pojo.RTSTroopAction;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.screens.PvpScreen;
import de.belrivex.urland.util.PvpCommLinkInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * PVP communication link implementation for Android. Talks to the server over a
 * TCP socket, or over a WebSocket when useWebSocket is enabled.
 *
 * Handles connection lifecycle, message sending/receiving, and delegates
 * incoming messages to the PvpScreen for game logic processing.
 */
public class PvpCommLink implements PvpCommLinkInterface, Runnable {

    /** Server hostname/IP address */
    protected String address = System.getProperty("urland.server.host", "game-server.example");

    /** Server port for PVP communication */
    protected int port = 9010;

    /** TCP socket connection */
    protected Socket socket;

    /** WebSocket client, used when useWebSocket is set */
    protected WebSocketClient mWebSocketClient;

    /** Handler thread for processing incoming TCP messages */
    protected Thread handler;

    /** Whether to use WebSocket or TCP socket */
    protected boolean useWebSocket = false;

    private final Activity activity;

    /** Input stream for TCP socket */
    private InputStream in;

    /** Output writer for TCP socket */
    private PrintWriter out;

    /** Queue of outgoing messages */
    protected LinkedBlockingQueue<String> sendMessages = new LinkedBlockingQueue<String>();

    /** Thread for sending messages asynchronously */
    private Thread senderThread;

    /** Last server time received */
    public Long serverTime = 0L;

    /** Local time when last server heartbeat was received */
    protected long lastServerSet = 0;

    /** Message delimiter (carriage return) */
    protected static String delimiter;

    /** Callback to run when connected to server */
    private Runnable onConnected;

    public PvpCommLink(Activity parent) {
        // delimiter is static, so every construction reassigns it for all instances; it must be
        // set before any send, because sendNextMessage appends it and run() splits incoming data
        // on the same byte 13.
        this.activity = parent;
        // Initialize delimiter as carriage return character
        delimiter = new String(new byte[] { 13 });
    }

    /**
     * The flag is ignored; the address is re-read from the system property, so a property set
     * after construction takes effect here, otherwise the built-in host stays.
     */
    @Override
    public void setDebug(boolean isDebug) {
        // Same server regardless of the debug flag
        address = System.getProperty("urland.server.host", "game-server.example");
    }

    @Override
    public boolean isConnected() {
        // WebSocket mode asks the live connection whether it is open, while TCP mode relies on the
        // libGDX socket's own connected state.
        if (useWebSocket) {
            return mWebSocketClient != null && mWebSocketClient.getConnection().isOpen();
        } else {
            if (socket != null) {
                return socket.isConnected();
            }
        }
        return false;
    }

    @Override
    public void disconnect() {
        if (useWebSocket) {
            if (mWebSocketClient != null) {
                mWebSocketClient.close();
            }
        } else {
            // Only the streams are closed, not the socket object; a read blocked in run() then
            // ends through its IOException or end-of-stream path, and run()'s finally block
            // interrupts the sender thread.
            if (socket != null && socket.isConnected()) {
                try {
                    socket.getInputStream().close();
                } catch (Exception ignored) {}
                try {
                    socket.getOutputStream().close();
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public void setOnConnected(Runnable runnable) {
        this.onConnected = runnable;
    }

    @Override
    public void logout() {
        // Logging out sends no message to the server; it only drops the transport through
        // disconnect().
        disconnect();
    }

    @Override
    public void moveUnit(long selectedId, float cx, float cy, float x, float y, long nextTarget) {
        // A "walk" action carries the unit's current position (cx, cy), its destination (x, y) and
        // the next target id, so the server can resolve the move from the client's view of the
        // unit.
        PvpUnitAction pum = new PvpUnitAction();
        pum.server = AndroidLauncher.getInstance().getServerId();
        pum.setSessionkey(AndroidLauncher.getInstance().getSessionKey());
        pum.x = cx;
        pum.y = cy;
        pum.dx = x;
        pum.dy = y;
        pum.action = "walk";
        pum.id = selectedId;
        pum.target = nextTarget;
        sendMessage(pum.toJson());
    }

    @Override
    public void attackUnit(long selectedId, float cx, float cy, float x, float y, long target) {
        // Same layout as moveUnit, but with action "att" and the attacked unit as target.
        PvpUnitAction pum = new PvpUnitAction();
        pum.server = AndroidLauncher.getInstance().getServerId();
        pum.setSessionkey(AndroidLauncher.getInstance().getSessionKey());
        pum.x = cx;
        pum.y = cy;
        pum.dx = x;
        pum.dy = y;
        pum.action = "att";
        pum.id = selectedId;
        pum.target = target;
        sendMessage(pum.toJson());
    }

    @Override
    public void idleUnit(long selectedId, float x, float y) {
        // Idle carries only the current position; dx and dy stay at whatever PvpUnitAction
        // defaults to, and the target is forced to 0.
        PvpUnitAction pum = new PvpUnitAction();
        pum.server = AndroidLauncher.getInstance().getServerId();
        pum.setSessionkey(AndroidLauncher.getInstance().getSessionKey());
        pum.x = x;
        pum.y = y;
        pum.action = "idle";
        pum.id = selectedId;
        pum.target = 0L;
        sendMessage(pum.toJson());
    }

    @Override
    public void useSkill(PvpUseSkill pum) {
        // The caller's skill object is modified in place with server id and session key before it
        // is serialized.
        pum.server = AndroidLauncher.getInstance().getServerId();
        pum.setSessionkey(AndroidLauncher.getInstance().getSessionKey());
        sendMessage(pum.toJson());
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public long getServerTime() {
        // Extrapolates server time from the last sync: with serverTime 1,000,000 recorded at local
        // time 5,000, a call at local 5,250 returns 1,000,250. Before any sync both fields are 0,
        // so the result is plain local time.
        return serverTime + (System.currentTimeMillis() - lastServerSet);
    }

    @Override
    public void connect() {
        if (useWebSocket) {
            URI uri = null;
            try {
                // The port is appended as the last path segment rather than as the URI port, so
                // the socket itself uses the ws scheme's default port unless address carries one.
                uri = new URI("ws://" + address + "/urland-backend/pvp/" + Integer.toString(port));
            } catch (Exception e) {
                Log.w("Urland", e.getMessage(), e);
            }
            // Library callbacks run on the WebSocket client's own thread: every text frame goes to
            // dispatch(), a close from either side runs disconnect(), and errors are only logged.
            mWebSocketClient = new WebSocketClient(uri) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                }

                @Override
                public void onMessage(String message) {
                    PvpCommLink.this.dispatch(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    PvpCommLink.this.disconnect();
                }

                @Override
                public void onError(Exception ex) {
                    Log.w("Urland", ex.getMessage(), ex);
                }
            };
            // Java-WebSocket's connect() returns before the handshake completes, so isConnected()
            // can still be false right after this call.
            mWebSocketClient.connect();
        } else {
            SocketHints hints = new SocketHints();
            hints.keepAlive = true;
            // socketTimeout bounds each blocking read at 5000 ms; a read timeout surfaces as an
            // IOException in run(), which ends the listener, so the server must send something
            // more often than that.
            hints.socketTimeout = 5000;
            hints.connectTimeout = 10000;

            Net.Protocol protocol = Net.Protocol.TCP;
            // The libGDX call connects synchronously and can block for up to connectTimeout (10 s)
            // before returning or failing.
            this.socket = Gdx.net.newClientSocket(protocol, address, port, hints);

            // Autoflush in PrintWriter only triggers on println, so sendNextMessage flushes after
            // each write itself.
            this.out = new PrintWriter(socket.getOutputStream(), true);
            in = socket.getInputStream();

            // The handler thread runs run(), which also starts the sender thread; messages queued
            // before then wait in sendMessages until that sender drains them.
            handler = new Thread(this);
            handler.start();
        }
    }

    /**
     * Sends the next queued message to the server.
     * Handles both WebSocket and TCP socket modes.
     */
    public void sendNextMessage() {
        try {
            // take() blocks until a message is queued; in TCP mode this is where the sender thread
            // idles, and an interrupt from run()'s finally block wakes it with
            // InterruptedException.
            String s = sendMessages.take();
            if (s != null) {
                // Terminates the frame for the peer, e.g. {"a":1} becomes {"a":1} followed by a
                // carriage return; an already-terminated string is left unchanged.
                if (!s.endsWith(delimiter)) {
                    s = s + delimiter;
                }

                try {
                    if (useWebSocket) {
                        mWebSocketClient.send(s);
                    } else {
                        out.write(s);
                        out.flush();
                    }
                } catch (Throwable ex) {
                    // A failed write is logged and that message is dropped; it is not put back on
                    // the queue.
                    Log.w("Urland", ex.getMessage(), ex);
                }
            }
        } catch (InterruptedException ie) {
            // Restoring the interrupt flag lets the sender loop's Thread.interrupted() check see
            // it and stop.
            Thread.currentThread().interrupt();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Queues a message for sending to the server.
     * Triggers immediate send for WebSocket mode.
     *
     * @param s The message to send
     */
    public void sendMessage(String s) {
        // add() on this unbounded queue never blocks; in WebSocket mode the calling thread
        // immediately takes the head and sends it itself, so no sender thread is involved.
        sendMessages.add(s);
        if (useWebSocket) {
            sendNextMessage();
        }
    }

    @Override
    public void enter(Long server, String sessionKey, Long city, Long hero, Long alliance, List<TroopAmount> troops) {
        // Only the first five troop entries fill the numbered slots; e.g. three entries fill slots
        // 1 to 3 and leave 4 and 5 unset, and a sixth entry is ignored. Amounts are narrowed to
        // int.
        PvpLoginMessage login = new PvpLoginMessage();
        login.setServer(server);
        login.setSessionkey(sessionKey);
        login.setCity(city);
        login.setHero(hero);
        login.setAlliance(alliance);
        login.setClientVersion(AndroidLauncher.getInstance().getVersion());

        // Set troop selections for PVP battle
        if (troops.size() > 0) {
            TroopAmount ta = troops.get(0);
            login.setTroopId1(ta.getTroop().getId());
            login.setTroopAmount1((int) ta.getAmount());
        }
        if (troops.size() > 1) {
            TroopAmount ta = troops.get(1);
            login.setTroopId2(ta.getTroop().getId());
            login.setTroopAmount2((int) ta.getAmount());
        }
        if (troops.size() > 2) {
            TroopAmount ta = troops.get(2);
            login.setTroopId3(ta.getTroop().getId());
            login.setTroopAmount3((int) ta.getAmount());
        }
        if (troops.size() > 3) {
            TroopAmount ta = troops.get(3);
            login.setTroopId4(ta.getTroop().getId());
            login.setTroopAmount4((int) ta.getAmount());
        }
        if (troops.size() > 4) {
            TroopAmount ta = troops.get(4);
            login.setTroopId5(ta.getTroop().getId());
            login.setTroopAmount5((int) ta.getAmount());
        }

        // The login is serialized separately for sending and for the debug log.
        sendMessage(login.toJson());
        if (AndroidLauncher.doDebug) {
            Gdx.app.log("Urland", "enter message:" + login.toJson());
        }

        // The callback runs on the caller's thread right after the login is queued, not after the
        // server's response, and is cleared so later enter() calls do not run it again.
        if (onConnected != null) {
            onConnected.run();
            onConnected = null;
        }
    }

    /**
     * TCP socket mode: reads messages from InputStream in loop.
     * Handles connection close and interruption.
     */
    @Override
    public void run() {

        // Collects the raw bytes of one message, so multi-byte UTF-8 characters are only decoded
        // once the whole message is in.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Log.i("Urland", "Started listening to Pvp Socket");

        // The sender loop ends when interrupted or when sendNextMessage throws; one sender thread
        // is created per run() call.
        senderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("Urland", "Started Pvp Socket Sender");
                while (!Thread.interrupted()) {
                    try {
                        PvpCommLink.this.sendNextMessage();
                    } catch (Exception ie) {
                        Log.i("Urland", ie.getMessage(), ie);
                        break;
                    }
                }
                Log.i("Urland", "Stopping PvP Comm Sender");
            }
        });
        senderThread.start();
        try {
            // isConnected() stays true after the peer closes, so the loop really ends on -1 or an
            // IOException.
            while (socket.isConnected()) {
                int c = in.read();

                if (c == -1)
                    break;

                baos.write(c);

                // Carriage return indicates end of message
                if (c == 13) {
                    String message = null;
                    try {
                        // trim() strips the trailing carriage return and any surrounding
                        // whitespace, such as a line feed left at the start of the next message
                        // when the peer sends CRLF.
                        message = new String(baos.toByteArray(), "UTF-8").trim();
                    } catch (Exception e) {
                        Log.e("Urland", e.getMessage(), e);
                    }
                    if (message != null) {
                        dispatch(message);
                    }
                    // Clearing the buffer after each message keeps one message's bytes from
                    // leaking into the next.
                    baos.reset();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            // Interrupting the sender ensures it does not stay blocked in take() once the reader
            // stops.
            try {
                if (senderThread != null)
                    senderThread.interrupt();
            } catch (Exception ex) {
            }
        }
        Log.i("Urland", "Closing down Pvp Socket ");
    }

    /**
     * Dispatches incoming JSON messages to appropriate handler methods.
     * Parses the message type and routes to the correct receive method.
     *
     * @param message The JSON message from the server
     */
    protected void dispatch(String message) {
        // Runs on the TCP reader thread or the WebSocket thread, not the render thread. A null or
        // unmatched parse result falls through every instanceof test and is ignored, and any parse
        // or handler exception is logged here so one bad message never stops the read loop.
        try {
            PvpBaseMessage pbm = MessageFactory.parse(message);
            if (pbm instanceof PvpServerHeartbeat) {
                receive((PvpServerHeartbeat) pbm);
            } else if (pbm instanceof PvpUnitMessage) {
                receive((PvpUnitMessage) pbm);
            } else if (pbm instanceof PvpShotMessage) {
                receive((PvpShotMessage) pbm);
            } else if (pbm instanceof PvpDamageLabel) {
                receive((PvpDamageLabel) pbm);
            } else if (pbm instanceof PvpRemoveUnitMessage) {
                receive((PvpRemoveUnitMessage) pbm);
            } else if (pbm instanceof PvpDisplaySkill) {
                receive((PvpDisplaySkill) pbm);
            } else if (pbm instanceof PvpInitMessage) {
                receive((PvpInitMessage) pbm);
            } else if (pbm instanceof PvpUnitAction) {
                receive((PvpUnitAction) pbm);
            } else if (pbm instanceof PvpLoginResponse) {
                receive((PvpLoginResponse) pbm);
            } else if (pbm instanceof PvpArenaScheduleMessage) {
                receive((PvpArenaScheduleMessage) pbm);
            }

        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }
    }

    /** Receives arena schedule information from server */
    private void receive(PvpArenaScheduleMessage pbm) {
        // The clock sync is updated before the screen sees the schedule, so getServerTime()
        // already reflects it there.
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            this.serverTime = pbm.serverTime;
            this.lastServerSet = System.currentTimeMillis();
            p.receiveSchedule(pbm);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /** Receives login response from server */
    private void receive(PvpLoginResponse pbm) {
        // Without its own try block, an exception from the screen propagates to dispatch's catch
        // and is logged there.
        PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
        p.loginResponse(pbm);
    }

    /** Removes a unit from the game */
    private void receive(PvpRemoveUnitMessage pbm) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            p.removeUnit(pbm);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /** Adds a shot visual to the game */
    private void receive(PvpShotMessage pbm) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            p.addShot(pbm);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /** Displays a damage label */
    private void receive(PvpDamageLabel pbm) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            p.damageLabel(pbm);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /** Updates local time sync from server heartbeat */
    public void receive(PvpServerHeartbeat h) {
        // Pairs the server's time with the local receipt time; getServerTime() extrapolates from
        // this pair.
        this.serverTime = h.getServerTime();
        this.lastServerSet = System.currentTimeMillis();
    }

    /** Adds a unit received from server */
    public void receive(PvpUnitMessage h) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            // Each unit message becomes a new RTSTroopAction bound to the current screen before it
            // is added.
            RTSTroopAction t = new RTSTroopAction(p, h);
            p.addTroop(t);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /**
     * Receives initial game state from server upon joining.
     * Applies the screen values and creates all troops.
     */
    public void receive(PvpInitMessage h) {
        // The clock is synced and screen values applied before any troop is built from the unit
        // list.
        this.serverTime = h.getServerTime();
        this.lastServerSet = System.currentTimeMillis();
        List<RTSTroopAction> list = new LinkedList<RTSTroopAction>();
        PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
        p.setValues(h);
        int nx = -1, ny = -1;
        for (PvpUnitMessage pmu : h.getUnits()) {
            try {
                RTSTroopAction t = new RTSTroopAction(p, pmu);
                list.add(t);

                // Camera starts at the first troop, then moves to each troop owned by the player
                if (nx == -1 || t.getOwnerId() == AndroidLauncher.getInstance().getPlayerId()) {
                    nx = (int) t.getX();
                    ny = (int) t.getY();
                }
            } catch (Exception ee) {
                // A unit that fails to convert is logged and skipped, and the rest of the list is
                // still installed.
                Gdx.app.log("Urland", ee.getMessage(), ee);
            }
        }
        // The whole list replaces the screen's troops in one call after all conversions.
        p.setTroops(list);
        p.setCameraPos(nx, ny);
    }

    /** Applies a unit action received from server */
    public void receive(PvpUnitAction m) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            // Unit actions go straight to the screen without touching the clock sync.
            p.setUnitAction(m);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }

    /** Displays skill visual effect from server */
    private void receive(PvpDisplaySkill pbm) {
        try {
            PvpScreen p = AndroidLauncher.getInstance().getGame().getPvpScreen();
            // Skill displays also resync the clock, just as heartbeats, init and schedule messages
            // do.
            this.serverTime = pbm.getServerTime();
            this.lastServerSet = System.currentTimeMillis();
            p.displaySkill(pbm);
        } catch (Exception ee) {
            Gdx.app.log("Urland", ee.getMessage(), ee);
        }
    }
}
