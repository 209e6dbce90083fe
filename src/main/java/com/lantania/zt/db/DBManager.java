/*
 * Singleton that reads and writes the app's local search history, company search history, video
 * records and message ids through BDTSQLHelper. Each method opens the writable database, runs its
 * statements, mostly inside one transaction, and closes it again. Rows are keyed by the logged-in
 * user's phone, or by VISITOR when UserConfig.isLogout() is true. The typed search history always
 * uses type 4, whatever type the callers pass.
 */
package com.lantania.zt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.db.DBTable.TableCompanySearch;
import com.lantania.zt.db.DBTable.TableMessageId;
import com.lantania.zt.db.DBTable.TableUserSearch;
import com.lantania.zt.db.DBTable.TableUserSearchType;
import com.lantania.zt.db.DBTable.TableVideoRecord;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * 604,800,000 ms. The L on the last factor makes the final multiplication long.
	 */
	private static final long SEVEN_DAYS = 1000 * 60 * 60 * 24 * 7L;

	/**
	 * Caps both the rows read back from search history and the rows kept by limitRecordsCount.
	 */
	private static final int LIMIT = 15;

	/**
	 * Reassigned and closed by each method, so no connection stays open between calls.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Each list is shared across calls: it is cleared at the start of each read and returned as
	 * is, so a list from an earlier call changes on the next read. records serves both
	 * getSearchRecord overloads.
	 */
	private List<String> records = new ArrayList<>();
	private List<String> companyRecords = new ArrayList<>();

	/**
	 * Built when the class loads, using ZTApp.getInstance(). Loading DBManager before
	 * ZTApp.onCreate therefore hands the helper a null context.
	 */
	private static DBManager sInstance = new DBManager(ZTApp.getInstance());

	private BDTSQLHelper mHelper;

	/**
	 * User key written and queried when no user is logged in.
	 */
	private static final String VISITOR = "10000000000";


	private DBManager(Context ctx) {
		// The name, factory and version passed here are replaced by BDTSQLHelper's fixed values.
		mHelper = new BDTSQLHelper(ctx, null, null, -1);
	}

	public static DBManager getInstance() {
		return sInstance;
	}

	/**
	 * Upsert: if a row for this user and keyword exists, only its time is refreshed; otherwise a
	 * row is inserted. Searching "abc" twice therefore leaves one row holding the later time. The
	 * check and the write run in one transaction.
	 */
	public void updateSearchRecord(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindExists = "select record" + " from "
				+ DBTable.TableUserSearch.TABLE_USER_SEARCH + " where user="
				+ phone + " and " + "record= ?";
		boolean isExists = false;
		Cursor cursor = mDb.rawQuery(sqlFindExists, new String[]{keyword});
		if (cursor.getCount() != 0) {
			isExists = true;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(TableUserSearch.USER, phone);
		values.put(TableUserSearch.RECORD, keyword);
		values.put(TableUserSearch.TIME, System.currentTimeMillis());
		if (isExists) {
			mDb.update(TableUserSearch.TABLE_USER_SEARCH, values, "user=? and "
							+ TableUserSearch.RECORD + "=?", new String[]{phone,
							keyword});
		}else{
			mDb.insert(TableUserSearch.TABLE_USER_SEARCH,null, values);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}

	// 记录类型固定为 4
	public void updateSearchRecord(String keyword,int type,boolean isHongSeType) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindExists = "select record" + " from "
				+ DBTable.TableUserSearchType.TABLE_USER_SEARCH_TYPE + " where user="
				+ phone + " and " + "record= ?"
				+ " and type =" + 4 ;
		boolean isExists = false;
		Cursor cursor = mDb.rawQuery(sqlFindExists, new String[]{keyword});
		if (cursor.getCount() != 0) {
			isExists = true;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(TableUserSearchType.USER, phone);
		values.put(TableUserSearchType.RECORD, keyword);
		values.put(TableUserSearchType.TYPE, 4);
		values.put(TableUserSearchType.TIME, System.currentTimeMillis());
		if (isExists) {
			mDb.update(TableUserSearchType.TABLE_USER_SEARCH_TYPE, values, "user=? and "
					+ TableUserSearchType.RECORD + "=? and "+TableUserSearchType.TYPE+" = ?", new String[]{phone,
					keyword,4+""});
		}else{
			mDb.insert(TableUserSearchType.TABLE_USER_SEARCH_TYPE,null, values);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}

	/**
	 * The subquery takes up to 15 distinct records for the user, newest first, and the outer query
	 * keeps those containing keyword. Older matches are never returned. An empty keyword gives
	 * "%%" and returns all 15; a null keyword becomes "%null%" through string concatenation.
	 */
	public List<String> getSearchRecord(String keyword) {
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		records.clear();
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindRecords = "select * from ("
				+ " select distinct("
				+ TableUserSearch.RECORD
				+ ") from "
				+ TableUserSearch.TABLE_USER_SEARCH
				+ " where user = "
				+ phone
				+ " order by "
				+ TableUserSearch.TIME
				+ " desc limit "
				+ LIMIT
				+ ") t where record like ?";
		Cursor cursor = mDb.rawQuery(sqlFindRecords, new String[]{"%" + keyword + "%"});
		while (cursor.moveToNext() && records.size() < LIMIT) {
			records.add(cursor.getString(cursor
					.getColumnIndex(TableUserSearch.RECORD)));
		}
		cursor.close();
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
		return records;
	}

	// 只查询类型为 4 的记录
	public List<String> getSearchRecord(String keyword,int type,boolean isHongSeType) {
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		// Unlike the other methods, this overload also falls back to VISITOR when the stored phone
		// is empty.
		if (TextUtils.isEmpty(phone)) {
			phone = VISITOR;
		}
		records.clear();
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindRecords = "select * from ("
				+ " select distinct("
				+ TableUserSearchType.RECORD
				+ ") from "
				+ TableUserSearchType.TABLE_USER_SEARCH_TYPE
				+ " where user = "
				+ phone
				+ " and "
				+ TableUserSearchType.TYPE + " = " + 4
				+ " order by "
				+ TableUserSearchType.TIME
				+ " desc limit "
				+ LIMIT
				+ ") t where record like ?";
		Cursor cursor = mDb.rawQuery(sqlFindRecords, new String[]{"%" + keyword + "%"});
		while (cursor.moveToNext() && records.size() < LIMIT) {
			records.add(cursor.getString(cursor
					.getColumnIndex(TableUserSearchType.RECORD)));
		}
		cursor.close();
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
		return records;
	}

	public void limitRecordsCount(int type,boolean isHongSeType) {
		// History is written and read as type 4 only.
		type = 4;
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		// Runs only when the user has more than LIMIT rows of this type. It then deletes the user's
		// rows whose record lies beyond the newest 15. With 18 rows, the three oldest records go.
		String sql = "DELETE "
				+ " FROM  "
				+ TableUserSearchType.TABLE_USER_SEARCH_TYPE
				+ " WHERE (            SELECT count( "+TableUserSearchType.RECORD+" )             FROM  "
				+ TableUserSearchType.TABLE_USER_SEARCH_TYPE
				+ "           WHERE user = "+phone+"            and "+TableUserSearchType.TYPE+" = "+type+"       )        >  "+LIMIT+""
				+ "        AND        "+TableUserSearchType.RECORD+" IN (             SELECT record              FROM "
				+ TableUserSearchType.TABLE_USER_SEARCH_TYPE
				+ "           WHERE user = "+phone+" "
				+ " and "+TableUserSearchType.TYPE+" = "+type+" "
				+ " ORDER BY "+TableUserSearchType.TIME+" DESC             LIMIT (                 SELECT count( "+ TableUserSearchType.RECORD+" )                  FROM "
				+ TableUserSearchType.TABLE_USER_SEARCH_TYPE
				+ "               WHERE user =  "
				+ phone
				+ "            )              OFFSET  "
				+ LIMIT
				+ "       ) AND user = ?;";
		// Only the final user filter is bound from this array; every other phone comparison in the
		// SQL is concatenated into it.
		mDb.execSQL(sql, new Object[]{phone});
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}

	public void deleteAllRecords(int type,boolean isHongSeType) {
		// Same type as limitRecordsCount. Removes every row of that type for the current user.
		type = 4;
		mDb = mHelper.getWritableDatabase();
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb.beginTransaction();
		mDb.delete(TableUserSearchType.TABLE_USER_SEARCH_TYPE, TableUserSearchType.USER
				+ " =? and "+TableUserSearchType.TYPE+" =?", new String[]{phone,type+""});
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}

	/**
	 * A single update with no transaction. It matches rows by traceid.
	 */
	public void updateVideoProgress(String traceId,long progress){
		mDb = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("videoprogress",progress);
		mDb.update(TableVideoRecord.TABLE_VIDEO_RECORD,values,"traceid = ?",new String[]{traceId});
		mDb.close();
	}


	public void deleteVideo(String originalPath){
		mDb = mHelper.getWritableDatabase();
		mDb.delete(TableVideoRecord.TABLE_VIDEO_RECORD, TableVideoRecord.ORIGINAL_PATH
				+ " = ?", new String[]{originalPath});
		mDb.close();
	}

	/**
	 * Rows whose videodate is more than 7 days old are deleted. With now = 1,000,000,000,000, the
	 * cutoff is 999,395,200,000.
	 */
	public void deleteDeprecatedVideos() {
		mDb = mHelper.getWritableDatabase();
		//删除7天前的视频
		String time = (System.currentTimeMillis() - SEVEN_DAYS) + "";
		mDb.delete(TableVideoRecord.TABLE_VIDEO_RECORD, TableVideoRecord.VIDEO_DATE
				+ " < ?",new String[]{time});
		mDb.close();
	}

	/**
	 * The same upsert as updateSearchRecord(String), on the company search table.
	 */
	public void updateCompanySearchRecord(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindExists = "select record" + " from "
				+ TableCompanySearch.TABLE_COMPANY_SEARCH + " where user="
				+ phone + " and " + "record= ?";
		boolean isExists = false;
		Cursor cursor = mDb.rawQuery(sqlFindExists, new String[]{keyword});
		if (cursor.getCount() != 0) {
			isExists = true;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(TableCompanySearch.USER, phone);
		values.put(TableCompanySearch.RECORD, keyword);
		values.put(TableCompanySearch.TIME, System.currentTimeMillis());
		if (isExists) {
			mDb.update(TableCompanySearch.TABLE_COMPANY_SEARCH, values, "user=? and "
							+ TableCompanySearch.RECORD + "=?", new String[]{phone,
							keyword});
		}else{
			mDb.insert(TableCompanySearch.TABLE_COMPANY_SEARCH,null, values);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}

	/**
	 * Same query shape as getSearchRecord(String): the 15 newest distinct company records,
	 * filtered by keyword. Results go into the separate companyRecords list.
	 */
	public List<String> getCompanySearchRecord(String keyword) {
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		companyRecords.clear();
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindRecords = "select * from ("
				+ " select distinct("
				+ TableCompanySearch.RECORD
				+ ") from "
				+ TableCompanySearch.TABLE_COMPANY_SEARCH
				+ " where user = "
				+ phone
				+ " order by "
				+ TableCompanySearch.TIME
				+ " desc limit "
				+ LIMIT
				+ ") t where record like ?";
		Cursor cursor = mDb.rawQuery(sqlFindRecords, new String[]{"%" + keyword + "%"});
		while (cursor.moveToNext() && companyRecords.size() < LIMIT) {
			companyRecords.add(cursor.getString(cursor
					.getColumnIndex(TableCompanySearch.RECORD)));
		}
		cursor.close();
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
		return companyRecords;
	}

	/**
	 * Deletes every company search row of the current user, whatever the count.
	 */
	public void limitCompanyRecordsCount() {
		mDb = mHelper.getWritableDatabase();
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		mDb.delete(TableCompanySearch.TABLE_COMPANY_SEARCH,TableCompanySearch.USER
				+ " = ?", new String[]{"" + phone});
		mDb.close();
	}

	/**
	 * Keeps one row per logged-in user. Only non-null ids go into values, so an update leaves the
	 * other column as stored: updateMsgId("s1", null) changes only sysmsgid. On insert, an omitted
	 * column stays NULL.
	 */
	public void updateMsgId(String sysMsgId,String myMsgId){
		String phone = VISITOR;
		if (!UserConfig.isLogout()) {
			phone = UserConfig.getPhone();
		}
		//未登录的情况 不保存
		if (phone.equals(VISITOR)){
			return;
		}

		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		String sqlFindExists = "select * " + " from "
				+ TableMessageId.TABLE_MESSAGE_ID + " where user = ?";
		boolean isExists = false;
		Cursor cursor = mDb.rawQuery(sqlFindExists, new String[]{phone});
		if (cursor.getCount() != 0) {
			isExists = true;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(TableMessageId.USER, phone);
		if (myMsgId != null) {
			values.put(TableMessageId.MYMSGID, myMsgId);
		}
		if (sysMsgId != null) {
			values.put(TableMessageId.SYSMSGID, sysMsgId);
		}
		if (isExists) {
			mDb.update(TableMessageId.TABLE_MESSAGE_ID, values, "user=?" , new String[]{phone});
		}else{
			mDb.insert(TableMessageId.TABLE_MESSAGE_ID,null, values);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
	}
}
