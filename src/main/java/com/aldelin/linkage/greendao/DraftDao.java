/*
 * Maps Draft objects to rows of the DRAFT table for greenDAO, and rows back to objects.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity's
 * fields into statement parameters 1-16, and the two readEntity methods rebuild an entity from
 * cursor columns offset + 0 to offset + 15. The Properties ordinals, the column order in CREATE
 * TABLE, the bind indexes (ordinal + 1) and the cursor offsets must all agree, so adding or
 * reordering a column means changing all of them together. photoList is stored as one TEXT value
 * through the shared photoListConverter.
 */
package com.aldelin.linkage.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.ArrayList;

import com.aldelin.linkage.api.entity.ArrayListStringConverter;
import com.aldelin.linkage.api.entity.Draft;

/**
 * DAO for table "DRAFT", written in the shape greenDAO 3.2.2 generates. The Properties fields are
 * named after the entity's properties (id, userId, ...), as the callers use them.
 */
public class DraftDao extends AbstractDao<Draft, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DRAFT";

    /**
     * Properties of entity Draft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal is the column's position, so readEntity reads it at offset + ordinal
         * and bindValues binds it at ordinal + 1; only id is the key, stored in _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Primitive types here go with NOT NULL columns, while boxed and object types go with
         * nullable ones.
         */
        public final static Property themeId = new Property(3, long.class, "themeId", false, "THEME_ID");
        public final static Property locationAddress = new Property(4, String.class, "locationAddress", false, "LOCATION_ADDRESS");
        public final static Property locationLon = new Property(5, double.class, "locationLon", false, "LOCATION_LON");
        public final static Property locationLat = new Property(6, double.class, "locationLat", false, "LOCATION_LAT");
        public final static Property locationDepartmentNo = new Property(7, String.class, "locationDepartmentNo", false, "LOCATION_DEPARTMENT_NO");
        public final static Property locationOrgName = new Property(8, String.class, "locationOrgName", false, "LOCATION_ORG_NAME");
        public final static Property recordFileName = new Property(9, String.class, "recordFileName", false, "RECORD_FILE_NAME");
        public final static Property recorderMillis = new Property(10, int.class, "recorderMillis", false, "RECORDER_MILLIS");
        /**
         * The Date is held as epoch milliseconds in an INTEGER column.
         */
        public final static Property date = new Property(11, java.util.Date.class, "date", false, "DATE");
        public final static Property type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property option = new Property(13, int.class, "option", false, "OPTION");
        public final static Property readState = new Property(14, int.class, "readState", false, "READ_STATE");
        /**
         * Holds the photo list after ArrayListStringConverter has turned it into a single string.
         */
        public final static Property photoList = new Property(15, String.class, "photoList", false, "PHOTO_LIST");
    }

    /**
     * One converter instance serves every read and write of photoList in this DAO.
     */
    private final ArrayListStringConverter photoListConverter = new ArrayListStringConverter();

    public DraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"CONTENT\" TEXT," + // 2: content
                "\"THEME_ID\" INTEGER NOT NULL ," + // 3: themeId
                "\"LOCATION_ADDRESS\" TEXT," + // 4: locationAddress
                "\"LOCATION_LON\" REAL NOT NULL ," + // 5: locationLon
                "\"LOCATION_LAT\" REAL NOT NULL ," + // 6: locationLat
                "\"LOCATION_DEPARTMENT_NO\" TEXT," + // 7: locationDepartmentNo
                "\"LOCATION_ORG_NAME\" TEXT," + // 8: locationOrgName
                "\"RECORD_FILE_NAME\" TEXT," + // 9: recordFileName
                "\"RECORDER_MILLIS\" INTEGER NOT NULL ," + // 10: recorderMillis
                "\"DATE\" INTEGER," + // 11: date
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"OPTION\" INTEGER NOT NULL ," + // 13: option
                "\"READ_STATE\" INTEGER NOT NULL ," + // 14: readState
                "\"PHOTO_LIST\" TEXT);"); // 15: photoList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table passes without error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT\"";
        db.execSQL(sql);
    }

    /**
     * Parameter i carries the property whose ordinal is i - 1; null object fields are left unbound
     * and so are written as NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Draft entity) {
        // Statements are reused from row to row, so clearing first keeps a null field from
        // inheriting the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A new draft with a null id is left unbound, so SQLite picks its key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Primitive fields are always bound, so their NOT NULL columns always receive a value.
        stmt.bindLong(4, entity.getThemeId());

        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(5, locationAddress);
        }
        stmt.bindDouble(6, entity.getLocationLon());
        stmt.bindDouble(7, entity.getLocationLat());

        String locationDepartmentNo = entity.getLocationDepartmentNo();
        if (locationDepartmentNo != null) {
            stmt.bindString(8, locationDepartmentNo);
        }

        String locationOrgName = entity.getLocationOrgName();
        if (locationOrgName != null) {
            stmt.bindString(9, locationOrgName);
        }

        String recordFileName = entity.getRecordFileName();
        if (recordFileName != null) {
            stmt.bindString(10, recordFileName);
        }
        stmt.bindLong(11, entity.getRecorderMillis());

        // Stored as getTime() milliseconds; readEntity turns the number back into a Date.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(12, date.getTime());
        }
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getOption());
        stmt.bindLong(15, entity.getReadState());

        // A null list stays NULL; otherwise the single string from the converter is stored.
        ArrayList<String> photoList = entity.getPhotoList();
        if (photoList != null) {
            stmt.bindString(16, photoListConverter.convertToDatabaseValue(photoList));
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload, for the platform SQLiteStatement;
     * a change to one must be repeated in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Draft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getThemeId());

        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(5, locationAddress);
        }
        stmt.bindDouble(6, entity.getLocationLon());
        stmt.bindDouble(7, entity.getLocationLat());

        String locationDepartmentNo = entity.getLocationDepartmentNo();
        if (locationDepartmentNo != null) {
            stmt.bindString(8, locationDepartmentNo);
        }

        String locationOrgName = entity.getLocationOrgName();
        if (locationOrgName != null) {
            stmt.bindString(9, locationOrgName);
        }

        String recordFileName = entity.getRecordFileName();
        if (recordFileName != null) {
            stmt.bindString(10, recordFileName);
        }
        stmt.bindLong(11, entity.getRecorderMillis());

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(12, date.getTime());
        }
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getOption());
        stmt.bindLong(15, entity.getReadState());

        ArrayList<String> photoList = entity.getPhotoList();
        if (photoList != null) {
            stmt.bindString(16, photoListConverter.convertToDatabaseValue(photoList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0 because id has ordinal 0; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Draft readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's order, which matches the ordinals, and the
        // columns start at offset within the cursor row. NOT NULL columns are read without isNull
        // checks because they always hold a value.
        Draft entity = new Draft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getLong(offset + 3), // themeId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // locationAddress
            cursor.getDouble(offset + 5), // locationLon
            cursor.getDouble(offset + 6), // locationLat
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locationDepartmentNo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // locationOrgName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recordFileName
            cursor.getInt(offset + 10), // recorderMillis
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // date
            cursor.getInt(offset + 12), // type
            cursor.getInt(offset + 13), // option
            cursor.getInt(offset + 14), // readState
            cursor.isNull(offset + 15) ? null : photoListConverter.convertToEntityProperty(cursor.getString(offset + 15)) // photoList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Draft entity, int offset) {
        // Refills an existing object in the same column order as the constructor form, so the two
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThemeId(cursor.getLong(offset + 3));
        entity.setLocationAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocationLon(cursor.getDouble(offset + 5));
        entity.setLocationLat(cursor.getDouble(offset + 6));
        entity.setLocationDepartmentNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocationOrgName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRecordFileName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecorderMillis(cursor.getInt(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setType(cursor.getInt(offset + 12));
        entity.setOption(cursor.getInt(offset + 13));
        entity.setReadState(cursor.getInt(offset + 14));
        entity.setPhotoList(cursor.isNull(offset + 15) ? null : photoListConverter.convertToEntityProperty(cursor.getString(offset + 15)));
     }

    /**
     * rowId is the key SQLite assigned; writing it back means the caller's Draft carries its id
     * after the insert.
     */
    @Override
    protected final Long updateKeyAfterInsert(Draft entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Draft entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Draft entity) {
        // A null id marks a draft that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
