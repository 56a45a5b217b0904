/*
 * Stores the configuration the server sends in a local SQLite database and rebuilds the app's
 * model objects from it. A single shared helper, obtained through getInstance, creates ten tables
 * on first open. On a version change it drops every table except flagged_comments and then
 * recreates them. saveAppConfig is the only public write path. It puts the scalar settings into
 * the one-row app_config table and passes news sources, player positions, draft-tool submenus,
 * rate settings and networking settings to private savers, each of which empties its own table
 * before inserting new rows. Reading is split: getAppConfig rebuilds only the pro, notification,
 * draft-tool and news-list restriction data, while getNewsListItemData, getRateConfig and
 * getNetworkingConfig each read their own tables.
 */
package com.teldavia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.model.config.AppConfig;
import com.teldavia.android.model.config.AppConfigData;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.ConfigNotifications;
import com.teldavia.android.model.config.DraftToolSubmenuItem;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.model.config.menu.MenuConfig;
import com.teldavia.android.model.config.menu.global.Global;
import com.teldavia.android.model.config.menu.local.Local;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.model.config.newslist.AppConfigNewsList;
import com.teldavia.android.model.config.newslist.ConfigNewsListItem;
import com.teldavia.android.model.config.newslist.NewsSource;
import com.teldavia.android.model.config.newslist.PlayerPosition;
import com.teldavia.android.model.pro.ProConfig;
import com.teldavia.android.model.pro.ProConfigContent;
import com.teldavia.android.model.pro.ProConfigScreenshot;

import java.util.ArrayList;

