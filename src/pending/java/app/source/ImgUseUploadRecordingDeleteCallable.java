package app.source;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

import java.util.concurrent.Callable;

public class ImgUseUploadRecordingDeleteCallable implements Callable {
    public final ImgUseUploadRecordingDaoImpl dao;
    public final ImgUseUploadRecordingBean[] beans;

    public ImgUseUploadRecordingDeleteCallable(
            ImgUseUploadRecordingDaoImpl dao,
            ImgUseUploadRecordingBean[] beans) {
        this.dao = dao;
        this.beans = beans;
    }

    @Override
    public Object call() throws Exception {
        // All the deletes share one transaction, so a failure part-way leaves every row in place.
        // An empty array commits a transaction that does nothing.
        dao.database.beginTransaction();
        try {
            n.a0.c<ImgUseUploadRecordingBean> adapter = dao.deletionAdapter;
            // One statement is acquired and rebound for each bean. The finally block returns it
            // even if a delete throws.
            n.c0.a.f stmt = adapter.acquire();
            try {
                // Delete each bean with the shared statement
                for (ImgUseUploadRecordingBean bean : beans) {
                    adapter.bind(stmt, bean);
                    ((n.c0.a.g.f) stmt).c();
                }
            } finally {
                adapter.release(stmt);
            }
            dao.database.setTransactionSuccessful();
            return t.m_2.a;
        } finally {
            dao.database.endTransaction();
        }
    }
}
