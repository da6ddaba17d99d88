/*
 * Deletes each given bean by id inside one transaction that commits only if every delete finishes,
 * then returns Unit to the coroutine caller; an empty array commits a transaction with no changes.
 */
package app.source;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

import java.util.concurrent.Callable;

import kotlin.Unit;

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
        dao.database.beginTransaction();
        try {
            // One statement is acquired and rebound for each bean, and returned even if a delete
            // throws.
            dao.deletionAdapter.handleMultiple(beans);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
