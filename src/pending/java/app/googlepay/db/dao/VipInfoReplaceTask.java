package app.googlepay.db.dao;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import java.util.concurrent.Callable;

import t.m_2;

/**
 * Binds the bean's product_id into the delete statement inside a transaction; nothing is inserted.
 */
public class VipInfoReplaceTask implements Callable<m_2> {

    public final VipInfoDaoImpl dao;

    public final GooglePayVipInfoBean bean;

    public VipInfoReplaceTask(VipInfoDaoImpl dao, GooglePayVipInfoBean bean) {
        this.dao = dao;
        this.bean = bean;
    }

    public m_2 call() throws Exception {
        dao.database.beginTransaction();
        try {
            n.c0.a.f stmt = dao.deleteAdapter.acquire();
            try {
                dao.deleteAdapter.bind(stmt, bean);
                ((n.c0.a.g.f) stmt).c();
            } finally {
                // The statement is released before the transaction ends, even when binding throws.
                dao.deleteAdapter.release(stmt);
            }
            dao.database.setTransactionSuccessful();
            return m_2.a;
        } finally {
            dao.database.endTransaction();
        }
    }
}
