package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Manages the database for the tile details
 */
public class TilesSQLHelper extends SQLiteOpenHelper {

	private String TAG = TilesSQLHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "tilesdb.db";
	/**
	 * Raising this number makes onUpgrade drop the tiles table with every row in it. It must rise
	 * whenever CREATE_TABLE changes, because onCreate runs only for a new database file and an
	 * existing install would otherwise keep its old columns.
	 */
	private static final int DATABASE_VERSION = 38;
	static final String TABLE_TILES = "tiles"; // Tile Details

	/**
	 * Holds the account number but is not unique on its own; a row is identified by this together
	 * with userid and type, per the primary key below.
	 */
	static final String COLUMN_TILE_ACCID = "_id"; // tile's account number
	/**
	 * Flag columns like this one are stored as integers, 0 for false and 1 for true, with 0 as the
	 * default when an insert omits them.
	 */
	static final String COLUMN_TILE_IS_OWNER = "owner"; // true if user is the owner
	static final String COLUMN_TILE_IS_AUTHOR = "authoriser"; // true if user is the authorisor (Mandates only)
	static final String COLUMN_TILE_IS_LEVELA = "islevela"; // true if user is level A of authorisers (Mandates only)
	static final String COLUMN_TILE_CUSTOMERID = "customerid"; // The customer id
	static final String COLUMN_TILE_CUSTOMERTYPE = "customertype"; // The type of customer personal/business
	static final String COLUMN_TILE_CUSTOMERNAME = "customername"; // The Accounts customer name
	static final String COLUMN_TILE_NAME = "name";	// The name
	static final String COLUMN_TILE_BALANCE = "balance"; // The balance if native
	static final String COLUMN_TILE_PRIMARY = "primary_acc"; // 1 if the primary account
	static final String COLUMN_TILE_ACCOUNTTYPE = "type"; // The tile type - account / external account (e.g. card)
	static final String COLUMN_TILE_IMAGE_ALPHA = "imagealpha"; // The image alpha
	static final String COLUMN_TILE_SEQUENCE = "sequence"; // The Position in the carousel
	static final String COLUMN_TILE_ACCIMAGE = "image"; // Image For the Tile
	static final String COLUMN_TILE_FIRSTBLANK = "first_blank"; // a flag
	static final String COLUMN_TILE_TASKCOUNT = "taskcount"; // The number of tasks
	static final String COLUMN_TILE_TASKCOUNTUSER = "taskcountuser"; // The number of tasks where this user is a user
	static final String COLUMN_TILE_ICON = "icon"; // icon
	static final String COLUMN_TILE_TASKBARMENU = "taskbarmenu"; // Task bar menu
	static final String COLUMN_TILE_USERID = "userid"; // user id with which this was pulled
	static final String COLUMN_TILE_STATUS = "status"; // Tile status - Hidden, friend awaiting etc.
	static final String COLUMN_TILE_DL_AND_DASH = "downloadAndDashboard"; // Mandate is downloaded and on the dashboard
	static final String COLUMN_TILE_HAS_FACE = "imghasface"; // whether an image has a face in it
	static final String COLUMN_TILE_IMGSERIAL = "imgserial"; // Serial ID of the image
	static final String COLUMN_TILE_BACKGROUND = "thumbnail"; //Tiles clean background
	static final String COLUMN_TILE_STATUS_ICON = "statusicon"; // Status icon (e.g. Actioner)
	static final String COLUMN_TILE_AVAILABLEBAL = "availbalance"; // Avaialable Balance
	static final String COLUMN_TILE_DISPLAYBALANCE = "displaybalance"; // Balance to display
	static final String COLUMN_TILE_ISKYCREQ = "iskycrequired"; // True if KYC upload is required
	static final String COLUMN_TILE_IS_AUTHCHAIN = "authchain"; // User has authorisation this mandate
	static final String COLUMN_TILE_AUTHAMOUNT = "authamount"; // Authorisation amount for Mandate
	static final String COLUMN_TILE_NEXTLEVEL = "nextlevel"; // Level # Amount
	static final String COLUMN_TILE_TARGETAMT = "target"; // Target Amount
	static final String COLUMN_TILE_PARAMETERS = "parameters"; // JSON parameters for card transaction lookup
	static final String COLUMN_TILE_ISFRIEND = "isfriend"; // 1 if friended
	static final String COLUMN_TILE_HAS_FRIENDS = "hasfriends"; // 1 if has friended
	static final String COLUMN_TILE_MANDATEDOFF = "mandatedofficial"; // 1 if mandated official
	static final String COLUMN_TILE_LISTITEMS = "listitems"; // JSON items for list
	static final String COLUMN_TILE_ACTIVATEFABS = "activatefabs"; // 1 to activate fabs, 0 not
	static final String COLUMN_TILE_MENUITEMS = "taskbmenuitems"; // String Array of menu items
	static final String COLUMN_TILE_DROPCONTAINERS = "dropcontainers"; // JSON Array for Drop Containers
	static final String COLUMN_TILE_ALTVIEW_MSG = "alternateviewmessage"; // Alternate view message
	static final String COLUMN_TILE_ALTVIEW_NAME = "alternateviewname"; // Alternate view name
	static final String COLUMN_TILE_ALTVIEW_PHONE = "alternateviewphone"; // Alternate view phone
	static final String COLUMN_TILE_ALTVIEW_SETTINGS = "alternateviewsettings"; // Alternate view settings
	static final String COLUMN_TILE_ALTVIEW_IMAGE = "alternateviewimage"; // Alternate view image
	static final String COLUMN_TILE_ALTVIEW_FACE = "alternateviewface"; //  Whether there is a face in the alternate view image
	static final String COLUMN_TILE_ALTVIEW_IMAGEID = "alternateviewimageid"; // Serial ID for file detection
	static final String COLUMN_TILE_NOTICE_COUNT = "noticecount"; // Notice count for notification on tile
	static final String COLUMN_TILE_CARD_SWITCH = "cardswitch"; // Card Switch Type
	static final String COLUMN_TILE_VIEW_IN_CANVAS = "viewincanvas"; // true if the tile is to be pulled and transmitted to landing page as canvas

