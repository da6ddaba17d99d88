/*
 * Inserts or replaces one bean through the DAO's insert adapter inside a database transaction,
 * returning Unit to fit a Callable.
 */
package app.googlepay.db.dao;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class VipInfoInsertTask implements Callable<Unit> {

    public final VipInfoDaoImpl dao;

    public final GooglePayVipInfoBean bean;

    public VipInfoInsertTask(VipInfoDaoImpl dao, GooglePayVipInfoBean bean) {
        this.dao = dao;
        this.bean = bean;
    }

    public Unit call() throws Exception {
        dao.database.beginTransaction();
        try {
            dao.insertAdapter.insert(bean);
            // Marked successful only after insert returns; if it throws, endTransaction rolls
            // back.
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
