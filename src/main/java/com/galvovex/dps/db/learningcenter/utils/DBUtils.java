/*
 * Opens and evolves the single SQLite database dps_client.db through ORMLite's helper base class,
 * and hands out one cached ORMLite DAO per helper instance. On first creation onCreate builds the
 * schema in one pass: six ORMLite entity tables, the raw-SQL tables from the table helper classes,
 * the eight tables in CREATE_TABLES, and then the four builders' buildDbs calls. On a version
 * change, onUpgrade replays in one pass the ALTER TABLE and CREATE statements that a database at
 * oldVersion lacks. It relies on isFieldExist, through updateEpubSetting1, to avoid re-adding epub
 * settings columns. Callers set the entity class with setmClassName before getDataDao, and close
 * drops the cached DAO.
 */
package com.galvovex.dps.db.learningcenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cf.tables.TableAnnotation;
import com.galvovex.dps.db.cf.tables.TableAppRes;
import com.galvovex.dps.db.cf.tables.TableBanner;
import com.galvovex.dps.db.cf.tables.TableGlossary;
import com.galvovex.dps.db.cf.tables.TableModule;
import com.galvovex.dps.db.cf.tables.TableMsg;
import com.galvovex.dps.db.cf.tables.TableNavTab;
import com.galvovex.dps.db.cf.tables.TableNote;
import com.galvovex.dps.db.cf.tables.TableNoteWidget;
import com.galvovex.dps.db.cf.tables.TableQuestion;
import com.galvovex.dps.db.cf.tables.TableQuiz;
import com.galvovex.dps.db.cf.tables.TableSaleBook;
import com.galvovex.dps.db.cf.tables.TableSearchHistory;
import com.galvovex.dps.db.cf.tables.TableSubModule;
import com.galvovex.dps.db.cf.tables.TableTestRecord;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.BatchCert_Rs;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.learningcenter.entity.TextBooksGroup;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.table.TableEducationRecord;
import com.galvovex.mobile.study.entity.ExamResultDatabaseBuilder;
import com.galvovex.mobile.study.entity.PaperDatabaseBuilder;
import com.galvovex.mobile.study.entity.QTypeTitleDatabaseBuilder;
import com.galvovex.mobile.study.entity.QuestionDatabseBuilder;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.oblefen.db.TableBookSettings;
import org.oblefen.db.TableNoteRecord;

/**
 * Generic over the entity type its DAO serves: one helper instance caches a DAO for one entity
 * class keyed by Integer ids, while schema creation and upgrade cover every table in the database
 * regardless of T.
 */
public class DBUtils<T> extends OrmLiteSqliteOpenHelper {

    /**
     * Every table created or altered below lives in this one file, so all DBUtils instances,
     * whatever their T, open and upgrade the same database.
     */
    private static final String DATABASE_NAME = "dps_client.db";

    /**
     * Entity class read by getDataDao when it builds the DAO. It must be set before the first
     * getDataDao call. Setting it again after a DAO is cached changes nothing until close clears
     * mDao.
     */
    private Class<T> mClassName ;

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and passes it to
     * onUpgrade as newVersion. The switch there has case labels only up to 18 and no default, so
     * raising this value also needs a matching case, or an upgrade would run no statements.
     */
    private static final int DATABASE_VERSION = 18;

    //Epub设置表
    private String CREATE_EPUBBOOK_SETTINGS = TableBookSettings.getTableSQLString();
    private String CREATE_TEMP_EPUBBOOK_SETTINGS = "alter table epubbook_settings rename to _temp_epubbook_settings";
    private String INSERT_DATA = "insert into epubbook_settings select *,0 from _temp_epubbook_settings";
    private String DROP_EPUBBOOK_SETTINGS = "drop table _temp_epubbook_settings";
    private String UPDATE_EPUBBOOK_SETTINGS = "ALTER TABLE epubbook_settings ADD COLUMN line_height REAL default 0";

