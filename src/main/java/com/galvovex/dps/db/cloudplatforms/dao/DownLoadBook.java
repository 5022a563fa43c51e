/*
 * Keeps the local TextBook SQLite table in step with the signed-in user's cloud entitlement list,
 * which the cloud returns as a person cert. A refresh reloads the user's identity from the "data"
 * SharedPreferences and requests either the top-level cert or the detail cert of one parent uuid.
 * It saves the cert, then walks the cert's data entries from last to first, inserting, updating,
 * reordering or deleting the matching rows. Parent links are stored as comma-terminated "belong"
 * id lists. A paired "book_order_new" string holds the top-level position in its first slot and
 * one position per belong id after it. refresh and refreshDetail share a static isFinish flag, so
 * a second caller waits for the running sync instead of starting its own.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCertData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.view.IndexBookShelf;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;
import com.galvovex.mobile.study.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton bound to the application context. It caches the user identity read from
 * preferences, plus one database helper and one cloud helper that every sync reuses.
 */
public class DownLoadBook {

    private static final String EMATERIAL_COVER = "ematerial";
    private static DownLoadBook instance;
    /**
     * Session identity used to build cloud requests. init() rewrites mUserid and mLoginName from
     * preferences on every call, so values assigned by getTheCert survive only for mUserType and
     * mUdid.
     */
    String mUserid, mLoginName, mUdid, mUserType;
    /**
     * Opened lazily in init(). deleteBook also reads "user_id" from it, with a default of "xxx",
     * when removing per-book settings, notes and marks.
     */
    SharedPreferences sp;

    private TextBookSQLiteDatabase textBookSQLiteDatabase = null;
    private CloudPlatformsUtils mCloudPlatformsUtils = null;
    private Context mContext;
    private String message;
    /**
     * True while no sync is running. startRefresh flips it to false under the class lock, and the
     * finally blocks of refreshCert and refreshCertDetail set it back to true.
     */
    private static volatile boolean isFinish = true;

    /**
     * Built on first call from DPSApplication.mContext; later calls return the same object.
     */
    public static DownLoadBook getInstance() {
        if (instance == null) {
            instance = new DownLoadBook(DPSApplication.mContext);
        }
        return instance;
    }

    /**
     * Creates the helpers before init(), so the first sync already has preferences loaded.
     */
    private DownLoadBook(Context context) {
        this.mContext = context;
        mCloudPlatformsUtils = new CloudPlatformsUtils(context);
        textBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
        init();
    }

    /**
     * Refreshes identity fields from the private "data" preferences, opening them only on the
     * first call.
     */
    public void init() {
        if (sp == null) {
            sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        }

        if (mUserid != null && mUserid.equals("")) {
        }
        // User id and login name are reread unconditionally, with "" as the fallback when the keys
        // are missing.
        mUserid = sp.getString("user_id", "");

        if (mLoginName != null && mLoginName.equals("")) {
        }
        mLoginName = sp.getString("user_name", "");

        // User type is loaded only while the field is empty, so a type already set (for example by
        // getTheCert) is kept.
        if (mUserType == null || mUserType.equals("")) {
            mUserType = sp.getString("user_type", "");
        }
        // The device id is fetched only when no user type could be found. When one is found, mUdid
        // keeps whatever value it had.
        if (mUserType == null || mUserType.equals("")) {
            mUdid = AndroidUtils.getDeviceId(mContext);
        }
    }

    /**
     * Asks the cloud for the top-level cert (isTopLevel=1), sending the udid both as udid and as
     * mallId. Callers treat a JSONObject result as an error reply that carries "errorcode", and
     * anything else as a PersonCert.
     */
    private Object getPersonCert(String userID, String udid, String loginName) {
        init();
        return mCloudPlatformsUtils.getCloudMessage("itname=getPersonCert",
                "userid=" + userID, "udid=" + udid, "loginName=" + loginName,
                "mallId=" + udid, "itver=2.0", "isTopLevel=" + 1);
    }

    /**
     * Same request with isTopLevel=0 plus uuid and goodsType, so the reply lists the entries under
     * one parent good instead of the top level.
     */
    private Object getPersonCertDetail(String userID, String udid, String loginName, String uuid,
                                       int goodsType) {
        init();
        return mCloudPlatformsUtils.getCloudMessage("itname=getPersonCert",
                "userid=" + userID, "udid=" + udid, "loginName=" + loginName,
                "mallId=" + udid, "itver=2.0", "isTopLevel=" + 0, "uuid=" + uuid,
                "goodsType=" + goodsType);
    }

    /**
     * Returns the sync result code, or null. If another sync holds the flag, this call polls every
     * 100 ms until that sync clears it and then returns null without syncing. An interrupt is only
     * printed, and polling continues.
     */
    public String refresh() {
        init();
        String code = null;
        if (!startRefresh()) {
            while (!isFinish) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return code;
        }
        code = refreshCert();
        return code;
    }

    /**
     * Synchronized static test-and-set. Of two callers arriving together, exactly one sees true
     * and owns the sync.
     */
    private static synchronized boolean startRefresh() {
        if (!isFinish) {
            return false;
        }
        isFinish = false;
        return true;
    }

