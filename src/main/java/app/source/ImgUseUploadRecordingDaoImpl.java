/*
 * Each suspending method hands its own callable to CoroutinesRoom.execute. loadAll reads outside a
 * transaction, while insert and deleteBean run inside one. The callables reach the adapters
 * through this object's public fields.
 */
package app.source;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for upload recording rows: insert or replace, read all, and delete by id.
 */
public final class ImgUseUploadRecordingDaoImpl implements ImgUseUploadRecordingDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ImgUseUploadRecordingBean> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ImgUseUploadRecordingBean> deletionAdapter;


    public ImgUseUploadRecordingDaoImpl(RoomDatabase database) {
        this.database=database;
        this.insertionAdapter = new EntityInsertionAdapter<ImgUseUploadRecordingBean>(database) {
            @Override
            public String createQuery() {
                // nullif binds an id of 0 as NULL, so new beans get a database-assigned key; a
                // nonzero id replaces the existing row with that id.
                return "INSERT OR REPLACE INTO `ImgUseUploadRecordingBean` (`id`,`recording_date`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImgUseUploadRecordingBean value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecordingDate());
            }
        };
        this.deletionAdapter=new EntityDeletionOrUpdateAdapter<ImgUseUploadRecordingBean>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so a delete removes the row whose key matches the bean's
                // id, whatever its recording date.
                return "DELETE FROM `ImgUseUploadRecordingBean` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImgUseUploadRecordingBean value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public Object loadAll(Continuation<? super List<ImgUseUploadRecordingBean>> continuation) {
        // The query takes no arguments; the query callable releases it after its one run, so each
        // loadAll acquires a fresh one.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ImgUseUploadRecordingBean", 0);
        return CoroutinesRoom.execute(database, false, new ImgUseUploadRecordingQueryCallable(this, _statement), continuation);
    }

    @Override
    public Object insert(ImgUseUploadRecordingBean[] beans, Continuation<? super Unit> continuation) {
        // All beans in the array are written in one transaction, so one failing row rolls back the
        // whole batch.
        return CoroutinesRoom.execute(database, true, new ImgUseUploadRecordingInsertCallable(this, beans), continuation);
    }

    @Override
    public Object deleteBean(ImgUseUploadRecordingBean[] beans, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new ImgUseUploadRecordingDeleteCallable(this, beans), continuation);
    }

}
