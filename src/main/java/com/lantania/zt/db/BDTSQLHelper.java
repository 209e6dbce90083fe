/*
 * Opens the app's SQLite database and builds its schema from the SQL strings in DBTable. onCreate
 * makes every current table on a fresh install, and onUpgrade moves an older file to the same set
 * of tables.
 */
package com.lantania.zt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BDTSQLHelper  extends SQLiteOpenHelper {
	/** 指定数据库版本号 **/
	private static final int DATABASE_VERSION = 1;
	/** 指定数据库名字 **/
	private static final String DATABASE_NAME = "zt_version_1.0.db";

	/** 忽略传入的名字和版本，固定使用上面的数据库名字和版本号 **/
	BDTSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				 int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 联系人列表
		db.execSQL(DBTable.TableUserContact.CREATE_TABLE_USER_CONTACT);
		// 搜索记录表
		db.execSQL(DBTable.TableUserSearch.CREATE_TABLE_USER_SEARCH);
		// 企业搜索记录表
		db.execSQL(DBTable.TableCompanySearch.CREATE_TABLE_COMPANY_SEARCH);
		// Video
		db.execSQL(DBTable.TableVideoRecord.CREATE_TABLE_VIDEO_RECORD);
		// 学习课程分类
		db.execSQL(DBTable.TableStudyCategory.CREATE_TABLE_STUDY_CATEGORY);
		// 消息id记录表
		db.execSQL(DBTable.TableMessageId.CREATE_TABLE_MESSAGE_ID);
		// 按类型区分的搜索记录表
		db.execSQL(DBTable.TableUserSearchType.CREATE_TABLE_USER_SEARCH);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Guard for a call with equal versions. With the fixed version of 1, no other version
		// branch exists here.
		if (newVersion == oldVersion) {
			return;
		}
		// news_category is created first so that the plain "drop table" below finds it and does
		// not throw on files that never had it.
		db.execSQL(DBTable.TableNewsCategory.CREATE_TABLE_NEWS_CATEGORY);
		// Each "if not exists" create leaves existing tables and their rows untouched.
		db.execSQL(DBTable.TableUserContact.CREATE_TABLE_USER_CONTACT);
		db.execSQL(DBTable.TableUserSearch.CREATE_TABLE_USER_SEARCH);
		db.execSQL(DBTable.TableCompanySearch.CREATE_TABLE_COMPANY_SEARCH);
		db.execSQL(DBTable.TableVideoRecord.CREATE_TABLE_VIDEO_RECORD);

		db.execSQL(DBTable.TableNewsCategory.DROP_TABLE__NEWS_CATEGORY);
		db.execSQL(DBTable.TableStudyCategory.CREATE_TABLE_STUDY_CATEGORY);
		db.execSQL(DBTable.TableMessageId.CREATE_TABLE_MESSAGE_ID);

		// table_user_search was created above for the same reason. Its rows are dropped here and
		// are not copied into the typed search table.
		db.execSQL(DBTable.TableUserSearch.DROP_TABLE_USER_SEARCH);
		db.execSQL(DBTable.TableUserSearchType.CREATE_TABLE_USER_SEARCH);
	}
}
