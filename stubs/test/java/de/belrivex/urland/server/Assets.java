package de.belrivex.urland.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game server's downloads (host side): a plain placeholder PNG for every
 * images/&lt;name&gt;, and the battle pack rts.dat built in code as a ZIP in the layout that
 * CommFactory.unzip and RTSImageHolder/PvpMap read (libGDX atlases, textures and PvP maps under rts/).
 */
class Assets {

	static final String[] DIRS = { "e", "ne", "n", "nw", "w", "sw", "s", "se" };

	/** Unit atlases: animation name and last frame, as RTSImageHolder looks them up. */
	static final String[][] UNITS = {
			{ "foot", "attack 11", "running 11", "tipping over 12", "been hit 11" },
			{ "mounted", "headshaking 11", "eating 13", "running 11", "walking 11" },
			{ "ranged", "tipping over 12", "paused 8", "talking 8", "running 7", "shooting 12", "been hit 8" },
			{ "mage", "tipping over 12", "paused 7", "talking 8", "running 7", "magic spelling 12", "been hit 8" },
			{ "defender", "tipping over 8", "paused 8", "greeting 8", "running 7", "attack 12", "been hit 8" },
			{ "berserk", "tipping over 10", "paused 7", "talking 8", "running 7", "attack 10", "been hit 7" },
			{ "mob100", "disintegrate 8", "talking 8", "knits 8", "walking 7", "attack 10", "been hit 8" },
			{ "mob101", "tipping over 12", "paused 8", "talking 8", "running 7", "attack 12", "been hit 8" },
			{ "mob102", "disintegrate 16", "paused 7", "talking 8", "walking 7", "attack 12", "been hit 8" },
			{ "devil", "disappearing 12", "paused 8", "talking 8", "running 7", "attack 8", "been hit 8" },
			{ "spider", "tipping over 10", "attack 8", "spit 8", "walking 7", "been hit 8" } };

	/** A 32x32 square in a colour taken from the name, with a darker border, naming what it stands for. */
	static byte[] png(String name) throws Exception {
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		return png(32, 32, rgb, "placeholder for " + name);
	}

	static byte[] png(int w, int h, int rgb, String text) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		int border = (rgb >> 1) & 0x7f7f7f;
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? border : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "tEXt", ("Comment\0" + text).getBytes(StandardCharsets.ISO_8859_1));
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/** A TextureAtlas text file of one page; every region covers the whole page. */
	static class Atlas {
		final StringBuilder text = new StringBuilder();

		Atlas(String page) throws Exception {
			text.append('\n').append(page).append("\nsize: 32,32\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\n");
		}

		Atlas region(String name, int index) throws Exception {
			text.append(name).append("\n  rotate: false\n  xy: 0, 0\n  size: 32, 32\n  orig: 32, 32\n  offset: 0, 0\n  index: ")
					.append(index).append('\n');
			return this;
		}
	}

	static byte[] rtsPack() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String[] unit : UNITS) {
				Atlas a = new Atlas(unit[0] + ".png");
				for (int k = 1; k < unit.length; k++) {
					int sp = unit[k].lastIndexOf(' ');
					int last = Integer.parseInt(unit[k].substring(sp + 1));
					for (String d : DIRS)
						for (int f = 0; f <= last; f++)
							a.region(unit[k].substring(0, sp) + " " + d + String.format("00%02d", f), -1);
				}
				if (unit[0].equals("foot"))
					for (int f = 0; f <= 11; f++)
						a.region(String.format("att e00%02d", f), -1);
				atlas(zip, unit[0], a);
			}
			Atlas arrow = new Atlas("arrow.png");
			for (int i = 0; i < 8; i++)
				arrow.region("arrow" + i, -1);
			atlas(zip, "arrow", arrow);
			Atlas ss = new Atlas("ss.png");
			for (String r : new String[] { "stone1", "stone2", "ssbr", "ssb", "ssbl", "ssr", "ssl", "sstr", "sst", "sstl", "str", "stl", "sbr", "sbl" })
				ss.region(r, -1);
			atlas(zip, "ss", ss);
			atlas(zip, "pexp", sequence("pexp.png", "Explosion", 10));
			atlas(zip, "fireball", sequence("fireball.png", "fireball", 6));
			atlas(zip, "blue", sequence("blue.png", "spell_bluetop_1", 10));
			Atlas dungeon = new Atlas("dungeon.png");
			for (String r : new String[] { "dungentrance2", "dungwb", "dungwbl", "dungwbr", "dungws", "dungws2", "dungws3", "dungws4", "dungws5",
					"dungwt1", "dungwt2", "dungwtl", "dungwtr" })
				dungeon.region(r, -1);
			atlas(zip, "dungeon", dungeon);
			put(zip, "rts/relic.png.dat", png(64, 128, 0xc0a040, "relic"));
			put(zip, "rts/tower.png.dat", png(64, 128, 0x808080, "tower"));
			put(zip, "rts/firebolt.png.dat", png(1024, 1024, 0xe06020, "firebolt"));
			put(zip, "rts/effects.png.dat", png(1024, 1024, 0x40a0e0, "effects"));
			for (String map : new String[] { "arena", "p15", "p20", "p10" })
				put(zip, "rts/" + map + ".pack", pvpMap(30, 30, map.equals("p10") ? '6' : map.equals("p20") ? '2' : '1').getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static Atlas sequence(String page, String name, int frames) throws Exception {
		Atlas a = new Atlas(page);
		for (int i = 0; i < frames; i++)
			a.region(name, i);
		return a;
	}

	private static void atlas(ZipOutputStream zip, String name, Atlas a) throws Exception {
		put(zip, "rts/" + name + ".pack", a.text.toString().getBytes(StandardCharsets.UTF_8));
		put(zip, "rts/" + name + ".png", png(32, 32, 0x30a030 ^ name.hashCode() & 0x7f7f7f, name));
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A PvP map as PvpMap.loadFrom reads it: one floor kind, a border of rocks in layer1. */
	static String pvpMap(int maxX, int maxY, char floor) throws Exception {
		StringBuilder f = new StringBuilder("{\"maxX\":" + maxX + ",\"maxY\":" + maxY + ",\"floor\":[");
		StringBuilder l = new StringBuilder("],\"layer1\":[");
		for (int y = 0; y < maxY; y++) {
			f.append(y > 0 ? "," : "").append('"').append(String.valueOf(floor).repeat(maxX)).append('"');
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < maxX; x++)
				row.append(x == 0 || y == 0 || x == maxX - 1 || y == maxY - 1 ? 'K' : '#');
			l.append(y > 0 ? "," : "").append('"').append(row).append('"');
		}
		return f.append(l).append("]}").toString();
	}
}
