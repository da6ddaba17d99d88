package app.source;

import androidx.room.RoomDatabase;

import app.data.RemoteBean;

/**
 * Data access for key and value string pairs, with insert or replace and delete-all.
 */
public final class RemoteDaoImpl implements Reporter {
    public final RoomDatabase database;

    public final n.a0.d<RemoteBean> insertionAdapter;

    public final n.a0.n_2 deleteAllStatement;

    public RemoteDaoImpl(RoomDatabase database) {
        this.database =database;
        this.insertionAdapter = new n.a0.d<RemoteBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemoteBean` (`remote_key`,`remote_value`) VALUES (?,?)";
            }

            @Override
            public void bind(n.c0.a.f stmt, RemoteBean value) {
                n.c0.a.g.e program = (n.c0.a.g.e) stmt;
                // Null keys and values are bound as SQL NULL, because bindString does not accept
                // null.
                if(value.remoteKey == null) {
                    program.b.bindNull(1);
                } else {
                    program.b.bindString(1, value.remoteKey);
                }
                if(value.remoteValue == null) {
                    program.b.bindNull(2);
                } else {
                    program.b.bindString(2, value.remoteValue);
                }
            }
        };
        this.deleteAllStatement = new n.a0.n_2(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RemoteBean";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // This blocks on the calling thread. It must not be called from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after the transaction
        // has ended, even on failure.
        final n.c0.a.f _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            ((n.c0.a.g.f) _stmt).c();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

}
