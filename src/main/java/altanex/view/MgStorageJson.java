package altanex.view;

import altanex.jni.MgStorage;

/**
 * JSON storage of the drawing core: a view records its shapes into storageForWrite() and
 * getContent() gives them as text; setContent() then storageForRead() hands text to a view.
 */
public class MgStorageJson {
    private MgStorage mStorage = new MgStorage();

    public MgStorage storageForRead() {
        return mStorage;
    }

    public MgStorage storageForWrite() {
        mStorage.setJson(null);
        return mStorage;
    }

    public String getContent(boolean pretty) {
        return mStorage.getJson();
    }

    public void setContent(String content) {
        mStorage.setJson(content);
    }

    public void delete() {
        mStorage.delete();
    }
}
