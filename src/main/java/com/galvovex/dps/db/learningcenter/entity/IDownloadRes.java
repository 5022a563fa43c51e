/*
 * Contract for a downloadable resource. It has accessors for its id, url, local file, type,
 * progress rate, finish flag and meta text. It also has getters that return name strings paired
 * with those fields, plus a table name.
 */
package com.galvovex.dps.db.learningcenter.entity;

public interface IDownloadRes {

	public String getId();
	public String getIdName();
	public String getUrl();
	public String getUrlName();
	public String getRateName();
	public String getFinishName();
	public String getTableName();
	public String getMetaName();
	public String getFileLocal();
	public void setMeta(String meta);
	public String getMeta();
	public void setRate(int rate);
	public void setFinish(int finish);
	public int getType();
	public int getFinish();
	public int getRate();
	
}
