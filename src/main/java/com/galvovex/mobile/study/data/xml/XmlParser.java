/*
 * Reads XML from an input stream with one pull parser and turns it into the app's entity objects:
 * a login user, a book/chapter/section tree, a book/chapter/paper tree, a book/paper list, grouped
 * exam info items, or app update data. Each public method binds the shared parser to its stream
 * and walks events until END_DOCUMENT. It acts only on START_TAG and END_TAG. Start tags open
 * objects or fill fields, and end tags attach finished children to their parents. Every method
 * closes its stream in a finally block, so the stream is closed on success and on any exception.
 */
package com.galvovex.mobile.study.data.xml;

import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.Chepter;
import com.galvovex.mobile.study.entity.Info;
import com.galvovex.mobile.study.entity.InfoGroup;
import com.galvovex.mobile.study.entity.Information;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.Section;
import com.galvovex.mobile.study.entity.UpdateInfo;
import com.galvovex.mobile.study.entity.User;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解析 - xml pull 方式
 */
public class XmlParser extends BaseParser {

    /**
     * One parser is shared by all parse methods. Each method calls setInput first, which replaces
     * whatever document the parser held, so one instance can only be working through one stream at
     * a time.
     */
    private XmlPullParser mPullParser = null;           // xml解析器(pull解析方式)
    private XmlPullParserFactory mFactory = null;       // xml解析工厂类

