/*
 * greenDAO entity for a locally saved clue draft: text, theme, location, a voice recording, a
 * photo list, a type, an option and a read state. greenDAO builds loaded rows through the
 * all-fields constructor and reads and writes fields through the getters and setters, so changing
 * a field means changing the DAO that maps it. The photo list lives in a single String column
 * through ArrayListStringConverter. A null id marks a draft not yet inserted, and the database
 * assigns one.
 */
package com.aldelin.linkage.api.entity;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.Date;

/**
 * 草稿箱：本地保存的未发布线索，type为1
 */
@Entity
public class Draft {

    /**
     * Boxed Long so it can be null before insert; greenDAO sets it to the new row id after
     * insertion.
     */
    @Id
    private Long id;
    private String userId;
    private String content;
    private long themeId;
    private String locationAddress;
    private double locationLon;
    private double locationLat;
    private String locationDepartmentNo;
    private String locationOrgName;
    /**
     * Only the recording's file name and its length in milliseconds are stored; the audio stays in
     * the file.
     */
    private String recordFileName;
    private int recorderMillis;
    /**
     * greenDAO stores a Date as a millisecond timestamp; null is allowed.
     */
    private Date date;
    private int type;
    private int option;
    //0未读 1已读
    private int readState;
    /**
     * The converter turns the list into one text column and back again when the row is read.
     */
    @Convert(converter = ArrayListStringConverter.class, columnType = String.class)
    private ArrayList<String> photoList;

    /**
     * Used by greenDAO when a row is loaded; arguments follow the column order, and photoList
     * arrives already converted back from its text.
     */
    public Draft(Long id, String userId, String content, long themeId, String locationAddress,
            double locationLon, double locationLat, String locationDepartmentNo,
            String locationOrgName, String recordFileName, int recorderMillis, Date date, int type,
            int option, int readState, ArrayList<String> photoList) {
        this.id = id;
        this.userId = userId;
        this.content = content;
        this.themeId = themeId;
        this.locationAddress = locationAddress;
        this.locationLon = locationLon;
        this.locationLat = locationLat;
        this.locationDepartmentNo = locationDepartmentNo;
        this.locationOrgName = locationOrgName;
        this.recordFileName = recordFileName;
        this.recorderMillis = recorderMillis;
        this.date = date;
        this.type = type;
        this.option = option;
        this.readState = readState;
        this.photoList = photoList;
    }

    /**
     * No-argument constructor, needed for a draft made in code; id stays null until insert and the
     * other fields start at null, 0 or 0.0.
     */
    public Draft() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getThemeId() {
        return this.themeId;
    }

    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public String getLocationAddress() {
        return this.locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public double getLocationLon() {
        return this.locationLon;
    }

    public void setLocationLon(double locationLon) {
        this.locationLon = locationLon;
    }

    public double getLocationLat() {
        return this.locationLat;
    }

    public void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    public String getLocationDepartmentNo() {
        return this.locationDepartmentNo;
    }

    public void setLocationDepartmentNo(String locationDepartmentNo) {
        this.locationDepartmentNo = locationDepartmentNo;
    }

    public String getLocationOrgName() {
        return this.locationOrgName;
    }

    public void setLocationOrgName(String locationOrgName) {
        this.locationOrgName = locationOrgName;
    }

    public String getRecordFileName() {
        return this.recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public int getRecorderMillis() {
        return this.recorderMillis;
    }

    public void setRecorderMillis(int recorderMillis) {
        this.recorderMillis = recorderMillis;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOption() {
        return this.option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getReadState() {
        return this.readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Returns the stored list itself, so changes to it alter this entity and reach the database
     * only when the draft is saved again.
     */
    public ArrayList<String> getPhotoList() {
        return this.photoList;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
    }
}
