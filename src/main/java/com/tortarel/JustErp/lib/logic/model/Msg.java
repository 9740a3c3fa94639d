package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A message from GetMsg, kept in the local table and stamped with the user it belongs to.
 */
@Table(name = "msg")
public class Msg {
    /**
     * autoGen lets the table assign the id on insert, so a new Msg keeps 0 until saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "gid")
    private String gid;
    @Column(name = "uid")
    private String uid;
    @Column(name = "from_co_name")
    private String from_co_name;
    @Column(name = "type")
    private String type;
    @Column(name = "title")
    private String title;
    @Column(name = "body")
    private String body;
    @Column(name = "url")
    private String url;
    /**
     * yyyy-MM-dd HH:mm:ss.SSS, so rows sort and compare by this text.
     */
    @Column(name = "time")
    private String time;
    /**
     * A new message starts unread, since false is the Java default.
     */
    @Column(name = "read")
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFrom_co_name() {
        return from_co_name;
    }

    public void setFrom_co_name(String from_co_name) {
        this.from_co_name = from_co_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