/**
 * The framework calls onCreate when the database file does not exist yet and calls onUpgrade when
 * DATABASE_VERSION is higher than the stored version. The string constants are used both in the
 * CREATE statements and as ContentValues and cursor keys. Renaming one therefore breaks queries
 * against existing installs until the version is raised and the tables are rebuilt.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Column names of the single-row app_config table that hold pro membership state. Booleans in
	 * this table are stored as INTEGER 0 or 1 with a default of 0.
	 */
	public static final String IS_PRO = "is_pro";
	public static final String PRO_VISIBLE = "pro_visible";
	public static final String PRO_EXPIRES_DT = "pro_expires_dt";
	public static final String PRO_EXTENDABLE = "pro_extendable";
	public static final String APP_KEY = "app_key";
	public static final String MEMBERSHIP_TYPE = "membership_type";
	public static final String SUBMIT_RECEIPT_ON_LAUNCH = "submit_receipt_on_launch";
	public static final String HAS_WATCHED_PLAYERS = "has_watched_players";
	public static final String HIDE_MY_MEMEBERSHIP = "hide_my_membership";
	public static final String RESTRICT_FOLLOWED_NEWSLIST_TO_PRO = "restrict_followed_newslist_to_pro";

	/**
	 * Message texts from the pro content section, stored as TEXT columns in app_config.
	 */
	public static final String MESSAGE_PRO_CTA = "message_pro_cta";
	public static final String MESSAGE_PRO_REQUIRED = "message_pro_required";
	public static final String MESSAGE_PRO_EXPIRED = "message_pro_expired";
	public static final String MESSAGE_PRO_SHARE_DEFAULT = "message_pro_share_default";
	public static final String MESSAGE_NOTIFICATIONS_VIEW = "message_notifications_view";

	/**
	 * Share, subscribe and restore labels from the pro content section, also stored in app_config.
	 */
	public static final String SHARE_LABEL = "share_label";
	public static final String SHARE_URL = "share_url";
	public static final String SHARE_TEXT = "share_text";
	public static final String SUBSCRIBE_LABEL = "subscribe_label";
	public static final String SUBSCRIBE_MONTHLY_LABEL = "subscribe_monthly_label";
	public static final String SUBSCRIBE_YEAR_LABEL = "subscribe_year_label";
	public static final String RESTORE_LABEL = "restore_label";

	/**
	 * Thumbnail and full-size image URLs for exactly three screenshots. saveAppConfig fills them
	 * from list positions 0, 1 and 2.
	 */
	public static final String SCREENSHOT_1 = "screenshot_1";
	public static final String SCREENSHOT_2 = "screenshot_2";
	public static final String SCREENSHOT_3 = "screenshot_3";
	public static final String SCREENSHOT_FULL_IMAGE_1 = "screenshot_full_image_1";
	public static final String SCREENSHOT_FULL_IMAGE_2 = "screenshot_full_image_2";
	public static final String SCREENSHOT_FULL_IMAGE_3 = "screenshot_full_image_3";

	/**
	 * Primary key column shared by every list table. It is declared AUTOINCREMENT, so ids keep
	 * rising after a delete instead of being reused.
	 */
	public static final String ID = "id";
	public static final String FLAGGED_COMMENTS_COMMENT_ID = "comment_id";
	public static final String PLAYER_ID = "player_id";
	public static final String PLAYER_NAME = "player_name";
	public static final String PLAYER_POSITION = "player_position";
	/**
	 * Column shared by the players, news_sources and player_positions tables. saveNewsListData
	 * fills it with the sport label that getNewsListItemData filters on.
	 */
	public static final String SPORT_TYPE = "sport_type";
	public static final String SOURCE_NAME = "source_name";
	public static final String SOURCE_DISPLAY_NAME = "source_display_name";
	public static final String SOURCE_ICON = "source_icon";
	public static final String POSITION_DISPLAY_NAME = "position_display_name";
	public static final String POSITION_FILTER_NAME = "position_filter_name";

	/**
	 * Draft-tool flag column in app_config, plus the two columns of the separate
	 * draft_tool_submenus table that holds one row per submenu item.
	 */
	public static final String DRAFT_TOOL_ENABLED = "draft_tool_enabled";
	public static final String DRAFT_TOOL_SUBMENU = "draft_tool_submenu";
	public static final String DRAFT_TOOL_SUBMENU_ITEM_DISPLAY_NAME = "draft_tool_submenu_item_display_name";
	public static final String DRAFT_TOOL_SUBMENU_ITEM_URL = "draft_tool_submenu_item_url";

	/**
	 * Notification prompt settings, stored in app_config next to the pro columns.
	 */
	public static final String NOTIFICATIONS_PROMPT_EVERY_X_HOURS = "prompt_every_x_hours";
	public static final String NOTIFICATIONS_PROMPT_CTA = "prompt_cta";
	public static final String NOTIFICATIONS_SUBMIT_PUSH_TOKEN_ON_LAUNCH = "submit_push_token_on_launch";

	/**
	 * Numeric thresholds of the single-row rate_config table. saveRateConfig maps each one from a
	 * RateConfig getter with a different name, so the column names and getter names do not line up
	 * one to one.
	 */
	public static final String RATE_DAYS_UNTIL_PROMPT = "rate_days_until_prompt";
	public static final String RATE_USES_UNTIL_PROMPT = "rate_uses_until_prompt";
	public static final String RATE_SESSIONS_TODAY_UNTIL_PROMPT = "rate_sessions_today_until_prompt";
	public static final String RATE_NUMBER_NEWS_ITES_READ_UNTIL_PROMPT = "rate_number_news_items_read_until_prompt";
	public static final String RATE_DAYS_AFTER_UNTIL_PROMPT = "rate_days_after_until_prompt";

	/**
	 * Texts for the three question steps in rate_config: intro, rate and feedback. Each step has a
	 * question, a yes answer and a no answer.
	 */
	public static final String RATE_TEXT_INTRO_QUESTION = "rate_text_intro_question";
	public static final String RATE_TEXT_INTRO_ANSWER_Y = "rate_text_intro_answer_y";
	public static final String RATE_TEXT_INTRO_ANSWER_N = "rate_text_intro_answer_n";

	public static final String RATE_TEXT_RATE_QUESTION = "rate_text_rate_question";
	public static final String RATE_TEXT_RATE_ANSWER_Y = "rate_text_rate_answer_y";
	public static final String RATE_TEXT_RATE_ANSWER_N = "rate_text_rate_answer_n";

	public static final String RATE_TEXT_FEEDBACK_QUESTION = "rate_text_feedback_question";
	public static final String RATE_TEXT_FEEDBACK_ANSWER_Y = "rate_text_feedback_answer_y";
	public static final String RATE_TEXT_FEEDBACK_ANSWER_N = "rate_text_feedback_answer_n";

	/**
	 * Columns of the single-row networking_config table.
	 */
	public static final String TIMEOUT_AFTER_S = "timeout_after_s";

	public static final String LONG_TIMEOUT_AFTER_S = "long_timeout_after_s";
	public static final String RETRY_C = "retry_c";

	/**
	 * Single value column of retry_delays_seconds. Each table row holds one element of the retry
	 * delay list.
	 */
	public static final String RETRY_DELAY_ITEM = "retry_delay_item";

	private static final String TAG = DataBaseHelper.class.getSimpleName();
	/**
	 * File name given to SQLiteOpenHelper. Changing it makes the helper open a different, empty
	 * database file.
	 */
	private static String DB_NAME = "playerlineDb.db";
	/**
	 * Raising this number makes onUpgrade run once on existing installs, which discards every
	 * stored table except flagged_comments.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * Lazily created shared instance, guarded by the synchronized getInstance.
	 */
	private static DataBaseHelper sInstance;

	
	/**
	 * Table names used with the query, insert, update and delete helpers. The read_news_items
	 * table created in onCreate has no entry here and is only referenced by literal SQL.
	 */
	public interface Tables {
		String FLAGGED_COMMENTS = "flagged_comments";
		String APP_CONFIG = "app_config";
		String PLAYERS = "players";
		String NEWS_SOURCES = "news_sources";
		String PLAYER_POSITIONS = "player_positions";
		String DRAFT_TOOL_SUBMENUS = "draft_tool_submenus";
		String RATE_CONFIG = "rate_config";
		String NETWORKING_CONFIG = "networking_config";
		String RETRY_DELAYS_SECONDS = "retry_delays_seconds";
		
	}

	/**
	 * Get single DataBase Helper
	 * 
	 * @param context - any context; its application context is used
	 * @return - the shared DataBaseHelper instance
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {

		// The application context is stored instead of the caller's context, so the long-lived
		// singleton does not hold on to an Activity.
		if (sInstance == null) {
			sInstance = new DataBaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Create a helper object to create, open, and/or manage a database. This
	 * method always returns very quickly. The database is not actually created
	 * or opened until one of getWritableDatabase() or getReadableDatabase() is
	 * called.
	 * **/
	private DataBaseHelper(Context context) {
		// No cursor factory is passed (null), so the framework's default cursor is used.
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Created without IF NOT EXISTS, so this statement fails if the table already exists.
		// onUpgrade drops it first for that reason.
		db.execSQL("CREATE TABLE read_news_items (_id INTEGER PRIMARY KEY,"
				+ "itemid TEXT );");

		// Holds plain comment ids with no key. onUpgrade keeps this table, so these rows survive
		// version changes.
		db.execSQL("CREATE TABLE IF NOT EXISTS flagged_comments ("
				+ " comment_id TEXT );");

		// Intended to hold at most one row. saveAppConfig inserts only when the table is empty and
		// otherwise updates every row with a null where clause.
		db.execSQL("CREATE TABLE IF NOT EXISTS app_config ( "
				+ IS_PRO + " INTEGER DEFAULT 0, "
				+ PRO_VISIBLE + " INTEGER DEFAULT 0, "
				+ PRO_EXPIRES_DT + " TEXT, "
				+ PRO_EXTENDABLE + " INTEGER DEFAULT 0, "
				+ APP_KEY + " TEXT, "
				+ MEMBERSHIP_TYPE + " TEXT, "
				+ SUBMIT_RECEIPT_ON_LAUNCH + " INTEGER DEFAULT 0, "
				+ HAS_WATCHED_PLAYERS + " INTEGER DEFAULT 0, "
				+ HIDE_MY_MEMEBERSHIP + " INTEGER DEFAULT 0, "
				+ MESSAGE_PRO_CTA + " TEXT, "
				+ MESSAGE_PRO_REQUIRED + " TEXT, "
				+ MESSAGE_PRO_EXPIRED + " TEXT, "
				+ MESSAGE_PRO_SHARE_DEFAULT + " TEXT, "
				+ MESSAGE_NOTIFICATIONS_VIEW + " TEXT, "
				+ SHARE_LABEL + " TEXT, "
				+ SHARE_URL + " TEXT, "
				+ SHARE_TEXT + " TEXT, "
				+ SUBSCRIBE_LABEL + " TEXT, "
				+ SUBSCRIBE_MONTHLY_LABEL + " TEXT, "
				+ SUBSCRIBE_YEAR_LABEL + " TEXT, "
				+ SCREENSHOT_1 + " TEXT, "
				+ SCREENSHOT_2 + " TEXT, "
				+ SCREENSHOT_3 + " TEXT, "
				+ SCREENSHOT_FULL_IMAGE_1 + " TEXT, "
				+ SCREENSHOT_FULL_IMAGE_2 + " TEXT, "
				+ SCREENSHOT_FULL_IMAGE_3 + " TEXT, "
				+ RESTORE_LABEL + " TEXT, "
				+ DRAFT_TOOL_ENABLED + " INTEGER DEFAULT 0, "
				+ DRAFT_TOOL_SUBMENU + " BLOB, "
				+ NOTIFICATIONS_PROMPT_EVERY_X_HOURS + " INTEGER DEFAULT 0, "
				+ NOTIFICATIONS_PROMPT_CTA + " TEXT, "
				+ RESTRICT_FOLLOWED_NEWSLIST_TO_PRO + " INTEGER DEFAULT 0, "
				+ NOTIFICATIONS_SUBMIT_PUSH_TOKEN_ON_LAUNCH + " INTEGER DEFAULT 0"
				+ " );");

		// One row per draft-tool submenu item. saveDraftToolSubmenus clears it and refills it on
		// every save.
		db.execSQL("CREATE TABLE IF NOT EXISTS draft_tool_submenus ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DRAFT_TOOL_SUBMENU_ITEM_DISPLAY_NAME + " TEXT, "
				+ DRAFT_TOOL_SUBMENU_ITEM_URL + " TEXT"
				+ " );");

		// Player rows keyed by player_id and sport_type.
		db.execSQL("CREATE TABLE IF NOT EXISTS players ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PLAYER_ID + " TEXT, "
				+ PLAYER_NAME + " TEXT, "
				+ PLAYER_POSITION + " TEXT, "
				+ SPORT_TYPE + " TEXT"
				+ " );");

		// News sources for all sports share this table and are told apart by sport_type.
		db.execSQL("CREATE TABLE IF NOT EXISTS news_sources ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SOURCE_NAME + " TEXT, "
				+ SOURCE_DISPLAY_NAME + " TEXT, "
				+ SOURCE_ICON + " TEXT, "
				+ SPORT_TYPE + " TEXT"
				+ " );");

		// Player position filters, also separated by sport_type.
		db.execSQL("CREATE TABLE IF NOT EXISTS player_positions ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ POSITION_DISPLAY_NAME + " TEXT, "
				+ POSITION_FILTER_NAME + " TEXT, "
				+ SPORT_TYPE + " TEXT"
				+ " );");
		
		// Kept to a single row because saveRateConfig deletes all rows before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS rate_config ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RATE_DAYS_UNTIL_PROMPT + " INTEGER, "
				+ RATE_USES_UNTIL_PROMPT + " INTEGER, "
				+ RATE_SESSIONS_TODAY_UNTIL_PROMPT + " INTEGER, "
				+ RATE_NUMBER_NEWS_ITES_READ_UNTIL_PROMPT + " INTEGER, "
				+ RATE_DAYS_AFTER_UNTIL_PROMPT + " INTEGER, "
				+ RATE_TEXT_INTRO_QUESTION + " TEXT, "
				+ RATE_TEXT_INTRO_ANSWER_Y + " TEXT, "
				+ RATE_TEXT_INTRO_ANSWER_N + " TEXT, "
				+ RATE_TEXT_RATE_QUESTION + " TEXT, "
				+ RATE_TEXT_RATE_ANSWER_Y + " TEXT, "
				+ RATE_TEXT_RATE_ANSWER_N + " TEXT, "
				+ RATE_TEXT_FEEDBACK_QUESTION + " TEXT, "
				+ RATE_TEXT_FEEDBACK_ANSWER_Y + " TEXT, "
				+ RATE_TEXT_FEEDBACK_ANSWER_N + " TEXT"
				+ " );");
		
		// Kept to a single row because insertNetworkingConfig deletes all rows before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS networking_config ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TIMEOUT_AFTER_S + " INTEGER, "
				+ LONG_TIMEOUT_AFTER_S + " INTEGER, "
				+ RETRY_C + " INTEGER"
				+ "); ");
		
		// One row per retry delay. The autoincrement id records insertion order.
		db.execSQL("CREATE TABLE IF NOT EXISTS retry_delays_seconds ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RETRY_DELAY_ITEM + " INTEGER"
				+ "); ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
		// Logged on every upgrade, including when no tables end up being dropped.
		Log.i(getClass().getSimpleName(),
				"Upgrading database from version " + version + " to "
						+ newVersion + ", which will destroy all old data");

		// The framework calls this method only when the stored version is lower than
		// DATABASE_VERSION, so in that path the two numbers always differ and the drop branch
		// runs.
		if (newVersion != version) {
			// This drop must come before onCreate, because onCreate creates read_news_items
			// without IF NOT EXISTS and would throw if the table were still there.
			db.execSQL("DROP TABLE IF EXISTS read_news_items");
			// The other tables are dropped so onCreate can rebuild them with the current column
			// lists. Their CREATE IF NOT EXISTS statements would otherwise keep the old columns.
			db.execSQL("DROP TABLE IF EXISTS app_config");
			db.execSQL("DROP TABLE IF EXISTS draft_tool_submenus");
			db.execSQL("DROP TABLE IF EXISTS players");
			db.execSQL("DROP TABLE IF EXISTS news_sources");
			db.execSQL("DROP TABLE IF EXISTS player_positions");
			db.execSQL("DROP TABLE IF EXISTS rate_config");
			db.execSQL("DROP TABLE IF EXISTS networking_config");
			db.execSQL("DROP TABLE IF EXISTS retry_delays_seconds");
			
			// table will be re-created only in case it doesn't exist. Otherwise don't touch it
			db.execSQL("CREATE TABLE IF NOT EXISTS flagged_comments ("
					+ " comment_id TEXT );");
		}
		// Recreates every dropped table. flagged_comments already exists at this point and is left
		// unchanged by its IF NOT EXISTS statement.
		onCreate(db);

	}
	
	/**
	 * This method saves app config sent from server to DB
	 * 
	 * @param appConfig - app config object
	 * @return - row id of the insert, or number of rows updated
	 */
	public long saveAppConfig(AppConfig appConfig) {
		// A single writable handle is opened here. The private savers called below each fetch the
		// handle again from the same helper.
		SQLiteDatabase db = this.getWritableDatabase();

		// Stays 0 when no pro config content is present, because the insert or update below runs
		// only in that case.
		long rowsInserted = 0;

		// Columns that are never put into cv keep their stored values on update, or their column
		// defaults on insert. For example, a config without notifications leaves the previously
		// saved notification settings in place.
		ContentValues cv = new ContentValues();
		AppConfigDraftTool appConfigDraftTool = null;

		if (appConfig != null) {
			if (appConfig.getAppConfigData() != null) {

				// Kept outside the blocks below so the submenu save further down can reuse it.
				appConfigDraftTool = appConfig.getAppConfigData().getAppConfigDraftTool();

				if (appConfigDraftTool != null) {
					cv.put(DRAFT_TOOL_ENABLED, appConfigDraftTool.isEnabled() ? 1 : 0);
				}
				
				ConfigNotifications appConfigNotifications = appConfig.getAppConfigData().getAppConfigNotifications();
				
				if (appConfigNotifications != null) {
					cv.put(NOTIFICATIONS_PROMPT_EVERY_X_HOURS, appConfigNotifications.getPromptEveryXHours());
					cv.put(NOTIFICATIONS_PROMPT_CTA, appConfigNotifications.getPromptCta());
					cv.put(NOTIFICATIONS_SUBMIT_PUSH_TOKEN_ON_LAUNCH, appConfigNotifications.isSubmitPushTokenOnLaunch() ? 1 : 0);
				}
				
				// News sources and positions are written here, before and independently of the pro
				// config check. They are therefore saved even when ProConfig is null.
				if (appConfig.getAppConfigData().getAppConfigNewsList() != null) {
					cv.put(RESTRICT_FOLLOWED_NEWSLIST_TO_PRO, appConfig.getAppConfigData().getAppConfigNewsList().isRestrictFollowedNewslistToPro() ? 1 : 0);
					saveNewsListData(appConfig.getAppConfigData().getAppConfigNewsList());
				}
			}
		}
		
		// Everything below runs only when a ProConfig is present. Without it, no app_config row is
		// written and the draft-tool, rate and networking savers are skipped.
		if (appConfig != null && appConfig.getAppConfigData() != null
				&& appConfig.getAppConfigData().getProConfig() != null) {

			ProConfig proConfig = appConfig.getAppConfigData().getProConfig();

			cv.put(IS_PRO, proConfig.isPro() ? 1 : 0);
			cv.put(PRO_VISIBLE, proConfig.isProVisible() ? 1 : 0);
			cv.put(PRO_EXTENDABLE, proConfig.isProExtendable() ? 1 : 0);
			cv.put(PRO_EXPIRES_DT, proConfig.getProExpiresDt());
			cv.put(APP_KEY, proConfig.getAppKey());
			cv.put(MEMBERSHIP_TYPE, proConfig.getMembershipType());
			cv.put(SUBMIT_RECEIPT_ON_LAUNCH, proConfig.isSubmitReceiptOnLaunch() ? 1 : 0);
			cv.put(HAS_WATCHED_PLAYERS, proConfig.isHasWatchedPlayers() ? 1 : 0);
			cv.put(HIDE_MY_MEMEBERSHIP, proConfig.isHideMyMemebership() ? 1 : 0);

			// The app_config row is written only when pro content exists too. Without it, the
			// values gathered in cv so far are dropped.
			if (appConfig.getAppConfigData().getProConfig()
					.getProConfigContent() != null) {
				ProConfigContent proConfigContent = appConfig.getAppConfigData().getProConfig()
						.getProConfigContent();

				cv.put(MESSAGE_PRO_CTA, proConfigContent.getMessageProCta());
				cv.put(MESSAGE_PRO_EXPIRED,
						proConfigContent.getMessageProExpired());
				cv.put(MESSAGE_PRO_REQUIRED,
						proConfigContent.getMessageProRequired());
				cv.put(MESSAGE_PRO_SHARE_DEFAULT,
						proConfigContent.getMessageProShareDefault());
				cv.put(MESSAGE_NOTIFICATIONS_VIEW,
						proConfigContent.getMessageNotificationsView());
				cv.put(SHARE_URL, proConfigContent.getShareUrl());
				cv.put(SHARE_LABEL, proConfigContent.getShareLabel());
				cv.put(SHARE_TEXT, proConfigContent.getShareText());
				cv.put(SUBSCRIBE_LABEL, proConfigContent.getSubscribeLabel());
				cv.put(SUBSCRIBE_MONTHLY_LABEL,
						proConfigContent.getSubscribeMonthlyLabel());
				cv.put(SUBSCRIBE_YEAR_LABEL,
						proConfigContent.getSubscribeYearlyLabel());
				cv.put(RESTORE_LABEL, proConfigContent.getRestoreLabel());

				// Expects at least three screenshots and reads positions 0 to 2. Any further
				// entries are not stored.
				if (proConfigContent.getScreenshots() != null) {
					cv.put(SCREENSHOT_1, proConfigContent.getScreenshots()
							.get(0).getThumbnailUr());
					cv.put(SCREENSHOT_2, proConfigContent.getScreenshots()
							.get(1).getThumbnailUr());
					cv.put(SCREENSHOT_3, proConfigContent.getScreenshots()
							.get(2).getThumbnailUr());

					cv.put(SCREENSHOT_FULL_IMAGE_1, proConfigContent.getScreenshots()
							.get(0).getFullUrl());
					cv.put(SCREENSHOT_FULL_IMAGE_2, proConfigContent.getScreenshots()
							.get(1).getFullUrl());
					cv.put(SCREENSHOT_FULL_IMAGE_3, proConfigContent.getScreenshots()
							.get(2).getFullUrl());
				}

				// Chooses between update and insert so the table keeps one row. The first save
				// into an empty table inserts and returns the new row id, for example 1. Later
				// saves update every row and return the number of rows changed, for example 1.
				if (isTableNotEmpty(db, Tables.APP_CONFIG)) {
					Log.d(TAG, "updating already saved pro config");
					rowsInserted = db.update(Tables.APP_CONFIG, cv, null, null);

				} else {
					Log.d(TAG, "inserting pro config");
					rowsInserted = db.insert(Tables.APP_CONFIG, null, cv);

				}
				
				Log.d(TAG, "app config saved in DB");
			}
			
			// Both checks read the draft tool from the same AppConfigData. appConfigDraftTool was
			// captured earlier only when AppConfigData was non-null.
			if (appConfig.getAppConfigData().getAppConfigDraftTool() != null && appConfigDraftTool != null) {
				ArrayList<DraftToolSubmenuItem> draftToolSubmenuItems = appConfigDraftTool.getSubmenuItems();
				
				// A null submenu list leaves the previously stored submenus untouched. An empty
				// list clears them.
				if (draftToolSubmenuItems != null) {
					saveDraftToolSubmenus(draftToolSubmenuItems);
				} else {
					Log.d(TAG, "Draft tool submenu items are null");
				}
				
			}
			
			// Rate and networking settings are replaced only when the new config carries them.
			// Otherwise the old rows remain.
			if (appConfig.getAppConfigData().getRateConfig() != null) {
				saveRateConfig(appConfig.getAppConfigData().getRateConfig());
			}
			
			if (appConfig.getAppConfigData().getNetworkingConfig() != null) {
				saveNetworkingConfig(appConfig.getAppConfigData().getNetworkingConfig());
			}

		}

		// The value is either a row id or an update count, as described at the insert/update
		// choice. Callers cannot tell which from the number alone.
		return rowsInserted;
	}
	
	/**
	 * This method is used to retrieve app config from db
	 * 
	 * @return - saved AppConfig object, or null if none is saved
	 */
	public AppConfig getAppConfig() {

		AppConfig appConfigToReturn = null;
		// A writable handle is used even though this method only reads.
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query(Tables.APP_CONFIG, null, null, null, null,
				null, null);

		if (cursor != null) {
			// Dumps every row and column to the debug log on each read.
			Log.d(TAG, DatabaseUtils.dumpCursorToString(cursor));
		}

		// Returns null when app_config has no rows. Only the first row is read, matching the
		// single-row rule kept by saveAppConfig.
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();

			// Booleans are decoded as true only for the stored value 1. Any other integer,
			// including the default 0, gives false.
			boolean isPro = cursor.getInt(cursor.getColumnIndex(IS_PRO)) == 1 ? true
					: false;
			boolean proVisible = cursor.getInt(cursor
					.getColumnIndex(PRO_VISIBLE)) == 1 ? true : false;
			boolean proExtendable = cursor.getInt(cursor
					.getColumnIndex(PRO_EXTENDABLE)) == 1 ? true : false;
			String proExpiresDt = cursor.getString(cursor
					.getColumnIndex(PRO_EXPIRES_DT));
			String appKey = cursor.getString(cursor.getColumnIndex(APP_KEY));
			String membershipType = cursor.getString(cursor
					.getColumnIndex(MEMBERSHIP_TYPE));
			boolean submitReceiptOnLaunch = cursor.getInt(cursor
					.getColumnIndex(SUBMIT_RECEIPT_ON_LAUNCH)) == 1 ? true
					: false;
			boolean hasWatchedPlayers = cursor.getInt(cursor
					.getColumnIndex(HAS_WATCHED_PLAYERS)) == 1 ? true : false;
			boolean hideMyMemebership = cursor.getInt(cursor
					.getColumnIndex(HIDE_MY_MEMEBERSHIP)) == 1 ? true : false;

			String messageProCta = cursor.getString(cursor
					.getColumnIndex(MESSAGE_PRO_CTA));
			String messageProExpired = cursor.getString(cursor
					.getColumnIndex(MESSAGE_PRO_EXPIRED));
			String messageProRequired = cursor.getString(cursor
					.getColumnIndex(MESSAGE_PRO_REQUIRED));
			String messageProShareDefault = cursor
					.getString(cursor
							.getColumnIndex(MESSAGE_PRO_SHARE_DEFAULT));
			String messageNotificationsView = cursor
					.getString(cursor
							.getColumnIndex(MESSAGE_NOTIFICATIONS_VIEW));

			String shareUrl = cursor.getString(cursor
					.getColumnIndex(SHARE_URL));
			String shareLabel = cursor.getString(cursor
					.getColumnIndex(SHARE_LABEL));
			String shareText = cursor.getString(cursor
					.getColumnIndex(SHARE_TEXT));
			String subscribeLabel = cursor.getString(cursor
					.getColumnIndex(SUBSCRIBE_LABEL));
			String subscribeMonthlyLabel = cursor.getString(cursor
					.getColumnIndex(SUBSCRIBE_MONTHLY_LABEL));
			String subscribeYearLabel = cursor.getString(cursor
					.getColumnIndex(SUBSCRIBE_YEAR_LABEL));
			String restoreLabel = cursor.getString(cursor
					.getColumnIndex(RESTORE_LABEL));

			String screenshotOne = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_1));
			String screenshotTwo = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_2));
			String screenshotThree = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_3));
			String screenshotFullOne = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_FULL_IMAGE_1));
			String screenshotFullTwo = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_FULL_IMAGE_2));
			String screenshotFullThree = cursor.getString(cursor
					.getColumnIndex(SCREENSHOT_FULL_IMAGE_3));
			
			// Notification values come from the same row. When they were never saved, they fall
			// back to the column defaults or to null for the TEXT column.
			int notificationsPromptEveryXhours = cursor
					.getInt(cursor
							.getColumnIndex(NOTIFICATIONS_PROMPT_EVERY_X_HOURS));
			
			String notificationsPromptCta = cursor
					.getString(cursor
							.getColumnIndex(NOTIFICATIONS_PROMPT_CTA));
			
			boolean notificationsSubmitPushTokenOnLaunch = cursor
					.getInt(cursor
							.getColumnIndex(NOTIFICATIONS_SUBMIT_PUSH_TOKEN_ON_LAUNCH)) == 1 ? true : false;
			
			ConfigNotifications appConfigNotifications = new ConfigNotifications(
					notificationsPromptEveryXhours, 
					notificationsPromptCta,
					notificationsSubmitPushTokenOnLaunch);
			
			boolean restrictFollowedNewslistToPro = cursor
					.getInt(cursor
							.getColumnIndex(RESTRICT_FOLLOWED_NEWSLIST_TO_PRO)) == 1 ? true : false;
			
			// Only the restriction flag is restored here. The per-sport source and position lists
			// stay in their own tables and are read through getNewsListItemData.
			AppConfigNewsList appConfigNewsList = new AppConfigNewsList();
			appConfigNewsList.setRestrictFollowedNewslistToPro(restrictFollowedNewslistToPro);

			boolean isDraftToolEnabled = cursor.getInt(cursor
					.getColumnIndex(DRAFT_TOOL_ENABLED)) == 1 ? true : false;

			// Always builds three screenshot entries, even when the stored URLs are null.
			ArrayList<ProConfigScreenshot> screenshots = new ArrayList<ProConfigScreenshot>();
			screenshots.add(new ProConfigScreenshot(screenshotOne, screenshotFullOne));
			screenshots.add(new ProConfigScreenshot(screenshotTwo, screenshotFullTwo));
			screenshots.add(new ProConfigScreenshot(screenshotThree, screenshotFullThree));

			ProConfigContent proConfigContent = new ProConfigContent(
					messageProCta, messageProRequired, messageProExpired,
					messageProShareDefault, messageNotificationsView,
					shareLabel, shareUrl, shareText,
					subscribeLabel, subscribeMonthlyLabel, subscribeYearLabel,
					restoreLabel, screenshots);

			ProConfig proConfig = new ProConfig(isPro, proVisible,
					proExpiresDt, proExtendable, appKey, membershipType,
					submitReceiptOnLaunch, hasWatchedPlayers, hideMyMemebership,
					proConfigContent);
			
			// Submenu items come from their own table, not from app_config. The list is empty,
			// never null, when none are stored.
			ArrayList<DraftToolSubmenuItem> draftToolSubmenuItems = getDraftToolSubmenus();
			
			
			// The first AppConfigData argument is passed as null, and rate and networking settings
			// are not part of this object. Callers read them through getRateConfig and
			// getNetworkingConfig.
			AppConfigData appConfigData = new AppConfigData(null,
					proConfig, 
					appConfigNewsList,
					new AppConfigDraftTool(
							isDraftToolEnabled, 
							draftToolSubmenuItems),
					appConfigNotifications);

			appConfigToReturn = new AppConfig(appConfigData);
		}

		// The cursor is closed whether or not a config was built.
		if (cursor != null) {
			cursor.close();
		}

		return appConfigToReturn;
	}

	/**
	 * Replaces the whole submenu table with the given items. The return value is the row id of the
	 * last insert, not a count. With AUTOINCREMENT, three items saved after ids 1 to 3 were
	 * deleted get ids 4, 5 and 6, so 6 is returned. An empty list returns 0 after clearing the
	 * table.
	 */
	private long saveDraftToolSubmenus(ArrayList<DraftToolSubmenuItem> displaySubmenuItems) {
		long rowsInserted = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Old items are removed first so the new list fully replaces them instead of adding to
		// them.
		if (isTableNotEmpty(db, Tables.DRAFT_TOOL_SUBMENUS)) {
			db.delete(Tables.DRAFT_TOOL_SUBMENUS, null, null);
		}
		
		for (DraftToolSubmenuItem draftToolSubmenuItem : displaySubmenuItems) {
			
			ContentValues cv = buildContentValuesForDraftToolSubmenu(draftToolSubmenuItem);
			Log.d(TAG, "updating draft tool submenus");
			rowsInserted = db.insert(Tables.DRAFT_TOOL_SUBMENUS, null, cv);
		}

		Log.d(TAG, "draft tool submenus " + rowsInserted + " inserted/updated successfully");

		return rowsInserted;
	}

	/**
	 * Builds the submenu list from every stored row. No ORDER BY is given, so the order comes from
	 * SQLite's own row order.
	 */
	private ArrayList<DraftToolSubmenuItem> getDraftToolSubmenus() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<DraftToolSubmenuItem> draftToolSubmenuItemsToReturn = new ArrayList<DraftToolSubmenuItem>();
		
		Cursor cursor = db.query(Tables.DRAFT_TOOL_SUBMENUS, null, null, null,
				null, null, null);
		
		if (cursor != null) {
			Log.d(TAG, DatabaseUtils.dumpCursorToString(cursor));
			
			// moveToNext on a fresh cursor moves to the first row, and on an empty table the loop
			// body never runs.
			while (cursor.moveToNext()) {
				
				String draftToolSubmenuDisplayName = cursor.getString(cursor
						.getColumnIndex(DRAFT_TOOL_SUBMENU_ITEM_DISPLAY_NAME));
				String draftToolSubmenuUrl = cursor.getString(cursor
						.getColumnIndex(DRAFT_TOOL_SUBMENU_ITEM_URL));
				
				draftToolSubmenuItemsToReturn.add(new DraftToolSubmenuItem(draftToolSubmenuDisplayName, draftToolSubmenuUrl));
			}
			
			cursor.close();
		}
		
		return draftToolSubmenuItemsToReturn;
	}

	/**
	 * This method is used to save data about news item sources and player
	 * positions that are supported per every particular sport
	 * 
	 * @param appconfigNewsList - AppConfigNewsList object
	 */
	private void saveNewsListData(AppConfigNewsList appconfigNewsList) {
		// A null news list changes nothing. Otherwise both tables are emptied before any sport is
		// written, so sports missing from the new config lose their old rows.
		if (appconfigNewsList != null) {
			SQLiteDatabase db = this.getWritableDatabase();

			// if table's not empty only then delete news_sources table
			if (isTableNotEmpty(db, Tables.NEWS_SOURCES)) {
				db.delete(Tables.NEWS_SOURCES, null, null);
			}

			// if table's not empty only then delete player_positions table
			if (isTableNotEmpty(db, Tables.PLAYER_POSITIONS)) {
				db.delete(Tables.PLAYER_POSITIONS, null, null);
			}

			// The labels written here are the values getNewsListItemData later matches in
			// sport_type. Callers must pass one of these four exact strings to get data back.
			saveNewsItemDataForSpecificSport(appconfigNewsList.getMlb(), "MLB");
			saveNewsItemDataForSpecificSport(appconfigNewsList.getNba(), "NBA");
			saveNewsItemDataForSpecificSport(appconfigNewsList.getNfl(), "NFL");
			saveNewsItemDataForSpecificSport(appconfigNewsList.getNhl(), "NHL");

		}
	}
	
	/**
	 * This method is used to save into DB data about news list item for 'sport' sport
	 * 
	 * @param configNewsListItem - newslist item from app config object
	 * @param sport - 'sport type' string indicating sport of particular news item
	 */
	private void saveNewsItemDataForSpecificSport(ConfigNewsListItem configNewsListItem, String sport) {
		// Both lists are iterated directly, so the item and its two lists must be non-null.
		ArrayList<NewsSource> newsSourceList = configNewsListItem
				.getNewsSources();
		ArrayList<PlayerPosition> playerPositionsList = configNewsListItem
				.getPlayerPositions();
		// One ContentValues object is reused for every source. Each pass overwrites the same four
		// keys, so no value carries over from the previous source.
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = this.getWritableDatabase();

		for (NewsSource newsSource : newsSourceList) {

			cv.put(SOURCE_NAME, newsSource.getSourceName());
			cv.put(SOURCE_DISPLAY_NAME, newsSource.getDisplayName());
			cv.put(SOURCE_ICON, newsSource.getSourceIcon());
			cv.put(SPORT_TYPE, sport);
			// insert returns the new row id, or -1 if the insert failed. That value is what gets
			// logged.
			long rowsInserted = db.insert(Tables.NEWS_SOURCES, null, cv);
			// Logged through Crashlytics rather than Log, so the message is recorded with crash
			// reports.
			Crashlytics.log(Log.DEBUG, TAG, "Inserted " + rowsInserted + " to news_sources table");
		}

		// A separate ContentValues is used because position rows have different columns from
		// source rows.
		ContentValues cvPlayerPositions = new ContentValues();

		for (PlayerPosition playerPos : playerPositionsList) {
			cvPlayerPositions.put(POSITION_DISPLAY_NAME, playerPos.getDisplayName());
			cvPlayerPositions.put(POSITION_FILTER_NAME, playerPos.getFilterName());
			cvPlayerPositions.put(SPORT_TYPE, sport);
			long rowsInserted = db.insert(Tables.PLAYER_POSITIONS, null, cvPlayerPositions);
			Crashlytics.log(Log.DEBUG, TAG, "Inserted " + rowsInserted + " to player_positions table");
		}
	}
	
	/**
	 * This method is used to get news list item data for a particular sport
	 * 
	 * @param sport - sport type of newslist 
	 * @return - ConfigNewsListItem object
	 */
	public ConfigNewsListItem getNewsListItemData(String sport) {
		// Returns a ConfigNewsListItem for any sport string. A sport with no stored rows gives
		// empty source and position lists, never null.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ArrayList<NewsSource> newsSources = new ArrayList<NewsSource>();
		ArrayList<PlayerPosition> playerPositions = new ArrayList<PlayerPosition>();
		
		// The sport value is passed as a bound argument, not concatenated into the where clause.
		Cursor newsSourcesCursor = db.query(Tables.NEWS_SOURCES, null, "sport_type =?", new String[]{sport},
				null, null, null);
		
		if (newsSourcesCursor != null) {
			Log.d(TAG, DatabaseUtils.dumpCursorToString(newsSourcesCursor));
			
			while (newsSourcesCursor.moveToNext()) {
				
				String sourceName = newsSourcesCursor.getString(newsSourcesCursor
						.getColumnIndex(SOURCE_NAME));
				String sourceDisplayName = newsSourcesCursor.getString(newsSourcesCursor
						.getColumnIndex(SOURCE_DISPLAY_NAME));
				String sourceIcon = newsSourcesCursor.getString(newsSourcesCursor
						.getColumnIndex(SOURCE_ICON));
				
				newsSources.add(new NewsSource(sourceName, sourceDisplayName, sourceIcon));
			}
			
			newsSourcesCursor.close();
		}
		
		// Positions are read with the same sport filter as the sources above.
		Cursor playerPositionsCursor = db.query(Tables.PLAYER_POSITIONS, null, "sport_type =?", new String[]{sport},
				null, null, null);
		
		if (playerPositionsCursor != null) {
			Log.d(TAG, DatabaseUtils.dumpCursorToString(playerPositionsCursor));
			
			while (playerPositionsCursor.moveToNext()) {
				
				String positionDisplayName = playerPositionsCursor.getString(playerPositionsCursor
						.getColumnIndex(POSITION_DISPLAY_NAME));
				String positionFilterName = playerPositionsCursor.getString(playerPositionsCursor
						.getColumnIndex(POSITION_FILTER_NAME));
				
				playerPositions.add(new PlayerPosition(positionDisplayName, positionFilterName));
			}
			
			playerPositionsCursor.close();
		}
		
		ConfigNewsListItem newsListItem = new ConfigNewsListItem(newsSources, playerPositions);
		
		return newsListItem;
	}
	
	/**
	 * This method is used to insert rate config into DB
	 * 
	 * @param rateConfig - rate config object
	 * @return - row id of the inserted row
	 */
	private long saveRateConfig(RateConfig rateConfig) {
		// Keeps rate_config at one row by deleting all existing rows first. The autoincrement id
		// still grows on each save.
		SQLiteDatabase db = this.getWritableDatabase();
		
		if (isTableNotEmpty(db, Tables.RATE_CONFIG)) {
			db.delete(Tables.RATE_CONFIG, null, null);
		}
		
		ContentValues cv = new ContentValues();
		// RateConfig getter names differ from the column names. For example, min days after a new
		// version goes into the days-until-prompt column, and getRateConfig reads it back in the
		// same position.
		cv.put(RATE_DAYS_UNTIL_PROMPT, rateConfig.getMinDaysAfterNewVersion());
		cv.put(RATE_USES_UNTIL_PROMPT, rateConfig.getMinSessionsAfterNewVersion());
		cv.put(RATE_SESSIONS_TODAY_UNTIL_PROMPT, rateConfig.getMinPrevSessionsToday());
		cv.put(RATE_NUMBER_NEWS_ITES_READ_UNTIL_PROMPT, rateConfig.getMinNewsItemsReadThisSession());
		cv.put(RATE_DAYS_AFTER_UNTIL_PROMPT, rateConfig.getHaveNotAskedInXDays());
		
		cv.put(RATE_TEXT_INTRO_QUESTION, rateConfig.getTextIntroQuestion());
		cv.put(RATE_TEXT_INTRO_ANSWER_Y, rateConfig.getTxtIntroAnswerY());
		cv.put(RATE_TEXT_INTRO_ANSWER_N, rateConfig.getTxtIntroAnswerN());
		
		cv.put(RATE_TEXT_RATE_QUESTION, rateConfig.getTxtRateQuestion());
		cv.put(RATE_TEXT_RATE_ANSWER_Y, rateConfig.getTxtRateAnswerY());
		cv.put(RATE_TEXT_RATE_ANSWER_N, rateConfig.getTxtRateAnswerN());
		
		cv.put(RATE_TEXT_FEEDBACK_QUESTION, rateConfig.getTxtFeedbackQuestion());
		cv.put(RATE_TEXT_FEEDBACK_ANSWER_Y, rateConfig.getTxtFeedbackAnswerY());
		cv.put(RATE_TEXT_FEEDBACK_ANSWER_N, rateConfig.getTxtFeedbackAnswerN());
		
		// Returns the new row id, or -1 if the insert failed.
		long rowsInserted = db.insert(Tables.RATE_CONFIG, null, cv);
		
		Log.d(TAG, "rate config " + rowsInserted + " inserted/updated successfully");

		return rowsInserted;
	}
	
	/**
	 * This method is used to get saved rate config object from DB
	 * 
	 * @return - RateConfig object
	 */
	public RateConfig getRateConfig() {	
		// Returns null when no rate config has been saved.
		SQLiteDatabase db = this.getWritableDatabase();
		RateConfig rateConfigToReturn = null;
		
		Cursor rateConfigCursor = db.query(Tables.RATE_CONFIG, null, null, null, null, null, null);
		
		if (rateConfigCursor != null) {
			// Each row replaces the previous result, so when there are several rows the last one
			// read wins. saveRateConfig keeps only one row.
			while (rateConfigCursor.moveToNext()) {
				int minDaysNewVersion = rateConfigCursor.getInt(rateConfigCursor.getColumnIndex(RATE_DAYS_UNTIL_PROMPT));
				int minSessionsAfterNewVersion = rateConfigCursor.getInt(rateConfigCursor.getColumnIndex(RATE_USES_UNTIL_PROMPT));
				int minPrevSessionsToday = rateConfigCursor.getInt(rateConfigCursor.getColumnIndex(RATE_SESSIONS_TODAY_UNTIL_PROMPT));
				int minNewsItemsReadThisSession = rateConfigCursor.getInt(rateConfigCursor.getColumnIndex(RATE_NUMBER_NEWS_ITES_READ_UNTIL_PROMPT));
				int haveNotAskedInXDays = rateConfigCursor.getInt(rateConfigCursor.getColumnIndex(RATE_DAYS_AFTER_UNTIL_PROMPT));
						
				String textIntroQuestion = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_INTRO_QUESTION));
				String txtIntroAnswerY = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_INTRO_ANSWER_Y));
				String txtIntroAnswerN = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_INTRO_ANSWER_N));
				
				String txtRateQuestion = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_RATE_QUESTION));
				String txtRateAnswerY = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_RATE_ANSWER_Y));
				String txtRateAnswerN = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_RATE_ANSWER_N));
				
				String txtFeedbackQuestion = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_FEEDBACK_QUESTION));
				String txtFeedbackAnswerY = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_FEEDBACK_ANSWER_Y));
				String txtFeedbackAnswerN = rateConfigCursor.getString(rateConfigCursor.getColumnIndex(RATE_TEXT_FEEDBACK_ANSWER_N));
				
				// The constructor arguments follow the same order as the columns, which mirrors
				// the getter mapping in saveRateConfig.
				rateConfigToReturn = new RateConfig(minDaysNewVersion, 
						minSessionsAfterNewVersion, 
						minPrevSessionsToday, 
						minNewsItemsReadThisSession, 
						haveNotAskedInXDays, 
						textIntroQuestion,
						txtIntroAnswerY, 
						txtIntroAnswerN, 
						txtRateQuestion, 
						txtRateAnswerY,
						txtRateAnswerN,
						txtFeedbackQuestion,
						txtFeedbackAnswerY,
						txtFeedbackAnswerN);
			}
			
			rateConfigCursor.close();
		}
		
		
		return rateConfigToReturn;
	}

	/**
	 * The networking row is always replaced. The retry delays are replaced only when the new list
	 * is non-empty, so a null or empty list keeps the delays saved earlier.
	 */
	private void saveNetworkingConfig(NetworkingConfig networkingConfig) {
		if (networkingConfig != null) {
			
			insertNetworkingConfig(networkingConfig);
			
			if (networkingConfig.getRetryDelaysSeconds() != null 
					&& !networkingConfig.getRetryDelaysSeconds().isEmpty()) {
				insertRetryDelaysSeconds(networkingConfig.getRetryDelaysSeconds());
			}
		}
	}

	/**
	 * Always returns a NetworkingConfig object. When nothing is stored, its setters are never
	 * called and its retry delay list is empty.
	 */
	public NetworkingConfig getNetworkingConfig() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		NetworkingConfig networkingConfigToReturn = new NetworkingConfig();
		
		Cursor networkingConfigCursor = db.query(Tables.NETWORKING_CONFIG, null, null, null, null, null, null);
		
		if (networkingConfigCursor != null) {
			// As with rate config, the last row read wins. insertNetworkingConfig keeps the table
			// at one row.
			while (networkingConfigCursor.moveToNext()) {
				int timeoutAfterS = networkingConfigCursor.getInt(networkingConfigCursor.getColumnIndex(TIMEOUT_AFTER_S));
				int longTimeoutAfterS = networkingConfigCursor.getInt(networkingConfigCursor.getColumnIndex(LONG_TIMEOUT_AFTER_S));
				int retryCounts = networkingConfigCursor.getInt(networkingConfigCursor.getColumnIndex(RETRY_C));
				
				networkingConfigToReturn.setTimeoutAfterSeconds(timeoutAfterS);
				networkingConfigToReturn.setLongTimeoutAfterSeconds(longTimeoutAfterS);
				networkingConfigToReturn.setRetryCounts(retryCounts);
			}
			
			networkingConfigCursor.close();
		}
		
		// Delays are read in the table's row order and returned as the list in that order.
		Cursor retryDelaysCursor = db.query(Tables.RETRY_DELAYS_SECONDS, null, null, null, null, null, null);
		Log.d(TAG, "retryDelaysCursor: " + DatabaseUtils.dumpCursorToString(retryDelaysCursor));
		
		ArrayList<Integer> retryDelaysSecodns = new ArrayList<Integer>();
		
		if (retryDelaysCursor != null) {
			while (retryDelaysCursor.moveToNext()) {
				retryDelaysSecodns.add(retryDelaysCursor.getInt(retryDelaysCursor.getColumnIndex(RETRY_DELAY_ITEM)));
			}
		}
		
		retryDelaysCursor.close();
		
		networkingConfigToReturn.setRetryDelaysSeconds(retryDelaysSecodns);
		
		return networkingConfigToReturn;
	}
	
	/**
	 * Replaces the single networking row and returns its row id, or -1 if the insert failed.
	 */
	private long insertNetworkingConfig(NetworkingConfig networkingConfig) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		if (isTableNotEmpty(db, Tables.NETWORKING_CONFIG)) {
			db.delete(Tables.NETWORKING_CONFIG, null, null);
		}
		
		ContentValues cv = new ContentValues();
		cv.put(TIMEOUT_AFTER_S, networkingConfig.getTimeoutAfterSeconds());
		cv.put(LONG_TIMEOUT_AFTER_S, networkingConfig.getLongTimeoutAfterSeconds());
		cv.put(RETRY_C, networkingConfig.getRetryCounts());
		
		long rowsInserted = db.insert(Tables.NETWORKING_CONFIG, null, cv);
		
		Log.d(TAG, "config " + rowsInserted + " inserted/updated successfully");

		return rowsInserted;
	}
	/**
	 * Each call clears the old delays and inserts one row per list element, keeping the list order
	 * through the autoincrement id. For example, [2, 5, 10] becomes three rows with those values.
	 */
	private void insertRetryDelaysSeconds(ArrayList<Integer> retryDelaysSeconds) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		if (isTableNotEmpty(db, Tables.RETRY_DELAYS_SECONDS)) {
			db.delete(Tables.RETRY_DELAYS_SECONDS, null, null);
		}
		
		for (Integer retryDelayS : retryDelaysSeconds) {
			// A new ContentValues is made for each element, so each insert carries only its own
			// value.
			ContentValues cv = new ContentValues();
			cv.put(RETRY_DELAY_ITEM, retryDelayS);
			
			db.insert(Tables.RETRY_DELAYS_SECONDS, null, cv);
			
			Log.d(TAG, "Inserted retrySecondsDelay item with value: " + retryDelayS);
		}
	}

	private void insertMenuConfig(MenuConfig menuConfig) {
	}
	
	private void insertGlobalMenuItems(Global global) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		if (isTableNotEmpty(db, Tables.RETRY_DELAYS_SECONDS)) {
			db.delete(Tables.RETRY_DELAYS_SECONDS, null, null);
		}
	}

	private void insertLocalMenuItems(Local local) {
		
	}
	
	/**
	 * This method returns true/false whether table is not empty
	 * 
	 * @param db
	 *            - DataBase
	 * @param tableName
	 *            - Table Name to check
	 * @return - true if the table has at least one row
	 */
	public boolean isTableNotEmpty(SQLiteDatabase db, String tableName) {
		// Counts rows by fetching the whole table. The cursor is closed before returning.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);

		// True for one or more rows. An empty table gives false.
		boolean valueToReturn = cursor.getCount() > 0;

		cursor.close();

		return valueToReturn;
	}
	
	/**
	 * This method returns ContentValues object used to insert data into 'DRAFT_TOOL_SUBMENUS'
	 * 
	 * @param draftToolSubmenuItem - DraftToolSubmenuItem object
	 * @return - ContentValues with display name and url
	 */
	private ContentValues buildContentValuesForDraftToolSubmenu(DraftToolSubmenuItem draftToolSubmenuItem) {
		// Maps one submenu item to the two value columns. The id column is left out so SQLite
		// assigns it.
		ContentValues cv = new ContentValues();
		
		cv.put(DRAFT_TOOL_SUBMENU_ITEM_DISPLAY_NAME, draftToolSubmenuItem.getDisplayName());
		cv.put(DRAFT_TOOL_SUBMENU_ITEM_URL, draftToolSubmenuItem.getUrl());
		
		return cv;
	}
	
}
