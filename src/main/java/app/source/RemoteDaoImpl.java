/*
 * Stores string key and value rows in RemoteBean through Room. insertAll and deleteAll block on
 * the calling thread, each inside its own transaction. getRemoteValue binds its key and hands the
 * lookup to RemoteValueQueryCallable as a suspending read.
 */
package app.source;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.RemoteBean;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Data access for key and value string pairs, with insert or replace, read by key and delete-all.
 */
public final class RemoteDaoImpl implements RemoteDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RemoteBean> insertionAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public RemoteDaoImpl(RoomDatabase database) {
        this.database =database;
        this.insertionAdapter = new EntityInsertionAdapter<RemoteBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemoteBean` (`remote_key`,`remote_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemoteBean value) {
                // Absent strings are bound as NULL, because bindString does not accept null.
                if(value.remoteKey == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.remoteKey);
                }
                if(value.remoteValue == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.remoteValue);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RemoteBean";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Fails when called from within a suspending Room transaction, because this method blocks.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        // If the delete throws, endTransaction rolls back and the shared statement is still
        // released.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<RemoteBean> list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure on any bean rolls back
            // all of them.
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Object getRemoteValue(String key, Continuation<? super String> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT remote_value FROM RemoteBean WHERE remote_key = ?", 1);
        // A null key binds NULL, and remote_key = NULL is never true in SQL, so the lookup then
        // finds no row and yields null.
        if (key == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, key);
        }
        // false: a single read that runs without a transaction; the callable releases the query
        // afterwards.
        return CoroutinesRoom.execute(database, false, new RemoteValueQueryCallable(this, _statement), continuation);
    }

}
