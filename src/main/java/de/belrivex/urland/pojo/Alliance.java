package de.belrivex.urland.pojo;

/**
 * Alliance as listed for the world; it holds at most level*5 members.
 */
public class Alliance {
	protected long id;
	protected String name;
	protected String leader;
	protected int level;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