    /**
     * Only user type "0" makes a request; any other type returns null. The result is the cloud
     * errorcode, a network failure message from getGoodsByPC, or null on success.
     */
    public String refreshCert() {
        init();
        // Set again here because this method is public and can be entered without startRefresh;
        // the finally block clears it even when the sync throws.
        isFinish = false;
        String code = null;
        try {
        if (mUserType.equals("0")) {
            Object obj = getPersonCert(mUserid, AndroidUtils.getDeviceId(mContext),
                    mLoginName);
            message = null;
            if (obj instanceof JSONObject) {
                JSONObject jodata = (JSONObject) obj;
                try {
                    // If the error reply has no "errorcode" key, the JSONException is printed and
                    // the result stays null.
                    message = jodata.getString("errorcode");
                    code = message;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PersonCert personcert = (PersonCert) obj;
                // The cert is stored before the goods walk, so it is kept even if that walk stops
                // early on a network error.
                PersonCertDao.getInstance().savePersonCert(personcert, mContext);
                // A null belong marks a top-level sync: checkGoods is skipped and orders are
                // written to slot 0.
                code = getGoodsByPC(personcert, mUserid, null);
            }
        }
        } finally {
            isFinish = true;
        }
        return code;
    }

    /**
     * Detail counterpart of refresh(), with the same wait-and-return-null rule when a sync is
     * already running.
     */
    public String refreshDetail(int goodsType, String uuid) {
        init();
        String code = null;
        if (!startRefresh()) {
            while (!isFinish) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return code;
        }
        code = refreshCertDetail(goodsType, uuid);
        return code;
    }

    /**
     * Detail sync for one parent. The uuid is passed on as belong, so removals are checked first
     * and orders are written into that parent's slot.
     */
    public String refreshCertDetail(int goodsType, String uuid) {
        init();
        isFinish = false;
        String code = null;
        try {
        if (mUserType.equals("0")) {
            Object obj = getPersonCertDetail(mUserid, AndroidUtils.getDeviceId(mContext),
                    mLoginName, uuid, goodsType);
            message = null;
            if (obj instanceof JSONObject) {
                JSONObject jodata = (JSONObject) obj;
                try {
                    message = jodata.getString("errorcode");
                    code = message;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PersonCert personcert = (PersonCert) obj;
                PersonCertDao.getInstance().savePersonCert(personcert, mContext);
                code = getGoodsByPC(personcert, mUserid, uuid);
            }
        }
        } finally {
            isFinish = true;
        }
        return code;
    }

    /**
     * With a non-null user, copies its identity into the fields before syncing. With null, the
     * sync relies on the stored preferences.
     */
    public void getTheCert(CPUser user) {
        if (user != null) {
            mUserid = user.getUserid();
            mLoginName = user.getLoginname();
            mUdid = user.getUdid();
            mUserType = user.getUsertype();
        }
        refresh();
    }

    /**
     * Returns the ids from the list that have no row yet and are not the literal text "null",
     * keeping their input order.
     */
    private List<String> checkHasThePC(List<String> list) {

        int size = list.size();
        List<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {

            boolean hasSaved = textBookSQLiteDatabase.checkBookHasExist(list.get(i));
            if (!hasSaved && !list.get(i).equals("null")) {
                arrayList.add(list.get(i));
            }

        }

        return arrayList;
    }

    /**
     * Uses a fresh CloudPlatformsUtils rather than the shared one and returns the raw cloud reply.
     */
    private Object getDpubMsg(String userID, String uuid) {
        return new CloudPlatformsUtils(mContext).getCloudMessage("itname=getDpubMsg",
                "userId=" + userID, "uuid=" + uuid);
    }

    /**
     * Same pattern as getDpubMsg for the resource-package request.
     */
    private Object getresourcepackagemsg(String userID, String uuid) {
        return new CloudPlatformsUtils(mContext).getCloudMessage(
                "itname=getresourcepackagemsg", "userId=" + userID, "uuid=" + uuid);
    }

    /**
     * Core sync walk. Returns null when it finishes, or a network error message when a cloud
     * failure is flagged mid-walk. Rows already written before the failure stay written.
     */
    private String getGoodsByPC(final PersonCert pc, String userID, String belong) {

        String code = null;
        // Parses the cert's data JSON array. A null list skips all work and returns null.
        List<PersonCertData> dataList = CloudPlatformsUtils
                .getJSONArray(PersonCertData.class, pc.getData());
        List<String> textBookList;

        // Only a detail sync runs checkGoods, and it runs before the loop. Children that vanished
        // from the parent are detached first, and the survivors are then reordered below.
        if (dataList != null && belong != null) {
            checkGoods(userID, dataList, belong);
        }

        if (dataList != null) {
            PersonCertData book;
            textBookList = new ArrayList<String>();
            String good;

            TextBook textbook;
            // Resets the shared error counter so the check inside the loop only reacts to failures
            // raised during this pass.
            CloudPlatformsUtils.clearNetErrorCount();
            // Walks from the last entry to the first. The index c becomes the stored order value,
            // so an entry's position in the cloud list is its order.
            for (int c = dataList.size() - 1; c >= 0; c--) {
                // Checked before each entry, so the walk stops at the first entry after a failure
                // is flagged.
                if (CloudPlatformsUtils.isNetErrorOccur()) {
                    Log.i("", "isNetErrorOccur");
                    code = "获取云平台数据失败,请检查网络!";
                    return code;
                }

                book = dataList.get(c);
                // Entries without a uuid cannot be matched to a row and are skipped.
                if (book.getUuid() == null || book.getUuid().trim().equals("")) {
                    continue;
                }

                good = book.getUuid();
                Log.i("hbx", "获取good后");

                // Goods types 3 and 4 are containers; they go through insertOrUpdateMultiRes
                // instead of insertOrUpdateTextBook.
                if (book.getGoodsType() == 4 || book.getGoodsType() == 3) {
                    Log.i("hbx", "获取为多文件或者资源包+bookname" + book.getName());

                    textbook = textBookSQLiteDatabase.getTextBookById(good);
                    if (textbook != null) {
                        // A sale status of 99 removes the local container, and for book type 7 its
                        // child rows too, instead of updating it.
                        if (book.getSaleStatus() == 99) {
                            dealDeleteMultiRes(textbook);
                            continue;
                        }

                        Log.i("", "====0000 textbook : " + textbook.getBookName());
                        Log.i("", "dpubMsgres textbook : " + textbook.getBookName());
                        Log.i("", "dpubMsgres getFileVersion1: " + textbook.getFileVersion1());
                        Log.i("", "dpubMsgres dataList getFileVersion1: " + book.getFileVersion());
                        Log.i("", "dpubMsgres getDescVersion1: " + textbook.getDescVersion1());
                        Log.i("", "dpubMsgres dataList getDescVersion: " + book.getDescVersion());
                        Log.i("", "dpubMsgres.getBookType(): " + textbook.getBookType());
                        // When both versions match the cloud and the stored book type is 8,
                        // nothing but the order needs writing.
                        if (textbook.getFileVersion1() != null &&
                                book.getFileVersion() != null &&
                                textbook.getDescVersion1() != null &&
                                book.getDescVersion() != null &&
                                textbook.getFileVersion1().equals(book.getFileVersion()) &&
                                textbook.getDescVersion1().equals(book.getDescVersion()) &&
                                textbook.getBookType() == 8) {
                            // Finds this parent's slot, which is its index in belong plus one.
                            // Example: belong "A,B," and order "#,3,5,"; for parent B the index is
                            // 2, so with c = 0 the result is "#,3,0,". A parent not in the list
                            // leaves the index at 0, so the top-level slot is overwritten.
                            if (belong != null) {
                                String s[] = textbook.getBelong() == null ? new String[0]
                                        : textbook.getBelong().split(",");
                                String o[] = textbook.getBookOrder().split(",");
                                int index = 0;
                                for (int i = 0; i < s.length; i++) {
                                    if (s[i].equals(belong)) {
                                        index = i + 1;
                                    }
                                }
                                o[index] = c + "";
                                // Rejoins the slots, each followed by a comma, to keep the
                                // trailing-comma format the split above expects.
                                StringBuilder order = new StringBuilder();
                                for (int i = 0; i < o.length; i++) {
                                    order.append(o[i] + ",");
                                }

                                textBookSQLiteDatabase.updateTextBookColumnItem(
                                        "book_order_new",
                                        order.toString(), textbook.getTextBookId());
                            } else {
                                // Top-level sync writes slot 0. Example: "3,#," with c = 7 becomes
                                // "7,#,".
                                String orderstr = textbook.getBookOrder();
                                String order[] = orderstr.split(",");

                                order[0] = c + "";
                                StringBuilder orderbuilder = new StringBuilder();
                                for (int i = 0; i < order.length; i++) {
                                    orderbuilder.append(order[i] + ",");
                                }

                                textbook.setBookOrder(orderbuilder.toString());
                                Log.i("hubx", "-------------------order=" + orderbuilder.toString());
                                textBookSQLiteDatabase.updateTextBookColumnItem(
                                        "book_order_new",
                                        orderbuilder.toString(), textbook.getTextBookId());
                            }

                            continue;
                        }
                    }

                    // Reached for new containers or changed versions. The row matching the belong
                    // id is passed as the parent; when none is found, the container is stored as
                    // top level.
                    if (book.getSaleStatus() != 99) {
                        TextBook tBook = textBookSQLiteDatabase.getTextBookById(belong);
                        insertOrUpdateMultiRes(userID, book, tBook, c);
                    }
                } else {
                    // Single goods follow the same pattern: delete on status 99, reorder when
                    // unchanged, otherwise insert or update.
                    textbook = textBookSQLiteDatabase.getTextBookById(good);
                    if (textbook != null) {
                        Log.i("", "dpubMsgaa textbook : " + textbook.getBookName());
                        Log.i("", "dpubMsgaa getFileVersion1: " + textbook.getFileVersion1());
                        Log.i("", "dpubMsgaa dataList getFileVersion1: " + book.getFileVersion());
                        Log.i("", "dpubMsgaa getDescVersion1: " + textbook.getDescVersion1());
                        Log.i("", "dpubMsgaa dataList getDescVersion: " + book.getDescVersion());
                        Log.i("", "dpubMsgaa.belongType(): " + textbook.getBelongType());

                        if (book.getSaleStatus() == 99) {
                            dealDeleteRes(textbook);
                            continue;
                        }

                        // The shortcut applies only when both sides have both versions; any null
                        // version forces a full insert or update.
                        if (textbook.getFileVersion1() != null &&
                                book.getFileVersion() != null
                                && textbook.getDescVersion1() != null
                                && book.getDescVersion() != null) {
                            // The belong check is a substring match on "id,". Matching versions, a
                            // live row and this parent already listed mean only this parent's
                            // order slot changes.
                            if (belong != null) {
                                // book is already saved under this parent: only refresh its order there
                                if (textbook.getBelong() != null
                                        && textbook.getFileVersion1().equals(book.getFileVersion())
                                        && textbook.getDescVersion1().equals(book.getDescVersion())
                                        && textbook.getIsDeleted() == 0
                                        && textbook.getBelong().contains(belong + ",")) {
                                    Log.i("hbx", "insertOrUpdateTextBook前bookname" + book.getName());
                                    String s[] = textbook.getBelong().split(",");
                                    String o[] = textbook.getBookOrder().split(",");
                                    int index = 0;
                                    for (int i = 0; i < s.length; i++) {
                                        if (s[i].equals(belong)) {
                                            index = i + 1;
                                        }
                                    }
                                    o[index] = c + "";

                                    StringBuilder order = new StringBuilder();
                                    for (int i = 0; i < o.length; i++) {
                                        order.append(o[i] + ",");
                                    }
                                    textBookSQLiteDatabase.updateTextBookColumnItem(
                                            "book_order_new",
                                            order.toString(), textbook.getTextBookId());
                                    continue;
                                }
                            } else if (textbook.getFileVersion1().equals(book.getFileVersion())
                                    && textbook.getDescVersion1().equals(book.getDescVersion())
                                    && textbook.getIsDeleted() == 0
                                    && textbook.getBelongType() == 1) {
                                Log.i("hbx", "insertOrUpdateTextBook前bookname" + book.getName());
                                if (belong == null) {
                                    String orderstr = textbook.getBookOrder();
                                    String order[] = orderstr.split(",");
                                    order[0] = c + "";
                                    StringBuilder orderbuilder = new StringBuilder();
                                    for (int i = 0; i < order.length; i++) {
                                        orderbuilder.append(order[i] + ",");
                                    }

                                    textbook.setBookOrder(orderbuilder.toString());
                                    Log.i("hubx", "-------------------order=" + orderbuilder.toString());
                                    textBookSQLiteDatabase.updateTextBookColumnItem(
                                            "book_order_new",
                                            orderbuilder.toString(), textbook.getTextBookId());
                                }

                                continue;
                            }
                        }
                    }

                    // Derives the belong type passed on. Under a parent, a parent type of 7 gives
                    // 2, 8 gives 3, and anything else gives 0. At top level, goods types 1 and 2
                    // give 1, and 5 gives 5.
                    if (book.getSaleStatus() != 99) {
                        int type = 0;
                        if (belong != null) {
                            TextBook tb = textBookSQLiteDatabase.getTextBookById(belong);
                            if (tb != null) {
                                if (tb.getType() == 7) {
                                    type = 2;
                                } else if (tb.getType() == 8) {
                                    type = 3;
                                }
                            }
                            insertOrUpdateTextBook(userID, good, book, c, book.getFileVersion(),
                                    book.getDescVersion(), type, belong);
                        } else {
                            if (book.getGoodsType() == 1 || book.getGoodsType() == 2) {
                                type = 1;
                            } else if (book.getGoodsType() == 4) {
                                type = 2;
                            } else if (book.getGoodsType() == 3) {
                                type = 3;
                            } else if (book.getGoodsType() == 5) {
                                type = 5;
                            }
                            insertOrUpdateTextBook(userID, good, book, c, book.getFileVersion(),
                                    book.getDescVersion(), type, null);
                        }
                    }
                }
            }
        }

        return code;
    }

    /**
     * insert or update Book's detail Info from cert detail when it's goodsType multi-file or book
     *
     * @param userID
     * @param perCertData
     * @param parent
     * @param order
     */
    private void insertOrUpdateMultiRes(String userID,
                                        PersonCertData perCertData, TextBook parent, int order) {

        // An empty string means no parent; the container is then ordered at top level.
        String belong = "";
        if (parent != null) {
            belong = parent.getTextBookId();
        }
        Log.i("hbx", "insertOrUpdateMultiRes中" + order);

        boolean hasSaved = false;
        TextBook textbook = textBookSQLiteDatabase.getTextBookById(perCertData
                .getUuid());
        if (textbook == null) {
            textbook = new TextBook();
            hasSaved = false;
        } else {
            hasSaved = true;
        }
        // New container row. Goods type 3 becomes book type 8, and anything else 7. It is stored
        // as finished, decompressed and accredited, with no description or meta.
        if (!hasSaved) {

            textbook.setCoverUrl(perCertData.getIconPath());
            textbook.setTextBookName(perCertData.getName());
            textbook.setTextBookId(perCertData.getUuid());
            Log.i("ddd", textbook.getBookName());
            if (perCertData.getGoodsType() == 3) {
                textbook.setBookType(8);
            } else {
                textbook.setBookType(7);
            }
            Log.i("ddd", "" + perCertData.getGoodsType());
            Log.i("ddd", "" + textbook.getBookType());
            textbook.setDownloadType(1);
            textbook.setFinish(1);
            textbook.setHasDeCompressed(1);
            textbook.setTime(System.currentTimeMillis());
            textbook.setDescription(null);
            textbook.setHasAccredit(1);
            textbook.setGroup("全部");
            textbook.setMeta(null);
            textbook.setUserID(userID);
            textbook.setCoverName(null);
            textbook.setIsDeleted(0);

            // Belong type comes from the parent's book type when there is a parent, otherwise from
            // the container's own type: 8 gives 3, 7 gives 2, and any other value leaves it unset.
            if (parent != null) {

                if (parent.getBookType() == 8) {
                    textbook.setBelongType(3);
                } else if (parent.getBookType() == 7) {
                    textbook.setBelongType(2);
                }

            } else {

                if (textbook.getBookType() == 8) {
                    textbook.setBelongType(3);
                } else if (textbook.getBookType() == 7) {
                    textbook.setBelongType(2);
                }

            }
            Log.i("ddd", "" + perCertData.getGoodsType());
            Log.i("ddd", "" + textbook.getBelongType());

            // Top-level rows get a single slot, for example order 4 gives "4,". With a parent,
            // slot 0 is "#" and the parent's slot holds the order, for example "#,4,".
            if (belong == null || belong.trim() == "") {

                String bookOrder = order + ",";
                textbook.setBookOrder(bookOrder);
            } else {
                String bookBelong = textbook.getBelong();

                if (bookBelong == null || bookBelong.trim().equals("")) {
                    textbook.setBelong(belong + ",");
                } else if (!bookBelong.contains(belong + ",")) {
                    bookBelong = bookBelong + belong + ",";
                    textbook.setBelong(bookBelong);
                }

                String bookOrder = "#," + order + ",";
                textbook.setBookOrder(bookOrder);
            }

            // The cloud versions are stored so the next sync can detect file and description
            // changes.
            textbook.setDescVersion1(perCertData.getDescVersion());
            textbook.setFileVersion1(perCertData.getFileVersion());
            textbook.setFileCount(perCertData.getFileCount());
            textbook.setFileUrl(perCertData.getIconPath());

            Log.i("shujiashu", textbook.getBookType() + "===========4==" + textbook.getTextBookName());
            textBookSQLiteDatabase.insertTextBook(textbook);

        } else {

            // Null versions become "" so the equals test below cannot throw. A differing file
            // version sets need_update to 2.
            if (textbook.getFileVersion1() == null) {
                textbook.setFileVersion1("");
            }
            if (perCertData.getFileVersion() == null) {
                perCertData.setFileVersion("");
            }

            if (!textbook.getFileVersion1().equals(perCertData.getFileVersion())) {
                Log.i("", "有更新文件");
                textbook.setFileVersion1(perCertData.getFileVersion());
                textbook.setNeedUpdate(2);
            }
            Log.i("", "setFileVersion 111: " + perCertData.getFileVersion());

            textbook.setTextBookName(perCertData.getName());

            // Rows without a belong type get one derived as on insert and their state flags reset.
            // Belong type 4 is left untouched.
            if (textbook.getBelongType() == 0) {
                if (parent != null) {

                    if (parent.getBookType() == 8) {
                        textbook.setBelongType(3);
                    } else if (parent.getBookType() == 7) {
                        textbook.setBelongType(2);
                    }

                } else {

                    if (textbook.getBookType() == 8) {
                        textbook.setBelongType(3);
                    } else if (textbook.getBookType() == 7) {
                        textbook.setBelongType(2);
                    }
                }
                Log.i("ddd", "" + perCertData.getGoodsType());
                Log.i("ddd", "" + textbook.getBelongType());
                textbook.setFinish(1);
                textbook.setHasDeCompressed(1);
                textbook.setDescription(null);
                textbook.setHasAccredit(1);
            } else if (textbook.getBelongType() == 4) {
            } else {
                // Otherwise the type becomes 4 when a top-level sync sees a row that already has
                // parents. It also becomes 4 when a parent sync sees a row with no belong, and
                // that parent is recorded.
                if (TextUtils.isEmpty(belong) && textbook.getBelong() != null && !textbook.getBelong().trim().equals("")) {
                    textbook.setBelongType(4);
                } else if (!TextUtils.isEmpty(belong) && textbook.getBelong() == null) {
                    textbook.setBelongType(4);
                    textbook.setBelong(belong + ",");
                }
            }

            // Top-level sync replaces only slot 0 and keeps the parent slots. Example: "2,#,5,"
            // with order 9 becomes "9,#,5,".
            if (belong == null || belong.trim() == "") {
                String orderstr = textbook.getBookOrder();
                if (orderstr == null || !orderstr.contains(",")) {
                    orderstr = order + ",";
                } else {
                    orderstr = order + orderstr.substring(orderstr.indexOf(","));
                }

                textbook.setBookOrder(orderstr);
            } else {
                String bookBelong = textbook.getBelong();
                String bookOrder = textbook.getBookOrder();

                // First parent: the existing top-level slot is kept and one parent slot is added.
                // Example: "3," with order 7 becomes "3,7,"; a missing order gives "#,7,".
                if (bookBelong == null || bookBelong.trim().equals("")) {
                    textbook.setBelong(belong + ",");

                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#," + order + ",";
                    } else {
                        String orders[] = bookOrder.split(",");
                        bookOrder = orders[0] + "," + order + ",";
                    }

                } else if (!bookBelong.contains(belong + ",")) {
                    bookBelong = bookBelong + belong + ",";
                    textbook.setBelong(bookBelong);

                    String s[] = bookBelong.split(",");
                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#,";

                        for (int i = 0; i < s.length - 1; i++) {
                            bookOrder += "#,";
                        }

                        bookOrder += (order + ",");
                    } else {
                        String orders[] = bookOrder.split(",");
                        String newOrder = orders[0] + ",";
                        for (int i = 0; i < s.length - 1; i++) {
                            Log.i("", "bleong " + i + " : " + s[i]);
                            String o = "#";
                            if (i + 1 < orders.length) {
                                o = orders[i + 1];
                            }
                            newOrder = newOrder + o + ",";
                        }
                        bookOrder = newOrder + order + ",";
                    }
                } else {
                    String s[] = bookBelong.split(",");
                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#,";
                        for (int i = 0; i < s.length; i++) {
                            if (!s[i].equals(belong)) {
                                bookOrder += "#,";
                            } else {
                                bookOrder += (order + ",");
                            }
                        }
                    } else {
                        String orders[] = bookOrder.split(",");
                        String newOrder = orders[0] + ",";
                        for (int i = 0; i < s.length; i++) {
                            String o = "#";
                            if (i + 1 < orders.length) {
                                o = orders[i + 1];
                            }

                            if (!s[i].equals(belong)) {
                                newOrder += (o + ",");
                            } else {
                                newOrder += (order + ",");
                            }
                        }
                        bookOrder = newOrder;
                    }
                }

                textbook.setBookOrder(bookOrder);
            }

            textbook.setCoverUrl(perCertData.getIconPath());

            if (perCertData.getDescVersion() == null) {
                perCertData.setDescVersion("");
            }

            // A missing stored description version becomes "-1", so any cloud value differs from
            // it and triggers the cover update flag.
            if (textbook.getDescVersion1() == null) {
                textbook.setDescVersion1("-1");
            }

            if (perCertData.getDescVersion() == null) {
                perCertData.setDescVersion("");
            }

            // A changed description version sets need_update1 to 1 and stores the new version.
            if (!textbook.getDescVersion1().equals(perCertData.getDescVersion())) {
                Log.i("", "需要更新 封面");
                textbook.setDescVersion1(perCertData.getDescVersion());
                textbook.setNeedUpdate1(1);
                Log.i("", "setDescVersion 111: " + perCertData.getDescVersion());
            }

            textbook.setCoverUrl(perCertData.getIconPath());
            textbook.setFileCount(perCertData.getFileCount());

            // The whole object is written back, including the order and belong changes made above.
            textBookSQLiteDatabase.updateTextBook(textbook);
        }
    }

    /**
     * 检查是否有删除（减少）
     *
     * @param userID
     * @param dataList
     * @param belong
     */
    private void checkGoods(String userID, List<PersonCertData> dataList, String belong) {

        // Without a stored parent row there is nothing to compare, so no child is touched.
        TextBook belongBook = textBookSQLiteDatabase.getTextBookById(belong);
        if (belongBook == null) {
            return;
        }

        ArrayList<TextBook> textBookList = new ArrayList<TextBook>();

        Log.i("checkGoods", "===>>>belong: " + belong);
        // Fills textBookList with the rows the database helper returns for this user and parent
        // id; these are compared with the cloud list below.
        textBookSQLiteDatabase.getAllBooksForCloudMultiFiles(userID, belong, textBookList);

        if (textBookList == null || textBookList.size() <= 0) {
            return;
        }

        // Collects the cloud uuids in list order. A uuid's index here is later used as its order
        // under this parent.
        List<String> goods = new ArrayList<String>();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getUuid() == null || dataList.get(i).getUuid().trim().equals("")) {
                    continue;
                }
                goods.add(dataList.get(i).getUuid());
                if (dataList.get(i).getChild() != null
                        && dataList.get(i).getChild().trim() != "") {
                    LogTag.i("checkGoods", "====0000: cg uuid: " + dataList.get(i).getUuid());
                    LogTag.i("checkGoods", "====0000: cg child: " + dataList.get(i).getChild());
                }
                LogTag.i("checkGoods", "===>>>belong good: " + dataList.get(i).getUuid());
            }
        } else {
            goods.add("");
        }

        // A count mismatch is only logged; the per-row loop below does the actual work.
        if (goods.size() != textBookList.size()) {
            Log.i("", "提示资源包多文件商品有增删");
            Log.i("", "textbook name: " + belongBook.getBookName());
        }

        for (TextBook textbook : textBookList) {
            if (textbook.getTextBookId() != null) {

                // 多文件商品 以前有，后来没有（以前曾下载）,去除其与当前 多文件商品的关系
                if (!goods.contains(textbook.getTextBookId())) {
                    // Not yet decompressed: with at most one parent, a belong type 4 row goes back
                    // to type 1 with no belong, and any other row is deleted. With more parents,
                    // only this parent id is removed.
                    if (textbook.getHasDeCompressed() == 0) {
                        String belongIDs[] = textbook.getBelong().split(",");
                        LogTag.i("checkgoods", "belongIds: " + belongIDs.length);
                        for (String s : belongIDs) {
                            LogTag.i("checkgoods", "belongIds" + s + ": " + s);
                        }

                        if (belongIDs.length <= 1) {
                            if (textbook.getBelongType() == 4) {

                                textBookSQLiteDatabase.updateTextBookColumnItem(
                                        "belong_type",
                                        1,
                                        textbook.getTextBookId());
                                textBookSQLiteDatabase.updateTextBookColumnItem(
                                        "belong", null,
                                        textbook.getTextBookId());
                            } else {
                                textBookSQLiteDatabase.deleteTextBookByBookId(textbook
                                        .getTextBookId());
                            }

                        } else {

                            // Example: belong "A,B," with parent A gives "B,".
                            String newBelongs = "";
                            for (String s : belongIDs) {
                                if (!belong.equals(s)) {
                                    newBelongs += (s + ",");
                                }
                            }
                            textBookSQLiteDatabase.updateTextBookColumnItem(
                                    "belong", newBelongs,
                                    textbook.getTextBookId());
                        }

                    } else if (textbook.getHasDeCompressed() == 1) {
                        if (textbook.getBookType() == 7) {
                            LogTag.i("", "====0000: 444 files contain textbook name: " + textbook.getBookName());
                            ArrayList<TextBook> childBookList = new ArrayList<TextBook>();

                            LogTag.i("checkGoods", "===>>>multifiles belong: " + textbook.getTextBookId());
                            String belongIDs[] = textbook.getBelong().split(",");

                            LogTag.i("checkgoods", "belongIds: " + belongIDs.length);
                            for (String s : belongIDs) {
                                LogTag.i("checkgoods", "belongIds" + s + ": " + s);
                            }

                            if (belongIDs.length <= 1) {
                                if (textbook.getBelongType() == 4) {
                                    String notbelongs = textbook.getNotBelong() == null ? "" : textbook.getNotBelong();
                                    if (textbook.getNotBelong() != null) {
                                        // A substring test on the existing not_belong text stops
                                        // the same parent being appended twice.
                                        if (notbelongs.contains(belong)) {
                                            Log.i("hubx", "此书中的notbelong中已包含了次belong=" + belong);
                                            continue;
                                        }
                                    }

                                    notbelongs += belong + ",";
                                    textBookSQLiteDatabase.updateTextBookColumnItem(
                                            "not_belong", notbelongs,
                                            textbook.getTextBookId());
                                } else {
                                    String notbelongs = textbook.getNotBelong() == null ? "" : textbook.getNotBelong();
                                    if (textbook.getNotBelong() != null) {
                                        if (notbelongs.contains(belong)) {
                                            Log.i("hubx", "此书中的notbelong中已包含了次belong=" + belong);
                                            continue;
                                        }
                                    }

                                    notbelongs += belong + ",";
                                    textBookSQLiteDatabase.updateTextBookColumnItem(
                                            "not_belong", notbelongs,
                                            textbook.getTextBookId());
                                }
                            } else {

                                childBookList.clear();
                                textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userID,
                                        textbook.getTextBookId(), childBookList);

                                // needAdd becomes true when this parent already appears in
                                // not_belong, so it is appended only when absent.
                                if (childBookList != null && childBookList.size() > 0) {

                                    if (textbook.getNotBelong() == null) {
                                        textbook.setNotBelong("");
                                    }

                                    String notbelongIDs[] = textbook.getNotBelong().split(",");

                                    LogTag.i("checkgoods", "notBelongIds: " + notbelongIDs.length);
                                    boolean needAdd = false;
                                    for (String s : notbelongIDs) {
                                        LogTag.i("checkgoods", "notBelongIds" + ": " + s);
                                        if (belong.equals(s)) {
                                            needAdd = true;
                                        }
                                    }

                                    if (!needAdd) {
                                        String newNotBelongs = textbook.getNotBelong() + belong + ",";
                                        textbook.setNotBelong(newNotBelongs);
                                        LogTag.i("checkgoods", "newNotBelong: " + newNotBelongs);
                                        textBookSQLiteDatabase.updateTextBookColumnItem(
                                                "not_belong", newNotBelongs,
                                                textbook.getTextBookId());
                                    }


                                } else {

                                    String newBelongs = "";
                                    for (String s : belongIDs) {
                                        if (!belong.equals(s)) {
                                            newBelongs += (s + ",");
                                        }
                                    }

                                    LogTag.i("checkgoods", "newBelong: " + newBelongs);
                                    textBookSQLiteDatabase.updateTextBookColumnItem(
                                            "belong", newBelongs,
                                            textbook.getTextBookId());
                                }

                            }

                        } else if (textbook.getBookType() == 3
                                || textbook.getBookType() == 0
                                || textbook.getBookType() == 2
                                || textbook.getBookType() == 5
                                || textbook.getBookType() == 1
                                || textbook.getBookType() == 9
                                || textbook.getBookType() == 6
                                || textbook.getBookType() == 4) {

                            if (textbook.getNotBelong() == null) {
                                textbook.setNotBelong("");
                            }

                            String notbelongIDs[] = textbook.getNotBelong().split(",");

                            LogTag.i("checkgoods", "notBelongIds: " + notbelongIDs.length);
                            boolean needAdd = false;
                            for (String s : notbelongIDs) {
                                LogTag.i("checkgoods", "notBelongIds" + ": " + s);
                                if (belong.equals(s)) {
                                    needAdd = true;
                                }
                            }

                            if (!needAdd) {
                                String newNotBelongs = textbook.getNotBelong() + belong + ",";
                                textbook.setNotBelong(newNotBelongs);
                                LogTag.i("checkgoods", "newNotBelong: " + newNotBelongs);
                                textBookSQLiteDatabase.updateTextBookColumnItem("not_belong",
                                        newNotBelongs, textbook.getTextBookId());
                            }
                        }
                    }
                } else {
                    LogTag.i("", "====0000: 555 files contain textbook name: " + textbook.getBookName());
                    if (goods.contains(textbook.getTextBookId())) {
                        LogTag.i("", "====0000: 666 files contain textbook name: " + textbook.getBookName());
                        if (textbook.getBookType() == 7) {
                            LogTag.i("", "====0000: 777 files contain textbook name: " + textbook.getBookName());
                        }
                        LogTag.i("", "checkgoods textbook name contain: "
                                + textbook.getBookName());
                        // Still listed under this parent: its slot is rewritten with the uuid's
                        // index in the cloud list. Example: belong "A,B,", order "5,2,6," and
                        // index 3 for B give "5,2,3,".
                        if (textbook.getBelong() != null
                                && textbook.getBelong().contains(belong)) {
                            // new order of this parent is the position in the cloud list
                            int order = goods
                                    .indexOf(textbook.getTextBookId());
                            LogTag.i("checkGoods", "checkgoods==> 666 good: " + textbook.getTextBookId());
                            LogTag.i("checkGoods", "checkgoods==> order: " + order);

                            String newBelongs = textbook.getBelong();
                            String bleongs[] = newBelongs.split(",");
                            String bookOrder = textbook.getBookOrder();
                            if (bookOrder != null && bookOrder.contains(",")) {
                                String orders[] = bookOrder.split(",");
                                String newOrder = orders[0] + ",";
                                for (int t = 0; t < bleongs.length; t++) {
                                    String o = "#";
                                    if (t + 1 < orders.length) {
                                        o = orders[t + 1];
                                    }

                                    if (!bleongs[t].equals(belong)) {
                                        newOrder += (o + ",");
                                    } else {
                                        newOrder += (order + ",");
                                    }
                                }

                                bookOrder = newOrder;

                                textBookSQLiteDatabase.updateTextBookColumnItem(
                                        "book_order_new", bookOrder,
                                        textbook.getTextBookId());
                            }
                        }
                        // retract relation
                        if (textbook.getNotBelong() != null
                                && textbook.getNotBelong().contains(belong)) {
                            LogTag.i("", "====0000: 999 files contain textbook name: " + textbook.getBookName());
                            String notBelongs[] = textbook.getNotBelong().split(
                                    ",");
                            String newNotBelongs = "";
                            for (String s : notBelongs) {
                                if (!belong.equals(s)) {
                                    newNotBelongs += (s + ",");
                                }
                            }

                            textBookSQLiteDatabase.updateTextBookColumnItem(
                                    "not_belong", newNotBelongs,
                                    textbook.getTextBookId());
                        }
                    }
                }
            }
        }
    }

    /**
     * adds or updates Book's detail Info from cert detail as it's goodsType neither multi-file nor book
     *
     * @param userID
     * @param good
     * @param belong
     * @param order
     * @param fileVersion
     * @param descVersion
     * @param belongType
     * @param parent
     */
    private void insertOrUpdateTextBook(String userID, String good,
                                        PersonCertData belong, int order, String fileVersion,
                                        String descVersion, int belongType, String parent) {
        // The PersonCertData argument is named belong, and parent is the parent's id string.
        Log.i("fff", "insertOrUpdateTextBook多少次？" + order + "bookname==" + belong.getName() + "getGoodsType=" + belong.getGoodsType() + "belong" + parent);

        // Belong types 1 and 5 mean a top-level good; every other value, including 0, takes the
        // parent path.
        boolean isMultifile = true;
        boolean hasSaved = false;

        if (belongType == 1 || belongType == 5) {
            isMultifile = false;
        }

        TextBook textbook = textBookSQLiteDatabase.getTextBookById(good);
        if (textbook == null) {
            textbook = new TextBook();
            hasSaved = false;
        } else {
            hasSaved = true;
        }

        // New row: it is recorded as not finished and not decompressed, so the file still has to
        // be fetched.
        if (!hasSaved) {
            // add book information
            textbook.setCoverUrl(belong.getIconPath());
            textbook.setTextBookName(belong.getName());
            textbook.setMainxml("");
            textbook.setNetDiskPath(null);
            textbook.setLocalBookName(good);
            textbook.setFileName(belong.getName());
            textbook.setTextBookId(good);
            textbook.setBookType(belong.getBookType());
            textbook.setDownloadType(1);
            // Book type 6 gets a URL built from Constants with the good id as paperId and an empty
            // authToken; other types use the cloud file path.
            if (textbook.getBookType() == 6) {
                String fileUrl = Constants.IP_ADDRESS + Constants.urlMap.get("get_paper")
                        + "?paperId=" + good + "&authToken=";
                textbook.setFileUrl(fileUrl);
            } else {
                textbook.setFileUrl(belong.getFilePath());
            }
            textbook.setFinish(0);
            textbook.setHasDeCompressed(0);
            textbook.setTime(System.currentTimeMillis());
            textbook.setDescription(null);
            textbook.setHasAccredit(1);
            textbook.setGroup("全部");
            textbook.setMeta(null);
            textbook.setUserID(userID);
            textbook.setCoverName(null);
            textbook.setIsDeleted(0);

            // An empty size string is formatted as 0. A null or non-numeric size throws, and the
            // catch stores the raw string "0".
            String fileSizeStr = "";
            try {
                if ("".equals(belong.getFileSize())) {
                    fileSizeStr = FileHelper.formatFileSize(Long.valueOf("0"));
                } else {
                    fileSizeStr = FileHelper.formatFileSize(Long.valueOf(belong.getFileSize()));
                }
                textbook.setFileSize(fileSizeStr);
            } catch (Exception e) {
                fileSizeStr = "0";
                textbook.setFileSize(fileSizeStr);
            }
            Log.i("fff", "dpubMsgaa book name: " + textbook.getBookName());
            Log.i("fff", "dpubMsgaa.setFileSize(): " + textbook.getFileSize());
            // 作者
            Log.i("fff", "dpubMsgaa.getAuthor(): " + belong.getAuthorInfo());
            textbook.setAuthor(belong.getAuthorInfo());

            textbook.setBelongType(1);

            // On the parent path, the caller's belong type is kept, the parent is appended and the
            // order is "#,order,". At top level the order is "order," and the belong type becomes
            // the goods type itself, so goods type 2 stores 2 although the caller passed 1.
            if (isMultifile) {
                textbook.setBelongType(belongType);
                String bookBelong = textbook.getBelong();
                if (parent != null && !TextUtils.isEmpty(parent)) {
                    if (bookBelong == null || bookBelong.trim().equals("")) {
                        textbook.setBelong(parent + ",");
                    } else if (!bookBelong.contains(parent + ",")) {
                        bookBelong = bookBelong + parent + ",";
                        textbook.setBelong(bookBelong);
                    }
                }
                String bookOrder = "#," + order + ",";
                textbook.setBookOrder(bookOrder);
            } else {
                String bookOrder = order + ",";
                textbook.setBookOrder(bookOrder);
                textbook.setBelongType(belong.getGoodsType());
            }

            textbook.setFileCount(belong.getFileCount());
            textbook.setFileVersion1(fileVersion);
            textbook.setDescVersion1(descVersion);

            textbook.setCoverUrl(belong.getIconPath());
            textbook.setShareUrl(belong.getShareUrl());

            Log.i("shujiashu", textbook.getBelongType() + "===========5==" + textbook.getTextBookName());
            textBookSQLiteDatabase.insertTextBook(textbook);

        } else {

            // Null versions become "" before comparing. A file change sets need_update to 1, but
            // this is skipped for stored book types 7 and 8.
            if (textbook.getFileVersion1() == null) {
                textbook.setFileVersion1("");
            }
            if (fileVersion == null) {
                fileVersion = "";
            }

            if (!textbook.getFileVersion1().equals(fileVersion)
                    && textbook.getBookType() != 8
                    && textbook.getBookType() != 7) {
                Log.i("", "需要更新 文件");
                textbook.setNeedUpdate(1);
                textbook.setFileVersion1(fileVersion);
            }

            Log.i("", "setFileVersion 111: " + fileVersion);
            // 作者
            textbook.setAuthor(belong.getAuthorInfo());

            textbook.setTextBookName(belong.getName());
            // Book type is refreshed from the cloud after the version check above, which used the
            // stored type.
            textbook.setBookType(belong.getBookType());

            // A size is written only when the cloud sends one; a non-numeric value stores "0".
            if (belong.getFileSize() != null && !TextUtils.isEmpty(belong.getFileSize())) {
                try {
                    textbook.setFileSize(FileHelper.formatFileSize(Long.valueOf(belong.getFileSize())));
                } catch (NumberFormatException e) {
                    textbook.setFileSize("0");
                }
            }

            Log.i("", "dpubMsgaa book name: " + textbook.getBookName());
            Log.i("", "dpubMsgaa.setFileSize(): " + textbook.getFileSize());

            // This block can only leave a lasting change in the belong list set at 1143, because
            // belong_type is overwritten next with the caller's value.
            if (textbook.getBelongType() == 0) {
                textbook.setBelongType(1);
            } else if (textbook.getBelongType() == 4) {
            } else {
                if (!isMultifile && textbook.getBelong() != null && textbook.getBelong().trim() != "") {
                    textbook.setBelongType(4);
                } else if (isMultifile && belong != null && textbook.getBelong() == null) {
                    textbook.setBelongType(4);
                    if (parent != null && !TextUtils.isEmpty(parent)) {
                        textbook.setBelong(parent + ",");
                    }

                }
            }

            textbook.setBelongType(belongType);
            Log.i("fff", "dpubMsgaa.belongType(): " + textbook.getBelongType());

            // Same three order cases as in insertOrUpdateMultiRes: first parent, newly appended
            // parent, or an existing parent whose slot is replaced.
            if (isMultifile && belong != null && parent != null && parent.trim() != "") {
                String bookBelong = textbook.getBelong();
                String bookOrder = textbook.getBookOrder();

                if (bookBelong == null || bookBelong.trim().equals("")) {
                    textbook.setBelong(parent + ",");

                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#," + order + ",";
                    } else {
                        String orders[] = bookOrder.split(",");

                        bookOrder = orders[0] + "," + order + ",";
                    }

                } else if (!bookBelong.contains(parent + ",")) {
                    bookBelong = bookBelong + parent + ",";
                    textbook.setBelong(bookBelong);

                    String s[] = bookBelong.split(",");
                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#,";

                        for (int i = 0; i < s.length - 1; i++) {
                            bookOrder += "#,";
                        }

                        bookOrder += (order + ",");
                    } else {
                        String orders[] = bookOrder.split(",");
                        String newOrder = orders[0] + ",";
                        for (int i = 0; i < s.length - 1; i++) {
                            String o = "#";
                            if (i + 1 < orders.length) {
                                o = orders[i + 1];
                            }
                            newOrder = newOrder + o + ",";
                        }
                        bookOrder = newOrder + order + ",";
                    }

                } else {
                    String s[] = bookBelong.split(",");
                    if (bookOrder == null || !bookOrder.contains(",")) {
                        bookOrder = "#,";

                        for (int i = 0; i < s.length; i++) {
                            if (!s[i].equals(parent)) {
                                bookOrder += "#,";
                            } else {
                                bookOrder += (order + ",");
                            }
                        }
                    } else {
                        String orders[] = bookOrder.split(",");
                        String newOrder = orders[0] + ",";
                        for (int i = 0; i < s.length; i++) {
                            String o = "#";
                            if (i + 1 < orders.length) {
                                o = orders[i + 1];
                            }

                            if (!s[i].equals(parent)) {
                                newOrder += (o + ",");
                            } else {
                                newOrder += (order + ",");
                            }

                        }
                        bookOrder = newOrder;
                    }

                }

                textbook.setBookOrder(bookOrder);
            } else {
                // Top-level path: slot 0 is replaced and any parent slots after the first comma
                // are kept.
                String orderstr = textbook.getBookOrder();
                if (orderstr == null || !orderstr.contains(",")) {
                    orderstr = order + ",";
                } else {
                    orderstr = order + orderstr.substring(orderstr.indexOf(","));
                }

                textbook.setBookOrder(orderstr);
            }

            // Missing description versions on either side become "-1" before comparing. A change
            // stores the new version but, unlike containers, sets no update flag.
            if (textbook.getDescVersion1() == null) {
                textbook.setDescVersion1("-1");
            }
            if (descVersion == null) {
                descVersion = "-1";
            }
            if (!textbook.getDescVersion1().equals(descVersion)) {
                Log.i("", "需要更新 封面");
                textbook.setDescVersion1(descVersion);
                Log.i("", "setDescVersion 111: " + descVersion);
            }
            // The file name is the good's name plus the extension of its file path. Example: name
            // "Algebra" and path "x/y.pdf" give "Algebra.pdf". A path with no dot after position 0
            // is replaced by "exam.png", which is also used as the file name.
            String type = "exam.png";
            int i = belong.getFilePath().lastIndexOf(".");
            if (i > 0) {
                type = belong.getFilePath().substring(i);
                type = belong.getName() + type;
            } else
                belong.setFilePath(type);
            if (textbook.getBookType() == 6) {
                String fileUrl = Constants.IP_ADDRESS + Constants.urlMap.get("get_paper")
                        + "?paperId=" + good + "&authToken=";
                textbook.setFileUrl(fileUrl);
            } else {
                textbook.setFileUrl(belong.getFilePath());
            }

            //文件数量更新

            textbook.setFileCount(belong.getFileCount());

            textbook.setFileName(type);
            textbook.setIsDeleted(0);
            // 封面
            textbook.setCoverUrl(belong.getIconPath());
            textbook.setShareUrl(belong.getShareUrl());
            Log.i("fff", "存在：bookname==" + textbook.getTextBookName() + " belong==" + textbook.getBelong() + " belongType=" + textbook.getBelongType());

            // Written before parents are flagged, so the need_update read below reflects this sync
            // or an earlier one.
            textBookSQLiteDatabase.updateTextBook(textbook);


            // A downloaded book with a newer file marks every parent row with need_update 2.
            // Parents of book type 7 also pass the flag to their own parents, one level further
            // up.
            if (textbook.getNeedUpdate() == 1 && textbook.getFinish() == 1) {

                Log.i("", "提示资源包多文件包含的商品实体有变化");

                if (textbook.getBelong() != null) {

                    String belongs[] = textbook.getBelong().split(",");
                    for (String belong_id : belongs) {
                        if (!belong_id.equals(textbook.getTextBookId())) {
                            textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 2, belong_id);
                            TextBook belong_tb = textBookSQLiteDatabase.getTextBookById(belong_id);
                            if (belong_tb != null && belong_tb.getBookType() == 7 && belong_tb.getBelong() != null) {
                                String belongbs[] = belong_tb.getBelong().split(",");
                                for (String bebel : belongbs) {
                                    textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 2, bebel);
                                }
                            }
                        }
                    }


                }
            }
        }

    }

    /**
     * Removes the book's files and related data, its recent-list entry, then its table row.
     */
    private void dealDeleteRes(TextBook tBook) {

        deleteBook(tBook);
        IndexBookShelf.removeRecentlyBook(mContext, tBook.getTextBookId());
        textBookSQLiteDatabase.deleteTextBookByBookId(tBook.getTextBookId());

    }

    /**
     * For book type 7, the child rows the helper returns are removed from the recent list and the
     * table without deleteBook. The container row is then removed the same way.
     */
    private void dealDeleteMultiRes(TextBook tBook) {
        if (tBook.getBookType() == 7) {
            ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
            textBookSQLiteDatabase.getAllBooksForCloudMultiFiles(mUserid, tBook.getTextBookId(), textbooks);
            if (textbooks != null && textbooks.size() > 0) {
                for (TextBook textBook : textbooks) {
                    IndexBookShelf.removeRecentlyBook(mContext, textBook.getTextBookId());
                    textBookSQLiteDatabase.deleteTextBookByBookId(textBook.getTextBookId());
                }
            }
        }
        IndexBookShelf.removeRecentlyBook(mContext, tBook.getTextBookId());
        textBookSQLiteDatabase.deleteTextBookByBookId(tBook.getTextBookId());
    }

    /**
     * Deletes the local copy, whether a directory or a single file, then the record from
     * deleteBookById and any pending decompress item.
     */
    private void deleteBook(TextBook textbook) {
        String BookId = textbook.getTextBookId();
        File file = null;
        String filePath = textBookSQLiteDatabase.getTextBookLocalPath(BookId);
        Log.i("hubx", "deletebook路径为空" + filePath);
        if (!StringUtil.isEmpty(filePath)) {
            file = new File(filePath);
        }

        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                FileHandlerUtil.deleteDirectory(filePath);
            } else {
                file.delete();
            }
        }

        LogTag.i("CF", "filePath =" + filePath);

        textBookSQLiteDatabase.deleteBookById(BookId);
        if (DeCompressManager.itemIsExist(BookId)) {
            DeCompressManager.removeItem(BookId);
        }

        // The local cover is deleted only when a non-empty local book path was found above, even
        // if that path no longer exists on disk.
        if (textbook.getCoverLocal() != null) {
            File coverfile = new File(textbook.getCoverLocal());
            if (coverfile.exists()) {
                if (file != null) {
                    coverfile.delete();
                }
            }
        }

        BookSettingsSQLiteDatabase epubBookSettingSQL = new BookSettingsSQLiteDatabase(mContext);
        NoteRecordSQLiteDatabase epubBookNotesSQL = new NoteRecordSQLiteDatabase(mContext);

        // Types other than 0 and -1 may also have a folder named after the book id under the
        // per-type local path; it is removed as well.
        if (textbook.getBookType() != 0
                && textbook.getBookType() != -1) {
            String localPath = FileHelper.getBookLocalPath(textbook.getBookType());
            if (localPath != null) {
                localPath += BookId;
                File thumbfile = new File(localPath);
                if (thumbfile.exists()) {
                    if (thumbfile.isDirectory()) {
                        FileHandlerUtil.deleteDirectory(localPath);
                    } else {
                        thumbfile.delete();
                    }
                }
            }

            // Book type 2 also has reading settings, notes and marks stored per user, which are
            // deleted here.
            if (textbook.getBookType() == 2) {
                // delete BookSettings and notes
                epubBookSettingSQL.deleteSettingsByBookId(sp.getString("user_id", "xxx"), BookId);
                epubBookNotesSQL.deleteNotesByBookId(sp.getString("user_id", "xxx"), BookId);

                // delete mark
                EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(mContext);
                epubBookMarkManager.deleteAllMarks(sp.getString("user_id", "xxx"), BookId);
            }
        }

        // A type 0 book with a related id also loses the related book's files, cover, table row
        // and, for type 2, its settings, notes and marks.
        if (textbook.getBookType() == 0
                && !StringUtil.isEmpty(textbook.getRelatedId())) {
            TextBook relatedTextBook = textBookSQLiteDatabase
                    .getTextBookByTextBookID(textbook.getRelatedId());

            filePath = textBookSQLiteDatabase.getTextBookLocalPath(textbook.getRelatedId());
            if (filePath != null) {
                file = new File(filePath);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        FileHandlerUtil.deleteDirectory(filePath);
                    } else {
                        file.delete();
                    }
                }
            }

            if (relatedTextBook != null) {
                if (relatedTextBook.getCoverLocal() != null) {
                    File coverFile = new File(relatedTextBook.getCoverLocal());
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                }

                textBookSQLiteDatabase.deleteTextBookByBookId(relatedTextBook
                        .getTextBookId());

                if (relatedTextBook.getBookType() == 2) {
                    epubBookSettingSQL.deleteSettingsByBookId(
                            sp.getString("user_id", "xxx"), relatedTextBook.getTextBookId());
                    epubBookNotesSQL.deleteNotesByBookId(sp.getString("user_id", "xxx"),
                            relatedTextBook.getTextBookId());

                    // delete mark
                    EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(mContext);
                    epubBookMarkManager.deleteAllMarks(sp.getString("user_id", "xxx"),
                            relatedTextBook.getTextBookId());
                }

            }
        }
    }


    /**
     * Any failure is printed and yields null. The socket timeout is 60 seconds, and the body is
     * decoded in memory with BitmapFactory.
     */
    private static Bitmap downloadImage(String stringUrl) {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(stringUrl);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params, 60000);
            get.setParams(params);
            HttpResponse response = client.execute(get);
            byte[] img = EntityUtils.toByteArray(response.getEntity());
            return BitmapFactory.decodeByteArray(img, 0, img.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the folder and file if missing and saves the bitmap. It returns the image's absolute
     * path, or the folder path unchanged if saving throws.
     */
    public String storeInSD(Bitmap bitmap, String filePath, String imageName,
                            String type) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            File imageFile = new File(file, imageName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            BitmapUtils.saveBitmap(bitmap, imageFile.getAbsolutePath());
            filePath = imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Maps book type 7, 8 and 6 to their drawables and every other type to the generic book cover,
     * decoding a new Bitmap on each call.
     */
    public Bitmap getDefaultCover(int bookType) {

        int coverID = 0;

        if (bookType == 7) {
            coverID = R.drawable.multifiles_cover;
        } else if (bookType == 8) {
            coverID = R.drawable.multibooks_00;
        } else if (bookType == 6) {
            coverID = R.drawable.exam;
        } else {
            coverID = R.drawable.book_cover;
        }
        return BitmapFactory.decodeResource(mContext.getResources(), coverID);
    }
}
