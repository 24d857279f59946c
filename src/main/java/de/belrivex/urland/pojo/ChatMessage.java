/*
 * Holds one chat message: its text, speaker name, player id, channel, two integer kind codes and a
 * timestamp. Messages sort by timestamp alone, while equals and hashCode use all seven fields. So
 * two messages with the same timestamp compare as 0 even when their text or speaker differ.
 */
package de.belrivex.urland.pojo;

public class ChatMessage implements Comparable<ChatMessage> {
    protected String msg;
    protected String speaker;
    /**
     * Boxed, so a message can carry no player id at all (null); equals and hashCode treat null
     * explicitly.
     */
    protected Long playerid;
    protected String channel;
    protected int kind;
    protected int subkind;
    protected long timestamp;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public Long getPlayerid() {
        return playerid;
    }

    public void setPlayerid(Long playerid) {
        this.playerid = playerid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getSubkind() {
        return subkind;
    }

    public void setSubkind(int subkind) {
        this.subkind = subkind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(ChatMessage o) {
        // Compares explicitly rather than returning the difference, which could overflow when cast
        // to int. For example, timestamps 5 and 9 give -1, and equal timestamps give 0.
        return timestamp < o.timestamp ? -1 : (timestamp > o.timestamp ? 1 : 0);
    }

    @Override public boolean equals(final Object o) {
        boolean result = false;

        if (this == o)
            result = true;
        else if (o != null && getClass() == o.getClass()) {
            final de.belrivex.urland.pojo.ChatMessage that = (de.belrivex.urland.pojo.ChatMessage) o;

            // The primitives are checked first. Each reference field matches when both sides are
            // equal, or when both sides are null.
            if (kind == that.kind &&
                subkind == that.subkind &&
                timestamp == that.timestamp &&
                (msg != null ? msg.equals(that.msg) : that.msg == null) &&
                (speaker != null ? speaker.equals(that.speaker) : that.speaker == null) &&
                (playerid != null ? playerid.equals(that.playerid) : that.playerid == null))
                result = channel != null ? channel.equals(that.channel) : that.channel == null;
        }

        return result;
    }

    @Override public int hashCode() {
        // Combines the same seven fields that equals compares, so equal messages always produce
        // equal hash codes.
        int result = msg != null ? msg.hashCode() : 0;
        result = 31 * result + (speaker != null ? speaker.hashCode() : 0);
        result = 31 * result + (playerid != null ? playerid.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + kind;
        result = 31 * result + subkind;
        // Folds the 64-bit timestamp into an int by XOR-ing its upper and lower 32 bits.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
