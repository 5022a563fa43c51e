/*
 * Serializable holder for one course section's video: an id, a name, the videoUrl to play and
 * totalTime, which is kept as a String rather than a number, all set and read without checks.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;

/**
 * 小节: 一段课程视频
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String videoUrl;
    private String totalTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getTotalTime() { return totalTime; }
    public void setTotalTime(String totalTime) { this.totalTime = totalTime; }
}