    //书架表新增列
    private String UPDATE_TEXTBOOK_1 = "ALTER TABLE textbook ADD COLUMN file_updatetime LONG  default 0";
    /**
     * SQLite rejects ADD COLUMN when the column already exists, so each of these textbook
     * statements may run at most once per database. That is why each upgrade branch starts at the
     * first column the old version lacks: a version-4 database already holds columns 1 and 2, so
     * its branches begin with UPDATE_TEXTBOOK_3.
     */
    private String UPDATE_TEXTBOOK_2 = "ALTER TABLE textbook ADD COLUMN need_update INTEGER default 0";
    private String UPDATE_TEXTBOOK_3 = "ALTER TABLE textbook ADD COLUMN read_progress varchar(50)";
    private String UPDATE_TEXTBOOK_4 = "ALTER TABLE textbook ADD COLUMN belong_type INTEGER default 0";
    private String UPDATE_TEXTBOOK_5 = "ALTER TABLE textbook ADD COLUMN belong varchar(50)";
    private String UPDATE_TEXTBOOK_6 = "ALTER TABLE textbook ADD COLUMN desc_version INTEGER default 0";
    private String UPDATE_TEXTBOOK_7 = "ALTER TABLE textbook ADD COLUMN book_order INTEGER default 0";
    private String UPDATE_TEXTBOOK_8 = "ALTER TABLE textbook ADD COLUMN book_order_new varchar(100)";
    private String UPDATE_TEXTBOOK_9 = "ALTER TABLE textbook ADD COLUMN file_version INTEGER default 0";
    private String UPDATE_TEXTBOOK_10 = "ALTER TABLE textbook ADD COLUMN need_update1 INTEGER default 0";
    private String UPDATE_TEXTBOOK_11 = "ALTER TABLE textbook ADD COLUMN desc_version1 varchar(100)";
    private String UPDATE_TEXTBOOK_12 = "ALTER TABLE textbook ADD COLUMN file_version1 varchar(100)";
    private String UPDATE_TEXTBOOK_13 = "ALTER TABLE textbook ADD COLUMN not_belong varchar(100)";
    private String UPDATE_TEXTBOOK_14 = "ALTER TABLE textbook ADD COLUMN local_created varchar(100)";
    private String UPDATE_TEXTBOOK_15 = "ALTER TABLE textbook ADD COLUMN file_count varchar(100)";
    private String UPDATE_TEXTBOOK_16 = "ALTER TABLE textbook ADD COLUMN relatedId varchar(100)";
    private String UPDATE_TEXTBOOK_17 = "ALTER TABLE textbook ADD COLUMN shareUrl varchar(500)";
    private String UPDATE_TEXTBOOK_18 = "ALTER TABLE textbook ADD COLUMN isDowding INTEGER default 0";


    //用户登录信息表新增列
    private String UPDATE_CPUSER = "ALTER TABLE iclass_cpuser ADD COLUMN telephone varchar(30)";

    //教材记录表新增字段
    private String UPDATE_EDURECORD_1 = "ALTER TABLE educationrecord ADD COLUMN extra varchar(3000)";

    //消息表
    private String UPDATE_MSG_PID = "ALTER TABLE app_msg ADD COLUMN msgpid varchar(15)";

    /**
     * Thirty reading-layout columns: five page-count slots, each in a plain and an _1 form,
     * repeated for the lh1, lh2 and lh3 suffixes. updateEpubSetting1 applies them all or none,
     * deciding by whether book_pagecount_1_lh1 is already present, so that name must stay in the
     * list.
     */
    private String[] UPDATE_EPUBBOOK_SETTINGS_1 = new String[]{
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_1_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_1_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_1_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_1_lh1 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_1_lh1 varchar(200)",

            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_1_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_1_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_1_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_1_lh2 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_1_lh2 varchar(200)",

            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_1_1_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_2_1_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_3_1_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_4_1_lh3 varchar(200)",
            "ALTER TABLE epubbook_settings ADD COLUMN book_pagecount_5_1_lh3 varchar(200)"};


    /**
     * These call the table classes' static SQL builders while each DBUtils is constructed, so
     * every new instance computes the strings again.
     */
    private String CREATE_NAVTAB = TableNavTab.getCreateTableSQLString();
    private String CREATE_MODULE = TableModule.getCreateTableSQLString();
    private String CREATE_SUBMODULE = TableSubModule.getCreateTableSQLString();
    private String CREATE_SALEBOOK = TableSaleBook.getCreateTableSQLString();
    private String CREATE_SEARCHHISTORY = TableSearchHistory.getCreateTableSQLString();
    private String CREATE_BANNER = TableBanner.getCreateTableSQLString();
    private String CREATE_APPRES = TableAppRes.getCreateTableSQLString();
    private String CREATE_MSG = TableMsg.getCreateTableSQLString();

