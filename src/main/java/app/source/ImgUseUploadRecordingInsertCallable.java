/*
 * Inserts or replaces every bean of the array inside a single transaction; if any insert throws,
 * endTransaction runs without success being set and all rows of the batch roll back.
 */
package app.source;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ImgUseUploadRecordingInsertCallable implements Callable {

    public final ImgUseUploadRecordingDaoImpl dao;
    public final ImgUseUploadRecordingBean[] beans;

    public ImgUseUploadRecordingInsertCallable(ImgUseUploadRecordingDaoImpl dao,
            ImgUseUploadRecordingBean[] beans) {
        this.dao = dao;
        this.beans = beans;
    }

    @Override
    public Object call() throws Exception {
        dao.database.beginTransaction();
        try {
            dao.insertionAdapter.insert(beans);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
