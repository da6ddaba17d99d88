/*
 * Inserts or replaces one free plan bean inside an explicit transaction that commits only if the
 * insert finishes, then returns Unit to the coroutine caller.
 */
package app.source;

import com.prirara.retouch.db.bean.FreePlanInfoBean;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class FreePlanInfoInsertCallable implements Callable {
    public final FreePlanInfoDaoImpl dao;
    public final FreePlanInfoBean bean;

    public FreePlanInfoInsertCallable(FreePlanInfoDaoImpl dao,
            FreePlanInfoBean bean) {
        this.dao = dao;
        this.bean = bean;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();
        try {
            dao.insertionAdapter.insert(bean);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
