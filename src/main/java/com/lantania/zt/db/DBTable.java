/*
 * Holds table names, column names and the SQL strings that BDTSQLHelper runs and DBManager
 * queries. Each create statement uses "if not exists", so running it again on an existing table
 * changes nothing. The drop statements have no such guard and raise an error when the table is
 * missing.
 */
package com.lantania.zt.db;

public class DBTable {
	public static class TableUserContact {
		// 联系人列表
		public static final String TABLE_USER_CONTACT = "table_user_contact";
		// 创建用户联系人列表
		public static final String CREATE_TABLE_USER_CONTACT = "create table if not exists "
				+ TABLE_USER_CONTACT
				+ " (name TEXT, phone TEXT, state BIT, version INTEGER, remark  TEXT)";
	}

	/**
	 * Search history without a type column. BDTSQLHelper.onUpgrade drops it in favour of
	 * TableUserSearchType.
	 */
	public static class TableUserSearch {
		// 搜索记录表
		public static final String TABLE_USER_SEARCH = "table_user_search";
		public static final String USER = "user";
		public static final String RECORD = "record";
		public static final String TIME = "time";

		public static final String CREATE_TABLE_USER_SEARCH = "create table if not exists "
				+ TABLE_USER_SEARCH + " (" + USER + " TEXT, " + RECORD + " TEXT, " + TIME + " LONG)";

		public static final String DROP_TABLE_USER_SEARCH = "drop table " + TABLE_USER_SEARCH;
	}

	/**
	 * Same layout as TableUserSearch. DBManager keeps it for company searches, keyed by user
	 * phone.
	 */
	public static class TableCompanySearch {
		// 企业搜索记录表
		public static final String TABLE_COMPANY_SEARCH = "table_company_search";
		public static final String USER = "user";
		public static final String RECORD = "record";
		public static final String TIME = "time";

		public static final String CREATE_TABLE_COMPANY_SEARCH = "create table if not exists "
				+ TABLE_COMPANY_SEARCH + " (" + USER + " TEXT, " + RECORD + " TEXT, " + TIME + " LONG)";
	}

	public static class TableNewsCategory {
		// 课程分类
		public static final String TABLE_NEWS_CATEGORY = "news_category";
		// 创建课程分类表
		public static final String CREATE_TABLE_NEWS_CATEGORY = "create table if not exists "
				+ TABLE_NEWS_CATEGORY
				+ " (clfgroup INTEGER,clfcode INTEGER, clfname TEXT)";
		/**
		 * The double underscore is part of the constant's name. Callers must use it as spelled.
		 */
		public static final String DROP_TABLE__NEWS_CATEGORY = "drop table " + TABLE_NEWS_CATEGORY;
	}

	/**
	 * Unlike news_category, the group and code columns here are TEXT, and there is an extra
	 * showicon flag.
	 */
	public static class TableStudyCategory {
		// 学习课程分类
		public static final String TABLE_STUDY_CATEGORY = "study_category";
		// 创建学习课程分类表
		public static final String CREATE_TABLE_STUDY_CATEGORY = "create table if not exists "
				+ TABLE_STUDY_CATEGORY
				+ " (clfgroup TEXT,clfcode TEXT, clfname TEXT,showicon INTEGER)";
	}

	// 聊天记录表
	public static class TableChatRecord {
		public static final String TABLE_CHAT_RECORD = "chat_record";
		/**
		 * "from" and "to" are quoted because they are SQL keywords and would otherwise break the
		 * statement.
		 */
		public static final String CREATE_TABLE_CHATRECORD = "create table if not exists "
				+ TABLE_CHAT_RECORD
				+ " (msgid INTEGER,message TEXT, \"from\" TEXT, \"to\" TEXT, date TEXT,state INTEGER,who INTEGER)";
	}


	/**
	 * Holds the name and columns of a top banner table: a link and an image URL per row.
	 */
	public final static class TableBanner {

		public final static String TABLE_NAME_TOPBANNER = "topbanner";
		public final static String COLUMN_HREF = "href";
		public final static String COLUMN_IMGURL = "imgUrl";

		public final static String CREATE_TABLE_TOP_BANNER = "create table if not exists "
				+ TABLE_NAME_TOPBANNER
				+ " (" + COLUMN_HREF + " TEXT, "
				+ COLUMN_IMGURL + " TEXT)";
	}

	/**
	 * DBManager compares videodate with millisecond timestamps to delete rows older than 7 days,
	 * and deletes single rows by originalpath.
	 */
	public static class TableVideoRecord{
		public static final String TABLE_VIDEO_RECORD = "table_video_record";
		public static final String ORIGINAL_PATH = "originalpath";
		public static final String VIDEO_PATH = "videopath";
		public static final String VIDEO_DATE = "videodate";
		public static final String CREATE_TABLE_VIDEO_RECORD = "create table if not exists "
				+ TABLE_VIDEO_RECORD + " (videopath TEXT,originalpath TEXT,thumbpath TEXT,videodate LONG)";
	}

	/**
	 * DBManager.updateMsgId keeps one row per user. The schema itself has no unique constraint to
	 * enforce this.
	 */
	public static class TableMessageId{
		public static final String TABLE_MESSAGE_ID = "table_message_id";
		public static final String USER = "user";
		public static final String MYMSGID = "mymsgid";
		public static final String SYSMSGID = "sysmsgid";
		public static final String CREATE_TABLE_MESSAGE_ID = "create table if not exists "
				+ TABLE_MESSAGE_ID + " (user TEXT,mymsgid TEXT,sysmsgid TEXT)";
	}



	/**
	 * Search history that carries a type column. DBManager writes and reads only type 4.
	 */
	public static class TableUserSearchType {
		// 按类型区分的搜索记录表
		public static final String TABLE_USER_SEARCH_TYPE = "table_user_search_type";
		public static final String USER = "user";
		public static final String RECORD = "record";
		public static final String TYPE = "type";
		public static final String TIME = "time";
		/**
		 * This constant has the same name as the one in TableUserSearch but creates
		 * table_user_search_type. Callers tell the two apart only by the enclosing class.
		 */
		public static final String CREATE_TABLE_USER_SEARCH = "create table if not exists "
				+ TABLE_USER_SEARCH_TYPE + " (" + USER + " TEXT, " + RECORD + " TEXT, " + TYPE + " INTEGER, " + TIME + " LONG)";
	}


}
