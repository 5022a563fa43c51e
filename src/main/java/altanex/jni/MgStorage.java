package altanex.jni;

/**
 * Stand-in for the SWIG storage wrapper of the native 2-D drawing core (not available): the Java
 * GiCoreView writes its shapes into it as JSON and reads them back.
 */
public class MgStorage {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  private String json;

  protected MgStorage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MgStorage() {
    this(0, false);
  }

  protected static long getCPtr(MgStorage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getJson() {
    return json;
  }

  public void setJson(String json) {
    this.json = json;
  }

  public synchronized void delete() {
    swigCPtr = 0;
    json = null;
  }
}
