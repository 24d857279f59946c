/*
 * Defines the local SQLite schema: string constants naming each table and column, one CREATE
 * statement per table, and the SQLiteOpenHelper hooks that build and rebuild the database file.
 * The DAO classes use these constants when querying and writing, so each column name is spelled in
 * one place even when many tables share it. Android calls onCreate when the file is first made,
 * and onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops the tables and
 * then calls onCreate, so cached rows are discarded on a version bump; the message table is kept
 * when upgrading from version 20 or later.
 */
package de.belrivex.urland.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UrlandSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Key-to-timestamp table; unlike every other table, its _id is declared as text (varchar(50))
	 * rather than as a number.
	 */
	public static final String TABLE_DATACACHE = "datacache";
	/**
	 * Each of the twelve tables uses _id as its primary key column.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TIMESTAMP = "stamped";

	public static final String TABLE_HOUSING = "housing";
	public static final String COLUMN_SERVERID = "serverid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESC = "description";
	public static final String COLUMN_IMG = "image";
	public static final String COLUMN_WOOD = "wood";
	public static final String COLUMN_FLESH = "flesh";
	public static final String COLUMN_WATER = "water";
	public static final String COLUMN_ORE = "ore";
	public static final String COLUMN_STONE = "stone";
	public static final String COLUMN_GOLD = "gold";
	public static final String COLUMN_PLANT = "plant";
	public static final String COLUMN_RUNE1 = "rune1";
	public static final String COLUMN_RUNE2 = "rune2";
	public static final String COLUMN_JSON = "json";
	/**
	 * Column definitions spliced literally into the housing, research, troop and recipe CREATE
	 * statements. Each resource defaults to 0, so an insert that omits one stores 0 rather than
	 * null. The names written in this fragment must stay equal to the COLUMN_ constants above,
	 * because nothing ties them together.
	 */
	public static final String COLUMNS_RESDEF = "flesh int default 0, wood int default 0, water int default 0, ore int default 0, stone int default 0, gold int default 0, plant int default 0, rune1 int default 0, rune2 int default 0";

	public static final String TABLE_RACE = "race";
	public static final String COLUMN_BUILD = "build";
	public static final String COLUMN_RESEARCH = "research";
	public static final String COLUMN_TRAIN = "train";
	public static final String COLUMN_CONSUMES = "consumes";
	

	public static final String TABLE_RESEARCH = "research";
	public static final String COLUMN_MAXLEVEL = "maxlevel";
	public static final String COLUMN_BUILDTIME = "buildtime";
	
	
	public static final String TABLE_RECIPE = "recipe";

	public static final String TABLE_TROOP = "troop";
	
	public static final String TABLE_ITEM = "items";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_AMOUNT = "amount";
	public static final String COLUMN_GROUP = "grp";
	
	public static final String TABLE_MESSAGE = "msg";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_SENT = "sent";
	public static final String COLUMN_SEEN = "seen";
	public static final String COLUMN_SENTSTAMP = "sentstamp";
	public static final String COLUMN_SENDERID = "senderid";
	public static final String COLUMN_SENDERNAME = "sendername";
	public static final String COLUMN_REPORT = "report";
	
	public static final String TABLE_QUEST = "quest";
	public static final String COLUMN_TAKEN = "taken";
	public static final String COLUMN_REWARD = "reward";
	public static final String COLUMN_REWARD2 = "reward2";
	public static final String COLUMN_REWARD3 = "reward3";
	public static final String COLUMN_SELREW = "selrew";
	public static final String COLUMN_QUESTID = "questid";
	public static final String COLUMN_FINISHED = "finished";
	public static final String COLUMN_VISIBLE = "visible";
	
	public static final String TABLE_WEARSET = "wearset";
	public static final String TABLE_WEAR = "wear";
	public static final String COLUMN_STR = "str";
	public static final String COLUMN_DEX = "dex";
	public static final String COLUMN_REC = "rec";
	public static final String COLUMN_LIFE = "life";
	public static final String COLUMN_CARRY = "carry";
	public static final String COLUMN_SPEED = "speed";
	public static final String COLUMN_TROOPS = "troops";
	public static final String COLUMN_MULTI = "multi";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_WEARSET = "wearset";
	public static final String COLUMN_LOC = "loc";
	public static final String COLUMN_SLOTS = "slots";
	public static final String COLUMN_LVL = "lvl";
	
	public static final String TABLE_CAMPAIGN = "campaign";
	public static final String COLUMN_SCORELIST = "score";
	public static final String COLUMN_PREC1 = "prec1";
	public static final String COLUMN_PREC2 = "prec2";
	public static final String COLUMN_RACE = "race";

	private static final String DATABASE_NAME = "urland.db";
	/**
	 * Stored in the database file. On the next open, SQLiteOpenHelper compares it with the stored
	 * value and calls onUpgrade if the stored one is lower. For example, a device at 22 opening
	 * with 24 runs onUpgrade(db, 22, 24), which keeps msg because 22 is not below 20.
	 */
	private static final int DATABASE_VERSION = 24;

	// Database creation sql statements
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_DATACACHE + "(" + COLUMN_ID + " varchar(50) primary key, "
			+ COLUMN_TIMESTAMP + " long not null);";
			
	private static final String DATABASE_CREATE2 = "create table "
			+ TABLE_HOUSING + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_JSON + " text not null, " + COLUMN_DESC
			+ " text not null, " + COLUMN_IMG + " varchar(40) not null, "+ COLUMNS_RESDEF +");";
			
	private static final String DATABASE_CREATE3 = "create table "
			+ TABLE_RACE + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_IMG + " varchar(40) not null, " + COLUMN_DESC
			+ " text not null, "+COLUMN_BUILD+" int not null, "+COLUMN_RESEARCH+" int not null, "+ COLUMN_TRAIN+" int not null, "+ COLUMN_CONSUMES+" varchar(100) not null);";
	
	private static final String DATABASE_CREATE4 = "create table "
			+ TABLE_RESEARCH + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_DESC + " text not null, " + COLUMN_IMG + " varchar(40) not null, "
			+ COLUMN_JSON + " text not null, " + COLUMN_MAXLEVEL + " int not null, " + COLUMN_BUILDTIME
			+ " int not null, "+ COLUMNS_RESDEF +");";

	private static final String DATABASE_CREATE5 = "create table "
			+ TABLE_TROOP + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_IMG
			+ " varchar(40) not null, " + COLUMN_JSON + " text not null, " + COLUMN_DESC + " text not null, "
			+ COLUMN_MAXLEVEL + " int not null, " + COLUMN_BUILDTIME
			+ " int not null, "+ COLUMNS_RESDEF +");";
	
	/**
	 * json is the only column in this table without not null, so an item row may be stored with no
	 * json value.
	 */
	private static final String DATABASE_CREATE6 = "create table "
			+ TABLE_ITEM + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_IMG
			+ " varchar(40) not null, " + COLUMN_ACTION + " varchar(140) not null, " + COLUMN_AMOUNT + " int not null, "
			+ COLUMN_DESC+" text not null ,"+COLUMN_GROUP+" varchar(30) not null, "+COLUMN_JSON +" varchar(200)"
			+ ");";
	
	/**
	 * report is the only nullable column here. Because onUpgrade keeps msg when the old version is
	 * 20 or more, a change to this statement does not reach those devices: their existing table
	 * and its old columns stay in place.
	 */
	private static final String DATABASE_CREATE7 = "create table "
			+ TABLE_MESSAGE + "(" + COLUMN_ID + " int primary key, " + COLUMN_SUBJECT + " varchar(240) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_SENT + " int not null, " + COLUMN_SEEN
			+ " int not null, " + COLUMN_SENTSTAMP + " long not null, "
			+ COLUMN_SENDERID + " int not null, "  + COLUMN_SENDERNAME+" varchar(40) not null, "+ COLUMN_DESC
			+" text not null, "+COLUMN_REPORT + " int"
			+ ");";
	
	
	/**
	 * Unlike the earlier tables, _id here is declared integer primary key, which in SQLite makes
	 * it an alias of the rowid. The same holds for the wearset, wear and campaign tables. questid
	 * is a separate required number.
	 */
	private static final String DATABASE_CREATE8 = "create table "
			+ TABLE_QUEST + "(" + COLUMN_ID + " integer primary key, " + COLUMN_NAME + " varchar(240) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_TAKEN + " long not null, "
			+ COLUMN_DESC+" text not null, " +COLUMN_IMG
			+ " varchar(100) not null, "+COLUMN_REWARD +" int not null, " +  COLUMN_REWARD2 + " int not null, "+  COLUMN_REWARD3 +" int not null, "
			+ COLUMN_SELREW+" int not null, " + COLUMN_FINISHED + " long not null, "+COLUMN_VISIBLE+" int not null, " + COLUMN_JSON + " varchar(400) not null, "
			+COLUMN_QUESTID+" integer not null"
			+ ");";
	
	private static final String DATABASE_CREATE9 = "create table "
			+ TABLE_WEARSET + "(" + COLUMN_ID + " integer primary key, " + COLUMN_NAME + " varchar(240) not null, "
			+ COLUMN_SERVERID + " int not null,  "
			+ COLUMN_DESC+" text not null, " +COLUMN_IMG+" varchar(100) not null, "
			+ COLUMN_STR + " int not null, "
			+ COLUMN_DEX + " int not null, "
			+ COLUMN_REC + " int not null, "
			+ COLUMN_LIFE + " int not null, "
			+ COLUMN_CARRY + " int not null, "
			+ COLUMN_MULTI + " int not null, "
			+ COLUMN_SPEED + " int not null, "
			+ COLUMN_TROOPS + " int not null, "
			+ COLUMN_SIZE + " int not null"
			+ ");";
	
	/**
	 * Holds the same stat columns as wearset, plus wearset (the value read back through setSetId),
	 * loc, slots and lvl. The key is _id alone, so an id can occupy only one row whatever its
	 * serverid.
	 */
	private static final String DATABASE_CREATE10 = "create table "
			+ TABLE_WEAR + "(" + COLUMN_ID + " integer primary key, " + COLUMN_NAME + " varchar(240) not null, "
			+ COLUMN_SERVERID + " int not null,  "
			+ COLUMN_DESC+" text not null, " +COLUMN_IMG+" varchar(100) not null, "
			+ COLUMN_STR + " int not null, "
			+ COLUMN_DEX + " int not null, "
			+ COLUMN_REC + " int not null, "
			+ COLUMN_LIFE + " int not null, "
			+ COLUMN_CARRY + " int not null, "
			+ COLUMN_MULTI + " int not null, "
			+ COLUMN_SPEED + " int not null, "
			+ COLUMN_TROOPS + " int not null, "
			+ COLUMN_WEARSET + " int not null,"
			+ COLUMN_LOC + " int not null,"
			+ COLUMN_SLOTS + " int not null,"
			+ COLUMN_LVL + " int not null"
			+ ");";
	
	private static final String DATABASE_CREATE11 = "create table "
			+ TABLE_CAMPAIGN + "(" + COLUMN_ID + " integer primary key, " + COLUMN_NAME + " varchar(240) not null, "
			+ COLUMN_SERVERID + " int not null, " 
			+ COLUMN_LVL + " long not null, "
			+COLUMN_DESC+" text not null, " +COLUMN_IMG+" varchar(100) not null, "
			+ COLUMN_PREC1 + " long not null, "
			+ COLUMN_PREC2 + " long not null, "
			+ COLUMN_RACE + " int not null, "
			+ COLUMN_JSON + " varchar(1000) not null, "
			+ COLUMN_SCORELIST + " varchar(40) not null"
			+ ");";
	
	/**
	 * Same layout as the research table, except that maxlevel is declared long instead of int.
	 */
	private static final String DATABASE_CREATE12 = "create table "
			+ TABLE_RECIPE + "(" + COLUMN_ID + " int primary key, " + COLUMN_NAME + " varchar(40) not null, "
			+ COLUMN_SERVERID + " int not null, " + COLUMN_DESC + " text not null, " + COLUMN_IMG + " varchar(40) not null, "
			+ COLUMN_JSON + " text not null, " + COLUMN_MAXLEVEL + " long not null, " + COLUMN_BUILDTIME
			+ " int not null, "+ COLUMNS_RESDEF +");";
			
	

	/**
	 * Passes a null cursor factory, so default cursors are used. The file is opened, and onCreate
	 * or onUpgrade run, only when a database is first requested from the helper.
	 */
	public UrlandSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs when urland.db does not exist yet, and again from onUpgrade after the drops. The
	 * statements run in order, and a failure in any of them other than the msg statement
	 * propagates out of the helper's open, so creation does not complete.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE2);
		database.execSQL(DATABASE_CREATE3);
		database.execSQL(DATABASE_CREATE4);
		database.execSQL(DATABASE_CREATE5);
		database.execSQL(DATABASE_CREATE6);
		// Guarded because onUpgrade keeps msg when the old version is 20 or more, and creating it
		// again would fail because the table already exists. The empty catch ignores that error
		// and any other error from this one statement.
		try {
			database.execSQL(DATABASE_CREATE7);
		} catch(Exception e) {
			
		}
		database.execSQL(DATABASE_CREATE8);
		database.execSQL(DATABASE_CREATE9);
		database.execSQL(DATABASE_CREATE10);
		database.execSQL(DATABASE_CREATE11);
		database.execSQL(DATABASE_CREATE12);
		
	}

	/**
	 * Discards cached content rather than migrating it. Each drop uses IF EXISTS, so a table
	 * absent from an older schema causes no error. onCreate then builds the current schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(UrlandSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATACACHE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOUSING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RACE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESEARCH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TROOP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM);
		// Messages survive an upgrade from version 20 or later: 23 to 24 keeps msg, while 19 to 24
		// drops it and recreates it empty.
		if (oldVersion < 20) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		}
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEARSET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEAR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPE);
		// Must follow the drops; otherwise every create statement except the guarded msg one would
		// fail because its table still exists.
		onCreate(db);
	}

}