    /**
     * Java initialises instance fields in declaration order, so this array must stay below the
     * CREATE_* fields it lists; declared above them, it would hold nulls and execSQL would receive
     * null statements. createTables runs the entries in this order.
     */
    private String[] CREATE_TABLES = new String[]{
            CREATE_NAVTAB,
            CREATE_MODULE,
            CREATE_SUBMODULE,
            CREATE_SALEBOOK,
            CREATE_SEARCHHISTORY,
            CREATE_BANNER,
            CREATE_APPRES,
            CREATE_MSG
    };


    /**
     * Shared cache for getDataDao and getDataDaoByName: whichever runs first fixes the entity
     * class, and close resets it to null so the next call builds a fresh DAO.
     */
    private Dao<T, Integer> mDao = null;

    /**
     * The context is only used to reach the application context passed to the base helper.
     */
    public DBUtils(Context context) {
        // Passing the application context means the helper holds that long-lived context rather
        // than whichever context the caller passed in. The null factory selects the default cursor
        // factory, and DATABASE_VERSION becomes the target version for onUpgrade.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet, and a fresh install never passes through
     * onUpgrade. The columns that upgrades add with ALTER TABLE therefore exist on new installs
     * only if the create statements used here already contain them.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // ORMLite derives these six tables from the annotated entity classes, and the
            // IfNotExists form makes a repeat call leave an existing table in place.
            TableUtils.createTableIfNotExists(connectionSource, CPUser.class);
            TableUtils.createTableIfNotExists(connectionSource, ActivateInfos.class);
            TableUtils.createTableIfNotExists(connectionSource, PersonCert.class);
            TableUtils.createTableIfNotExists(connectionSource, BatchCert_Rs.class);
            TableUtils.createTableIfNotExists(connectionSource, TextBook.class);
            TableUtils.createTableIfNotExists(connectionSource, TextBooksGroup.class);

            // From here on, tables come from raw SQL built by the table helper classes. execSQL
            // reports failures as android.database.SQLException, which is unchecked, so those
            // errors pass straight through the catch at the end of this method.
            TableNoteWidget table = new TableNoteWidget();

            db.execSQL(table.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建便签表成功!");
            TableAnnotation Atable = new TableAnnotation();
            db.execSQL(Atable.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建批注表成功!");
            TableNote tableNote = new TableNote();
            db.execSQL(tableNote.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建笔记表成功!");
            TableGlossary tableGlossary = new TableGlossary();
            db.execSQL(tableGlossary.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建单词表成功!");

            // The educationrecord table created here is the one UPDATE_EDURECORD_1 later extends,
            // so upgrades rely on it already existing in older databases.
            TableEducationRecord rtable = new TableEducationRecord();
            db.execSQL(rtable.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建教材记录成功!");
            TableTestRecord tableTestRecord = new TableTestRecord();
            db.execSQL(tableTestRecord.getCreateTableSQLString());
            LogTag.w("DBUtils", "测验记录表成功!");

            TableQuiz ttable = new TableQuiz();
            db.execSQL(ttable.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建测验表成功!");

            TableQuestion qtable = new TableQuestion();
            db.execSQL(qtable.getCreateTableSQLString());
            LogTag.w("DBUtils", "创建试题表成功!");


            // Epub note and settings tables come from the org.oblefen.db classes. Here the
            // settings table uses the instance method getCreateTableSQLString, while upgrades from
            // version 2 use the static getTableSQLString string held in CREATE_EPUBBOOK_SETTINGS.
            TableNoteRecord noteTable = new TableNoteRecord();
            db.execSQL(noteTable.getCreateTableSQLString());
            LogTag.i("DBUtils", "创建epub便签表成功!");


            TableBookSettings table2 = new TableBookSettings();
            db.execSQL(table2.getCreateTableSQLString());
            LogTag.i("DBUtils", "创建epub设置表成功!");

            // Same eight tables that upgrades from versions 2 to 12 receive through createTables,
            // so new and upgraded databases end up with them.
            createTables(db);

            // The same four buildDbs calls run at the end of onUpgrade when crossing into version
            // 18, so fresh and upgraded databases both reach this step.
            new ExamResultDatabaseBuilder().buildDbs();
            new PaperDatabaseBuilder().buildDbs();
            new QTypeTitleDatabaseBuilder().buildDbs();
            new QuestionDatabseBuilder().buildDbs();
        } catch (SQLException e) {
            LogTag.w(DBUtils.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }


    /**
     * Read by getDataDao to choose the entity class for the DAO. It stays null until setmClassName
     * is called.
     */
    public Class<T> getmClassName() {
        return mClassName;
    }

    /**
     * Takes effect only while no DAO is cached; after getDataDao has run once, call close before
     * switching classes.
     */
    public void setmClassName(Class<T> mClassName) {
        this.mClassName = mClassName;
    }

    /**
     * Moves a database from oldVersion to newVersion in one jump rather than step by step. The
     * switch selects the target version, and each case holds a complete branch per source version
     * listing every statement that source lacks. Because DATABASE_VERSION is 18, only the grouped
     * case for 13 to 18 runs in this build. The earlier cases run only when DATABASE_VERSION
     * equals their own label.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogTag.w("onUpgrade", "更新数据库表");
        // Selecting on the target rather than the source is why the branches repeat: each one must
        // contain the full cumulative list of statements, because no case falls through into the
        // next.
        switch (newVersion) {
            // Upgrading to 3 adds only the epub settings table. It assumes the source is version
            // 2, the oldest version any branch handles.
            case 3:
                LogTag.i("onUpgrade", "database v3");
                db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                break;
            case 4:
                LogTag.i("onUpgrade", "database v4");
                // A version-2 source lacks the epub settings table entirely, so it is created
                // first; a version-3 source already has it and skips straight to the column
                // additions.
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v4");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_CPUSER);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v4");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_CPUSER);
                }
                break;
            case 5:
                LogTag.i("onUpgrade", "database v5");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v5");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_CPUSER);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v5");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_CPUSER);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v5");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                }
                break;
            case 6:
                LogTag.i("onUpgrade", "database v6");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v6");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_CPUSER);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v6");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_CPUSER);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v6");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v6");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                }
                break;
            case 7:
                LogTag.i("onUpgrade", "database v7");
                // Each branch for target 7 ends with updateEpubSetting1, which must run after the
                // settings table exists: for a version-2 source that table is created at the start
                // of the same branch.
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v7");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    // Runs after CREATE_EPUBBOOK_SETTINGS in this branch, so the isFieldExist
                    // check finds the new table. If the table was created with the thirty columns
                    // already present, the ALTERs are skipped.
                    updateEpubSetting1(db);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v7");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v7");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v7");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v7");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                }
                break;
            case 8:
                LogTag.i("onUpgrade", "database v8");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v8");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v8");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v8");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v8");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v8");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v8");
                    updateEpubSetting1(db);
                }
                break;
            case 9:
                LogTag.i("onUpgrade", "database v9");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v9");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    // ALTER on educationrecord needs that table to exist, which onCreate provides
                    // for every database this code created.
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v9");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v9");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v9");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v9");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v9");
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                } else if (oldVersion == 8) {
                    LogTag.i("onUpgrade", "database v8-v9");
                    db.execSQL(UPDATE_EDURECORD_1);
                }
                break;
            case 10:
                LogTag.i("onUpgrade", "database v10");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v10");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v10");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v10");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v10");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v10");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v10");
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 8) {
                    LogTag.i("onUpgrade", "database v8-v10");
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                } else if (oldVersion == 9) {
                    LogTag.i("onUpgrade", "database v9-v10");
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                }
                break;
            case 11:
                LogTag.i("onUpgrade", "database v11");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v11");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v11");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v11");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v11");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v11");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v11");
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 8) {
                    LogTag.i("onUpgrade", "database v8-v11");
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 9) {
                    LogTag.i("onUpgrade", "database v9-v11");
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                } else if (oldVersion == 10) {
                    LogTag.i("onUpgrade", "database v10-v11");
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                }

                break;
            case 12:
                LogTag.i("onUpgrade", "database v12");
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v12");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v12");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v12");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v12");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v12");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v12");
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 8) {
                    LogTag.i("onUpgrade", "database v8-v12");
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 9) {
                    LogTag.i("onUpgrade", "database v9-v12");
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 10) {
                    LogTag.i("onUpgrade", "database v10-v12");
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                } else if (oldVersion == 11) {
                    LogTag.i("onUpgrade", "database v11-v12");
                    db.execSQL(UPDATE_TEXTBOOK_13);
                }

                break;
            // Every target from 13 to 18 shares one branch list, and the log text says v13
            // whatever the actual target. Changes made after 13 are applied by the version checks
            // after the if-chain, so this group stays correct for any target up to 18.
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                LogTag.i("onUpgrade", "database v13");
                // Worked case, upgrading from 2 to 18: the branch creates the epub settings table,
                // adds textbook columns 1 to 13, telephone, the thirty epub columns and the
                // educationrecord extra column, and runs createTables. The trailing checks then
                // add textbook columns 14 to 18 and run the builders.
                if (oldVersion == 2) {
                    LogTag.i("onUpgrade", "database v2-v13");
                    db.execSQL(CREATE_EPUBBOOK_SETTINGS);
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    // Sources from 2 to 12 predate the eight CREATE_TABLES tables, so each of
                    // their branches ends by creating them; a version-13 source already has them.
                    createTables(db);
                } else if (oldVersion == 3) {
                    LogTag.i("onUpgrade", "database v3-v13");
                    db.execSQL(UPDATE_TEXTBOOK_1);
                    db.execSQL(UPDATE_TEXTBOOK_2);
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    db.execSQL(UPDATE_CPUSER);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 4) {
                    LogTag.i("onUpgrade", "database v4-v13");
                    db.execSQL(UPDATE_TEXTBOOK_3);
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 5) {
                    LogTag.i("onUpgrade", "database v5-v13");
                    db.execSQL(UPDATE_TEXTBOOK_4);
                    db.execSQL(UPDATE_TEXTBOOK_5);
                    db.execSQL(UPDATE_TEXTBOOK_6);
                    db.execSQL(UPDATE_TEXTBOOK_7);
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 6) {
                    LogTag.i("onUpgrade", "database v6-v13");
                    db.execSQL(UPDATE_TEXTBOOK_8);
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 7) {
                    LogTag.i("onUpgrade", "database v7-v13");
                    updateEpubSetting1(db);
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 8) {
                    LogTag.i("onUpgrade", "database v8-v13");
                    db.execSQL(UPDATE_EDURECORD_1);
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 9) {
                    LogTag.i("onUpgrade", "database v9-v13");
                    db.execSQL(UPDATE_TEXTBOOK_9);
                    db.execSQL(UPDATE_TEXTBOOK_10);
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 10) {
                    LogTag.i("onUpgrade", "database v10-v13");
                    db.execSQL(UPDATE_TEXTBOOK_11);
                    db.execSQL(UPDATE_TEXTBOOK_12);
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 11) {
                    LogTag.i("onUpgrade", "database v11-v13");
                    db.execSQL(UPDATE_TEXTBOOK_13);
                    createTables(db);
                } else if (oldVersion == 12) {
                    LogTag.i("onUpgrade", "database v12-v13");
                    createTables(db);
                } else if (oldVersion == 13) {
                    LogTag.i("onUpgrade", "database v13-v14");
                    db.execSQL(UPDATE_MSG_PID);
                }

                // These checks are cumulative, not exclusive, and apply to every source version
                // that reaches this case group. From 9 to 18 all five fire: columns 14 and 15,
                // then 16, 17, 18, then the builders. From 15 to 18 only the 16, 17 and 18 checks
                // match, adding shareUrl and isDowding and running the builders.
                if (oldVersion < 14 && newVersion >= 14) {
                    db.execSQL(UPDATE_TEXTBOOK_14);
                    db.execSQL(UPDATE_TEXTBOOK_15);
                }
                // A version-15 or later source already has relatedId, so this check must compare
                // against 15 rather than run for every source.
                if (oldVersion < 15 && newVersion >= 15) {
                    db.execSQL(UPDATE_TEXTBOOK_16);
                }

                if (oldVersion < 16 && newVersion >= 16) {
                    db.execSQL(UPDATE_TEXTBOOK_17);
                }

                // isDowding is the last textbook column added; any later column would need its own
                // check here plus a matching create statement for fresh installs.
                if (oldVersion < 17 && newVersion >= 17) {
                    db.execSQL(UPDATE_TEXTBOOK_18);
                }

                // Crossing into 18 runs the same four builders that onCreate runs, so each builder
                // is reached once per database, whether created fresh or upgraded.
                if (oldVersion < 18 && newVersion >= 18) {
                    new ExamResultDatabaseBuilder().buildDbs();
                    new PaperDatabaseBuilder().buildDbs();
                    new QTypeTitleDatabaseBuilder().buildDbs();
                    new QuestionDatabseBuilder().buildDbs();
                }

                break;
        }

    }

    /**
     * Adds all thirty epub settings columns only when the first of them is missing. A table
     * holding some but not the first would still get every ALTER and would fail on the duplicate.
     */
    private void updateEpubSetting1(SQLiteDatabase db) {
        // The check reads the table's stored create SQL, which SQLite rewrites on each ADD COLUMN,
        // so columns added by an earlier upgrade are seen too.
        if (isFieldExist(db, "epubbook_settings", "book_pagecount_1_lh1")) {
            LogTag.i("book_pagecount_1_lh1 exist");
        } else {
            // Runs the ALTERs in array order; if one throws, those before it remain applied and
            // the rest are skipped.
            for (int i = 0; i < UPDATE_EPUBBOOK_SETTINGS_1.length; i++) {
                db.execSQL(UPDATE_EPUBBOOK_SETTINGS_1[i]);
            }
        }
    }

    /**
     * Called from onCreate and from upgrade branches for sources 2 through 12. It executes each
     * CREATE_TABLES statement in array order, and a failure stops the loop at that entry.
     */
    private void createTables(SQLiteDatabase db) {
        for (int i = 0; i < CREATE_TABLES.length; i++) {
            db.execSQL(CREATE_TABLES[i]);
        }
    }

    /**
     * Closing releases the helper's connection source through the base class; the cached DAO is
     * dropped so later calls do not reuse it.
     */
    @Override
    public void close() {
        super.close();
        // After this the next getDataDao or getDataDaoByName builds a new DAO, picking up the
        // current mClassName or the given class.
        mDao = null;
    }

    /**
     * Lazily builds and caches the DAO for mClassName through ORMLite's getDao. Unlike
     * getDataDaoByName, lookup failures reach the caller as SQLException, and nothing is cached
     * when one occurs.
     */
    public Dao<T, Integer> getDataDao() throws SQLException {
        if (mDao == null) {
            mDao = getDao(getmClassName());

        }
        return mDao;
    }

    /**
     * Same cache as getDataDao, but takes the class as a parameter. When a DAO is already cached
     * the argument is ignored and the existing DAO is returned, even for a different class.
     */
    public Dao<T, Integer> getDataDaoByName(Class<T> className) {
        try {
            if (mDao == null) {
                mDao = getDao(className);

            }
        } catch (SQLException mes) {
            // The failure is swallowed with an empty log entry, so mDao keeps its earlier value;
            // when this was the first lookup the caller receives null.
            LogTag.i("", "");
        }
        // The value is null only when no DAO had been cached and the lookup just failed.
        return mDao;
    }

    /**
     * 判断字段是否存在.
     *
     * @param db        SQLiteDatabase
     * @param tableName String
     * @param fieldName String
     * @return boolean true 存在
     */
    private boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        // sqlite_master keeps one row per table whose sql column holds its CREATE TABLE text; the
        // table name is formatted straight into the literal, so it must not contain a quote.
        String queryStr = "select sql from sqlite_master where type = 'table' and name = '%s'";
        queryStr = String.format(queryStr, tableName);
        Cursor cursor = db.rawQuery(queryStr, null);
        boolean result;
        String tableCreateSql = null;
        try {
            if (cursor != null) {
                // Acts as an if: moveToFirst moves to the only row wanted and break leaves at
                // once. A missing table yields no row, so tableCreateSql stays null.
                while (cursor.moveToFirst()) {
                    tableCreateSql = cursor.getString(cursor
                            .getColumnIndex("sql"));
                    break;
                }
            }
        } finally {
            // The cursor is closed even when reading the column throws, so the query never leaves
            // an open cursor behind.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A plain substring test on the whole create text: any column whose name contains
        // fieldName, or the name appearing elsewhere in the SQL, also counts. For example,
        // checking book_pagecount_1 would match book_pagecount_1_lh1. A missing table returns
        // false.
        if (tableCreateSql == null || !tableCreateSql.contains(fieldName)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
