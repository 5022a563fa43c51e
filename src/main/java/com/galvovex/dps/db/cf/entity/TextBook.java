/*
 * Maps one row of the ORMLite table "textbook" to a Java object and exposes it through
 * IDownloadRes, so shared download code can ask it for the table, key, finish, meta, rate and URL
 * column names plus the remote and local file locations. ORMLite builds instances with the
 * no-argument constructor and fills the annotated fields when rows are read; after that the
 * getters and setters are the only access path. getUrl chooses between the net-disk path and the
 * file URL, and getFileLocal builds the on-disk .dpub path from the book name, so both give useful
 * results only once those fields are set. The isSelected flag has no column and exists only in
 * memory.
 */
package com.galvovex.dps.db.cf.entity;

import com.galvovex.dps.db.learningcenter.entity.IDownloadRes;
import com.galvovex.dps.utils.Constant;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * textbook 表实体类
 *
 */
@DatabaseTable(tableName = "textbook")
public class TextBook  implements  IDownloadRes{

    /**
     * String names for some columns. Of these, only FINISHED is returned by this class (from
     * getFinishName), and its value equals the column name of the finish field.
     */
    public static final String EMATERIAL_ID = "id";

    public static final String NAME = "name";

    public static final String ICON_NAME = "icon_name";

    public static final String ICON_URL = "icon_path";

    public static final String DESCRIPTION = "description";

    public static final String FILE_URL = "file_path";
    public static final String DATE = "date";
    public static final String FINISHED = "finished";
    public static final String BOOKTYPE = "booktype";
    public static final String MAINXML_URL = "mainxml_url";
    public static final String DOWNLOADTYPE = "downloadtype";

    // id单独的列
    @DatabaseField(columnName = "textbook_id", id = true, dataType = DataType.STRING)
    private String textBookId;

    // 在表中创建新的字段展示
    @DatabaseField(columnName = "textbook_name",   dataType = DataType.STRING ,canBeNull=true)
    private String textBookName;

    
    // 在表中创建新的字段展示
    @DatabaseField(columnName = "cover_url",   dataType = DataType.STRING,canBeNull=true)
    private String coverUrl;
    
    
    // 在表中创建新的字段展示
    @DatabaseField(columnName = "cover_local",   dataType = DataType.STRING,canBeNull=true)
    private String coverLocal;

    /**
     * Stored under the column "meta", the same string getMetaName returns, so code that updates
     * meta by column name reaches this field.
     */
    @DatabaseField(canBeNull = true, columnName = "meta", dataType = DataType.STRING)
    private String meta;

    // 在表中创建新的字段展示
    @DatabaseField(columnName = "file_url",   dataType = DataType.STRING,canBeNull=true)
    private String fileUrl;
    
    /**
     * Preferred download location. getUrl returns this instead of fileUrl whenever it is non-null,
     * non-empty and not the literal text "null".
     */
    @DatabaseField(columnName = "netdiskpath",   dataType = DataType.STRING,canBeNull=true)
    private String netDiskPath;

    @DatabaseField(columnName = "cover_name", dataType = DataType.STRING,canBeNull=true)
    private String coverName;

    /**
     * 0表示来自于本地更新， 1表示来自于云平台购买；2表示机构分配批次码购买; 3 表示机构按年购买;4 表示学习中心购买
     */
    @DatabaseField(columnName = "download_type", dataType = DataType.INTEGER,canBeNull=true)
    private int downloadType;

    // 在表中创建新的字段展示
    @DatabaseField(canBeNull = true, columnName = "date", dataType = DataType.LONG)
    private long time;

    // 在表中创建新的字段展示
    @DatabaseField(canBeNull = true, columnName = "decription", dataType = DataType.STRING)
    private String description;

    /**
     * The Java name group differs from the column name groupname, and any raw query or
     * column-based update must use groupname.
     */
    @DatabaseField(canBeNull = true, columnName = "groupname", dataType = DataType.STRING)
    private String group;
    /**
     * This and decompressed are primitive ints, so a new object starts at 0 and the value can
     * never be null.
     */
    @DatabaseField(columnName = "accredit", dataType = DataType.INTEGER)
    private int hasAccredit;
    @DatabaseField(columnName = "decompressed", dataType = DataType.INTEGER)
    private int hasDeCompressed;
    // 在表中创建新的字段展示
    @DatabaseField(canBeNull = true, columnName = "finished", dataType = DataType.INTEGER)
    private int finish;

    @DatabaseField(canBeNull = true, columnName = "mainxml", dataType = DataType.STRING)
    private String mainxml;
    