    /**
     * 构造，初始化pull解析工厂类
     *
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public XmlParser() throws XmlPullParserException {
        // Both factory calls can throw XmlPullParserException, which the constructor passes on to
        // the caller.
        mFactory = XmlPullParserFactory.newInstance();
        mPullParser = mFactory.newPullParser();
    }

    /**
     * 解析登录xml数据
     */
    public User parseUser(InputStream istream) throws Exception {
        try {
        // A null encoding lets the pull parser work out the encoding from the document itself.
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        // The User is created before the loop, so a non-null User comes back even when none of the
        // three tags appear; its fields are then left unset.
        User user = new User();

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for non-tag events such as text, so the string comparisons below
            // just fail for those events.
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Each matching tag's content is read through the inherited getText. If a tag
                    // repeats, the last value overwrites earlier ones.
                    if ("auth_status".equals(name)) {                    // 登录状态
                        user.setStatus(getText(mPullParser));
                    } else if ("auth_token".equals(name)) {              // auth token
                        user.setAuthToken(getText(mPullParser));
                    } else if ("userid".equals(name)) {                  // user id
                        user.setUserId(getText(mPullParser));
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        // The finally block below runs after this return, so the stream is closed before the
        // caller gets the user.
        return user;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }

    /**
     * 解析章节列表xml数据
     */
    public ArrayList<Book> parseBookList(InputStream istream) throws Exception {
        try {
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        // Besides the result list, these hold the element currently open at each level and the
        // child list it is gathering. Each is null outside its element.
        ArrayList<Book> bookList = new ArrayList<Book>();
        Book book = null;
        ArrayList<Chepter> chepterList = null;
        Chepter chepter = null;
        ArrayList<Section> sectionList = null;
        Section section = null;

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Book id and name come from attributes. A fresh chapter list is started for
                    // each book, so chapters never carry over between books.
                    if ("book".equals(name)) {           // 课本节点
                        book = new Book();
                        chepterList = new ArrayList<Chepter>();

                        book.setId(mPullParser.getAttributeValue(null, "id"));
                        book.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("chepter".equals(name)) { // 章节
                        chepter = new Chepter();
                        sectionList = new ArrayList<Section>();

                        chepter.setId(mPullParser.getAttributeValue(null, "id"));
                        chepter.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("section".equals(name)) { // 小节
                        // A section has no attributes. Its fields come from the id, name, video
                        // and time child elements below, which write into the section opened most
                        // recently.
                        section = new Section();
                    } else if ("id".equals(name)) {  // 小节id
                        section.setId(getText(mPullParser));
                    } else if ("name".equals(name)) {  // 小节名称
                        section.setName(getText(mPullParser));
                    } else if ("video".equals(name)) {    // 视频地址
                        section.setVideoUrl(getText(mPullParser));
                    } else if ("time".equals(name)) {    // 视频时长
                        section.setTotalTime(getText(mPullParser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags build the tree bottom-up. For example, book > chepter > two
                    // sections yields two adds to sectionList. At </chepter> that list is handed
                    // to the chapter and the chapter is added to chepterList. At </book> the book
                    // gets chepterList and is added to bookList.
                    if ("section".equals(name)) {              // 小节结束
                        if (sectionList != null) {
                            sectionList.add(section);
                        }

                        section = null;
                    } else if ("chepter".equals(name)) {      // 章节结束
                        if (sectionList != null) {
                            chepter.setSectionList(sectionList);
                            // Clearing the list after handing it over means the next chapter
                            // relies on its own start tag for a fresh list.
                            sectionList = null;
                        }
                        if (chepterList != null) {
                            chepterList.add(chepter);
                        }

                        chepter = null;
                    } else if ("book".equals(name)) {           // 课本结束
                        if (chepterList != null) {
                            book.setChepterList(chepterList);
                            chepterList = null;
                        }
                        if (bookList != null) {
                            bookList.add(book);
                        }

                        book = null;
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        // The list is empty when the document has no book element.
        return bookList;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }

    /**
     * 解析章节练习列表xml数据
     */
    public ArrayList<Book> parseExciseList(InputStream istream) throws Exception {
        try {
        // Same three-level walk as parseBookList, but the middle level holds papers instead of
        // sections.
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        ArrayList<Book> bookList = new ArrayList<Book>();
        Book book = null;
        ArrayList<Chepter> chepterList = null;
        Chepter chepter = null;
        ArrayList<Paper> paperList = null;
        Paper paper = null;

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("book".equals(name)) {
                        book = new Book();
                        chepterList = new ArrayList<Chepter>();

                        book.setId(mPullParser.getAttributeValue(null, "id"));
                        book.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("chapter".equals(name)) {
                        chepter = new Chepter();
                        paperList = new ArrayList<Paper>();

                        chepter.setId(mPullParser.getAttributeValue(null, "id"));
                        chepter.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("paper".equals(name)) {
                        paper = new Paper();
                    } else if ("id".equals(name)) {
                        // Integer.valueOf throws NumberFormatException for empty or non-numeric id
                        // text. The exception leaves the method after the finally block has closed
                        // the stream.
                        int paperId = Integer.valueOf(getText(mPullParser));
                        paper.setPaperId(paperId);
                    } else if ("code".equals(name)) {
                        paper.setCode(getText(mPullParser));
                    } else if ("name".equals(name)) {
                        String title = getText(mPullParser);
                        paper.setTitle(title);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // At </paper> the finished paper joins the current chapter's list. At
                    // </chapter> that list goes to the chapter, and at </book> the chapters go to
                    // the book.
                    if ("paper".equals(name)) {
                        if (paperList != null) {
                            paperList.add(paper);
                        }

                        paper = null;
                    } else if ("chapter".equals(name)) {
                        if (paperList != null) {
                            chepter.setPaperList(paperList);
                            paperList = null;
                        }
                        if (chepterList != null) {
                            chepterList.add(chepter);
                        }

                        chepter = null;
                    } else if ("book".equals(name)) {
                        if (chepterList != null) {
                            book.setChepterList(chepterList);
                            chepterList = null;
                        }
                        if (bookList != null) {
                            bookList.add(book);
                        }

                        book = null;
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        return bookList;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }

    /**
     * 解析试卷列表xml数据
     */
    public ArrayList<Book> parsePaperList(InputStream istream) throws Exception {
        try {
        // Two-level walk: papers hang directly off each book, with no chapter level.
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        ArrayList<Book> bookList = new ArrayList<Book>();
        Book book = null;
        ArrayList<Paper> paperList = null;
        Paper paper = null;

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("book".equals(name)) {
                        book = new Book();
                        paperList = new ArrayList<Paper>();

                        book.setId(mPullParser.getAttributeValue(null, "id"));
                        book.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("paper".equals(name)) {
                        paper = new Paper();
                    } else if ("id".equals(name)) {
                        int paperId = Integer.valueOf(getText(mPullParser));
                        paper.setPaperId(paperId);
                    } else if ("code".equals(name)) {
                        paper.setCode(getText(mPullParser));
                    } else if ("name".equals(name)) {
                        String title = getText(mPullParser);
                        paper.setTitle(title);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("paper".equals(name)) {
                        if (paperList != null) {
                            paperList.add(paper);
                        }

                        paper = null;
                    } else if ("book".equals(name)) {
                        // At </book> the book takes the paper list started by its own start tag,
                        // so a book with no paper elements gets an empty list.
                        if (bookList != null) {
                            book.setPaperList(paperList);
                            bookList.add(book);
                        }
                        if (paperList != null) {
                            paperList = null;
                        }

                        book = null;
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        return bookList;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }

    /**
     * 解析考试资讯xml数据
     */
    public Information parseExamInfo(InputStream istream) throws Exception {
        try {
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        // Information stays null until an informations start tag is seen, so a document without
        // one makes this method return null.
        Information information = null;
        ArrayList<InfoGroup> groupList = null;
        InfoGroup group = null;
        ArrayList<Info> infoList = null;
        Info info = null;

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("informations".equals(name)) {
                        information = new Information();
                        groupList = new ArrayList<InfoGroup>();

                        // The id "-1" and the display name are fixed here rather than read from
                        // the document.
                        information.setId("-1");
                        information.setName("考试资讯");
                    } else if ("infoGroup".equals(name)) {
                        group = new InfoGroup();
                        infoList = new ArrayList<Info>();

                        group.setId(mPullParser.getAttributeValue(null, "id"));
                        group.setName(mPullParser.getAttributeValue(null, "name"));
                    } else if ("info".equals(name)) {
                        info = new Info();
                    } else if ("id".equals(name)) {
                        info.setId(getText(mPullParser));
                    } else if ("url".equals(name)) {
                        info.setUrl(getText(mPullParser));
                    } else if ("title".equals(name)) {
                        info.setName(getText(mPullParser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("info".equals(name)) {
                        if (infoList != null) {
                            infoList.add(info);
                        }

                        info = null;
                    } else if ("infoGroup".equals(name)) {
                        if (infoList != null) {
                            group.setInfoList(infoList);
                            infoList = null;
                        }
                        if (groupList != null) {
                            groupList.add(group);
                        }

                        group = null;
                    } else if ("informations".equals(name)) {
                        if (groupList != null) {
                            information.setInfoGroupList(groupList);
                            groupList = null;
                        }
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        return information;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }

    /**
     * 解析服务器更新信息Xml
     */
    public UpdateInfo parseServerApkVersion(InputStream istream) throws Exception {
        try {
        mPullParser.setInput(istream, null);
        int eventType = mPullParser.getEventType();

        UpdateInfo version = new UpdateInfo();

        // 循环, 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = mPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("version_code".equals(name)) {
                        // version_code text is turned into an int by ConvertUtils.getInt before it
                        // is stored.
                        version.setVersionCode(ConvertUtils.getInt(getText(mPullParser)));
                    } else if ("version_info".equals(name)) {
                        version.setInfo(getText(mPullParser));
                    } else if ("apk_url".equals(name)) {
                        version.setUrl(getText(mPullParser));
                    }
                    break;
                default:
                    break;
            }

            // 事件类型重新赋值
            eventType = mPullParser.next();
        }

        return version;
        } finally {
            // 关闭流
            IOUtils.closeQuilty(istream);
        }
    }
}
