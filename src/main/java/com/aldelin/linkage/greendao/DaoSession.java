/*
 * Holds this session's Draft DAO and returns it from getDraftDao. The DAO is built from a copy of
 * the master's Draft config that carries the identity scope the caller requested.
 */
package com.aldelin.linkage.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.aldelin.linkage.api.entity.Draft;

/**
 * Holds the DAOs of one session. Written in the shape greenDAO 3.2.2 generates for the Draft
 * entity.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig draftDaoConfig;

    private final DraftDao draftDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set on it leaves the
        // config in the master's map unchanged.
        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        draftDao = new DraftDao(draftDaoConfig, this);

        // Registering maps Draft to this DAO so the session's generic entity methods can find it.
        registerDao(Draft.class, draftDao);
    }

    public DraftDao getDraftDao() {
        return draftDao;
    }

}