    @DatabaseField(columnName = "isdeleted", dataType = DataType.INTEGER)
    private int isDeleted;
    
    @DatabaseField(columnName = "userid", dataType = DataType.STRING ,canBeNull=true)
    private String userID;
    /**
     * The column "rate" matches what getRateName returns, and getRate and setRate are the
     * IDownloadRes accessors for this capitalised field.
     */
    @DatabaseField(columnName="rate" , dataType =DataType.INTEGER )
    private int Rate;
    
    
    /**
     * Kept apart from textBookName. getBookName and getFileLocal both read textBookName and ignore
     * this value.
     */
    @DatabaseField(columnName="local_book_name" , dataType =DataType.STRING )
    private String localBookName;
    
    @DatabaseField(columnName="pay_type" , dataType =DataType.STRING )
    private String payType;
    @DatabaseField(canBeNull = true, columnName = "book_type", dataType = DataType.INTEGER)
    private int bookType;
    @DatabaseField(canBeNull = true, columnName = "useEndTime", dataType = DataType.STRING)
    private String useEndTime;
    @DatabaseField(canBeNull = true, columnName = "beginDate", dataType = DataType.STRING)
    private String beginDate;
    @DatabaseField(canBeNull = true, columnName = "endDate", dataType = DataType.STRING)
    private String endDate;
    @DatabaseField(canBeNull = true, columnName = "endDateExtend", dataType = DataType.STRING)
    private String endDateExtend;
    @DatabaseField(canBeNull = true, columnName = "cpUserId", dataType = DataType.STRING)
    private String cpUserId;
    @DatabaseField(canBeNull = true, columnName = "author", dataType = DataType.STRING)
    private String author;  //图书作者
    @DatabaseField(canBeNull = true, columnName = "file_size", dataType = DataType.STRING)
    private String fileSize;
    @DatabaseField(canBeNull = true, columnName = "file_name", dataType = DataType.STRING)
    private String fileName;
    /**
     * Written by setFileUpdatetime. That setter's parameter is called time, but it does not touch
     * the time field that maps to the "date" column.
     */
    @DatabaseField(canBeNull = true, columnName = "file_updatetime", dataType = DataType.LONG)
    private long fileUpdatetime;
    /**
     * Separate from needUpdate1 in column need_update1. This class never copies one into the
     * other, so callers must keep them consistent.
     */
    @DatabaseField(columnName="need_update" , dataType =DataType.INTEGER )
    private int needUpdate;
    @DatabaseField(canBeNull = true, columnName = "read_progress", dataType = DataType.STRING)
    private String readProgress;
	
    /**
     * A newly built object starts at 0. ORMLite replaces this with the stored value when a row is
     * loaded.
     */
    @DatabaseField(columnName="isDowding" , dataType =DataType.INTEGER )
    private int isDowding=0;

	public int getIsDowding() {
		return isDowding;
	}

	public void setIsDowding(int isDowding) {
		this.isDowding = isDowding;
	}

	/**
	 * Named values for downloadType, one per code in the comment on that field. The column is a
	 * plain INTEGER, and nothing in this class rejects other numbers.
	 */
	public static final int DOWNLOADTYPE_LOCALUPDATE=0;
    public static final int DOWNLOADTYPE_CLOUDPLATFORMPURCHASE=1;
    public static final int DOWNLOADTYPE_AGENCYPURCHASEBYNUMBER=2;
    public static final int DOWNLOADTYPE_AGENCYPURCHASEBYYEAR=3;
    public static final int DOWNLOADTYPE_LEARNCENTERPURCHASE=4;
    /**
     * A primitive int with no canBeNull setting. An object that is never assigned a value saves 0.
     */
    @DatabaseField(columnName = "belong_type", dataType = DataType.INTEGER)
    private int belongType;
    @DatabaseField(canBeNull = true, columnName = "belong", dataType = DataType.STRING)
    private String belong;

    public String getLocalCreated() {
        return localCreated;
    }

    public void setLocalCreated(String localCreated) {
        this.localCreated = localCreated;
    }

    /**
     * Stored as a string, not a number like time, so any date format is whatever the caller
     * writes.
     */
    @DatabaseField(columnName = "local_created", dataType = DataType.STRING )
    private String localCreated; //本地创建日期

    /**
     * Integer version in desc_version. A separate string form lives in desc_version1, and the two
     * columns are not synchronised here.
     */
    @DatabaseField( columnName = "desc_version", dataType = DataType.INTEGER)
    private int  descVersion;