	/**
	 * The composite key lets one account number appear once per user and per tile type. Inserting
	 * a row with the same three values again conflicts unless the insert picks a conflict
	 * strategy. Image columns (image, thumbnail, alternateviewimage) have no default and are null
	 * when omitted. Other text columns default to an empty string, and amounts default to 0.00,
	 * stored as doubles.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_TILES + " ("
			+ COLUMN_TILE_ACCID + " integer not null default 0, "+
			COLUMN_TILE_ACCOUNTTYPE + " integer default 0, "+
			COLUMN_TILE_CUSTOMERID + " integer not null default 0,"+
			COLUMN_TILE_CUSTOMERTYPE+" text default '',"+
			COLUMN_TILE_CUSTOMERNAME+" text default '',"+
			COLUMN_TILE_USERID + " integer not null default 0, "+
			COLUMN_TILE_STATUS + " text default '', "+
			COLUMN_TILE_STATUS_ICON + " integer default 0, "+
			COLUMN_TILE_NAME + " text default '', "+
			COLUMN_TILE_PRIMARY + " integer not null default 0, "+
			COLUMN_TILE_FIRSTBLANK + " integer not null default 0, "+
			COLUMN_TILE_ACCIMAGE + " blob, "+
			COLUMN_TILE_HAS_FACE + " integer default 0, "+
			COLUMN_TILE_IMGSERIAL + " text default '', "+
			COLUMN_TILE_BACKGROUND + " blob, "+
			COLUMN_TILE_ICON + " integer default 0, "+
			COLUMN_TILE_TASKBARMENU + " integer default 0, "+
			COLUMN_TILE_TASKCOUNT + " integer default 0, "+
			COLUMN_TILE_TASKCOUNTUSER + " integer default 0, "+
			COLUMN_TILE_ISKYCREQ + " integer default 0, "+
			COLUMN_TILE_SEQUENCE + " integer default 0, "+
			COLUMN_TILE_IMAGE_ALPHA + " double default 0.5, "+
			COLUMN_TILE_PARAMETERS + " text default '', "+
			COLUMN_TILE_ISFRIEND + " integer default 0, "+
			COLUMN_TILE_MANDATEDOFF + " integer default 0, "+
			COLUMN_TILE_IS_OWNER + " integer default 0, "+
			COLUMN_TILE_IS_AUTHOR + " integer default 0, "+
			COLUMN_TILE_DL_AND_DASH + " integer default 0, "+
			COLUMN_TILE_BALANCE + " double default 0.00, "+
			COLUMN_TILE_AVAILABLEBAL + " double default 0.00, "+
			COLUMN_TILE_DISPLAYBALANCE + " double default 0.00, "+
			COLUMN_TILE_IS_AUTHCHAIN + " integer default 0, "+
			COLUMN_TILE_AUTHAMOUNT + " double default 0.00, "+
			COLUMN_TILE_IS_LEVELA + " integer default 0, "+
			COLUMN_TILE_NEXTLEVEL + " double default 0.00, "+
			COLUMN_TILE_TARGETAMT + " double default 0.00, "+
			COLUMN_TILE_MENUITEMS + " text default '', "+
			COLUMN_TILE_LISTITEMS + " text default '', "+
			COLUMN_TILE_DROPCONTAINERS+" text default '', "+
			COLUMN_TILE_ACTIVATEFABS + " integer default 0, "+
			COLUMN_TILE_ALTVIEW_MSG + " text default '', "+
			COLUMN_TILE_ALTVIEW_NAME + " text default '', "+
			COLUMN_TILE_ALTVIEW_PHONE + " text default '', "+
			COLUMN_TILE_ALTVIEW_SETTINGS + " text default '', "+
			COLUMN_TILE_ALTVIEW_IMAGE + " blob, "+
			COLUMN_TILE_ALTVIEW_FACE + " integer default 0, "+
			COLUMN_TILE_ALTVIEW_IMAGEID + " text default '', "+
			COLUMN_TILE_NOTICE_COUNT + " integer default 0, "+
			COLUMN_TILE_CARD_SWITCH + " integer default 0, "+
			COLUMN_TILE_HAS_FRIENDS + " integer default 0, "+
			COLUMN_TILE_VIEW_IN_CANVAS + " integer default 0, "+
			"PRIMARY KEY ("+ COLUMN_TILE_ACCID + ", "+COLUMN_TILE_USERID+", "+COLUMN_TILE_ACCOUNTTYPE+"));";

	private Context context;

	public TilesSQLHelper(Context context) {
		// The null factory makes the library use its default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The native SQLCipher libraries must be loaded before the database is used. This method
		// runs only when the file is first created or when onUpgrade calls it, so ordinary opens
		// of an existing file do not pass through here.
		SQLiteDatabase.loadLibs(context);
		db.execSQL(CREATE_TABLE);
		Log.d(this.getClass().getName(),"Created Users Database Tables...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades migrate nothing: from any older version the table and all cached tiles are
		// dropped and recreated empty, so the data has to be fetched again afterwards.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TILES);
		onCreate(db);
	}

	private final String DATABASE_ALTER_TABLE_1 = "ALTER TABLE " + TABLE_TILES + " ADD COLUMN " + COLUMN_TILE_ACTIVATEFABS +" integer default 0;";
	private final String DATABASE_ALTER_TABLE_2 = "ALTER TABLE " + TABLE_TILES + " ADD COLUMN " + COLUMN_TILE_DROPCONTAINERS +" text default '';";
}
