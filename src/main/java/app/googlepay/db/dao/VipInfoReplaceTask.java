package app.googlepay.db.dao;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Binds the bean's product_id into the delete statement inside a transaction; nothing is inserted.
 */
public class VipInfoReplaceTask implements Callable<Unit> {

    public final VipInfoDaoImpl dao;

    public final GooglePayVipInfoBean bean;

    public VipInfoReplaceTask(VipInfoDaoImpl dao, GooglePayVipInfoBean bean) {
        this.dao = dao;
        this.bean = bean;
    }

    public Unit call() throws Exception {
        dao.database.beginTransaction();
        try {
            // Binds the bean, runs the delete and releases the statement before the transaction
            // ends, even when binding throws.
            dao.deleteAdapter.handle(bean);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