    /**
     * Integer ordering in book_order, alongside the string-typed book_order_new held in bookOrder.
     * Sorting on one ignores the other.
     */
    @DatabaseField( columnName = "book_order", dataType = DataType.INTEGER)
    private int  order;

    @DatabaseField( columnName = "book_order_new", dataType = DataType.STRING)
    private String  bookOrder;

    /**
     * Integer file version. Its string counterpart fileVersion1 is a separate column with no link
     * made by this class.
     */
    @DatabaseField( columnName = "file_version", dataType = DataType.INTEGER)
    private int  fileVersion;

    @DatabaseField( columnName = "need_update1", dataType = DataType.INTEGER)
    private int  needUpdate1;

    @DatabaseField( columnName = "desc_version1", dataType = DataType.STRING)
    private String  descVersion1;

    @DatabaseField( columnName = "file_version1", dataType = DataType.STRING)
    private String  fileVersion1;

    @DatabaseField( columnName = "not_belong", dataType = DataType.STRING)
    private String  notBelong;

    @DatabaseField(  columnName = "file_count", dataType = DataType.STRING)
    private String fileCount;

    @DatabaseField(  columnName = "relatedId", dataType = DataType.STRING)
    private String relatedId;

    @DatabaseField(  columnName = "shareUrl", dataType = DataType.STRING)
    private String shareUrl;


    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(String textBookId) {
        this.textBookId = textBookId;
    }

    public String getTextBookName() {
        return textBookName;
    }

    public void setTextBookName(String textBookName) {
        this.textBookName = textBookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverLocal() {
        return coverLocal;
    }

    public void setCoverLocal(String coverLocal) {
        this.coverLocal = coverLocal;
    }

    @Override
	public String getMeta() {
		return meta;
	}
	@Override
	public void setMeta(String meta) {
		this.meta=meta;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	
	
	public String getNetDiskPath() {
		return netDiskPath;
	}
	public void setNetDiskPath(String netDiskPath) {
		this.netDiskPath = netDiskPath;
	}
	public String getCoverName() {
		return coverName;
	}
	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}
	public int getDownloadType() {
		return downloadType;
	}
	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	/**
	 * ORMLite needs a no-argument constructor to create objects from query rows. All fields start
	 * at null, 0 or false, except isDowding, which is explicitly 0.
	 */
	public TextBook(){
		
	}

	@Override
	public String getTableName() {
		return "textbook";
	}

	/**
	 * Must stay equal to the columnName of the id field (textbook_id). Renaming one without the
	 * other would break lookups by key column.
	 */
	@Override
	public String getIdName() {
		return "textbook_id";
	}

	/**
	 * Reuses the FINISHED constant, which equals the column name of the finish field.
	 */
	@Override
	public String getFinishName() {
		return TextBook.FINISHED;
	}

	@Override
	public String getMetaName() {
		return "meta";
	}

	/**
	 * The primary key value, the same value getTextBookId returns.
	 */
	@Override
	public String getId() {
		return textBookId;
	}

	@Override
	public int getFinish() {
		return finish;
	}

	@Override
	public void setFinish(int finish) {
		this.finish=finish;
	}

	/**
	 * Example: with textBookName "Math", the result is TEXTBOOK_DOWNLAOD_DPUBS followed by the
	 * platform separator and "Math.dpub". Java string concatenation turns a null name into
	 * "null.dpub".
	 */
	@Override
	public String getFileLocal() {
		return Constant.TEXTBOOK_DOWNLAOD_DPUBS+File.separator+this.getTextBookName()+".dpub";
	}

	/**
	 * The "".equals(...) test goes first and cannot throw on null, and the null test comes before
	 * the .equals("null") call. For example, with netDiskPath "null" this returns fileUrl, even if
	 * fileUrl is itself null.
	 */
	@Override
	public String getUrl() {
		// 网盘地址有效时优先使用，否则使用文件地址
		return (("".equals(getNetDiskPath()) || getNetDiskPath() == null) || getNetDiskPath().equals("null"))? fileUrl: netDiskPath;
	}

	/**
	 * Always names the fileUrl column, even when getUrl returned netDiskPath instead.
	 */
	@Override
	public String getUrlName() {
		 
		return "file_url";
	}

	/**
	 * Returns the fixed value 10 for every TextBook, whatever its field values.
	 */
	@Override
	public int getType() {
		 
		return 10;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getHasAccredit() {
		return hasAccredit;
	}

	public void setHasAccredit(int hasAccredit) {
		this.hasAccredit = hasAccredit;
	}

	public int getHasDeCompressed() {
		return hasDeCompressed;
	}

	public void setHasDeCompressed(int hasDeCompressed) {
		this.hasDeCompressed = hasDeCompressed;
	}

	public String getMainxml() {
		return mainxml;
	}

	public void setMainxml(String mainxml) {
		this.mainxml = mainxml;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Backs IDownloadRes progress access. The paired column name comes from getRateName.
	 */
	@Override
	public int getRate() {
		return Rate;
	}
	
	@Override
	public void setRate(int rate) {
		this.Rate=rate;
	}

	public String getLocalBookName() {
		return localBookName;
	}

	/**
	 * Returns textBookName, not localBookName, so it always matches getTextBookName.
	 */
	public String getBookName() {
		return textBookName;
	}
	public void setLocalBookName(String localBookName) {
		this.localBookName = localBookName;
	}

	@Override
	public String getRateName() {
		return "rate";
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getUseEndTime() {
		return useEndTime;
	}

	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateExtend() {
		return endDateExtend;
	}

	public void setEndDateExtend(String endDateExtend) {
		this.endDateExtend = endDateExtend;
	}

	private boolean isSelected;
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getCpUserId() {
		return cpUserId;
	}

	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileUpdatetime() {
		return fileUpdatetime;
	}

	public void setFileUpdatetime(long time) {
		this.fileUpdatetime = time;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setReadProgress(String readProgress) {
		this.readProgress = readProgress;
	}

	public String getReadProgress() {
		return readProgress;
	}

	public int getBelongType() {
		return belongType;
	}

	public void setBelongType(int belongType) {
		this.belongType = belongType;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public int getDescVersion() {
		return descVersion;
	}

	public void setDescVersion(int descVersion) {
		this.descVersion = descVersion;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBookOrder() {
		return bookOrder;
	}

	public void setBookOrder(String bookOrder) {
		this.bookOrder = bookOrder;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(int fileVersion) {
		this.fileVersion = fileVersion;
	}

	public int getNeedUpdate1() {
		return needUpdate1;
	}

	public void setNeedUpdate1(int needUpdate1) {
		this.needUpdate1 = needUpdate1;
	}

	public String getDescVersion1() {
		return descVersion1;
	}

	public void setDescVersion1(String descVersion1) {
		this.descVersion1 = descVersion1;
	}

	public String getFileVersion1() {
		return fileVersion1;
	}

	public void setFileVersion1(String fileVersion1) {
		this.fileVersion1 = fileVersion1;
	}

	public String getNotBelong() {
		return notBelong;
	}

	public void setNotBelong(String notBelong) {
		this.notBelong = notBelong;
	}
	/**
	 * Lists all instance fields, including the unpersisted isSelected. Null references print as
	 * "null".
	 */
	@Override
	public String toString() {
		return "TextBook [fileCount=" + fileCount + ", localCreated=" + localCreated +
				", textBookId=" + textBookId + ", textBookName=" + textBookName
				+ ", coverUrl=" + coverUrl + ", coverLocal=" + coverLocal
				+ ", meta=" + meta + ", fileUrl=" + fileUrl
				+ ", netDiskPath=" + netDiskPath + ", coverName=" + coverName
				+ ", downloadType=" + downloadType + ", finish=" + finish
				+ ", time=" + time + ", description=" + description
				+ ", group=" + group + ", hasAccredit=" + hasAccredit
				+ ", hasDeCompressed=" + hasDeCompressed + ", mainxml="
				+ mainxml + ", isDeleted=" + isDeleted + ", userID=" + userID
				+ ", Rate=" + Rate + ", localBookName=" + localBookName
				+ ", payType=" + payType + ", bookType=" + bookType
				+ ", useEndTime=" + useEndTime + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", endDateExtend=" + endDateExtend
				+ ", cpUserId=" + cpUserId + ", author=" + author
				+ ", fileSize=" + fileSize + ", fileName=" + fileName
				+ ", fileUpdatetime=" + fileUpdatetime + ", needUpdate="
				+ needUpdate + ", readProgress=" + readProgress
				+ ", belongType=" + belongType + ", belong=" + belong
				+ ", descVersion=" + descVersion + ", order=" + order
				+ ", bookOrder=" + bookOrder + ", fileVersion=" + fileVersion
				+ ", needUpdate1=" + needUpdate1 + ", descVersion1="
				+ descVersion1 + ", fileVersion1=" + fileVersion1
				+ ", notBelong=" + notBelong +", relatedId=" + relatedId+", shareUrl=" + shareUrl+", isDowding=" + isDowding+", isSelected=" + isSelected+ "]";
	}

}
