package app.source;

import androidx.room.RoomDatabase;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

/**
 * Data access for upload recording rows: insert or replace, and delete by id.
 */
public final class ImgUseUploadRecordingDaoImpl implements Loader {
    public final RoomDatabase database;

    public final n.a0.d<ImgUseUploadRecordingBean> insertionAdapter;

    public final n.a0.c<ImgUseUploadRecordingBean> deletionAdapter;


    public ImgUseUploadRecordingDaoImpl(RoomDatabase database) {
        this.database=database;
        this.insertionAdapter = new n.a0.d<ImgUseUploadRecordingBean>(database) {
            @Override
            public String createQuery() {
                // An id of 0 is bound as NULL instead of 0. Any other id replaces the row that has
                // that id.
                return "INSERT OR REPLACE INTO `ImgUseUploadRecordingBean` (`id`,`recording_date`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(n.c0.a.f stmt, ImgUseUploadRecordingBean value) {
                n.c0.a.g.e program = (n.c0.a.g.e) stmt;
                program.b.bindLong(1, value.getId());
                program.b.bindLong(2, value.getRecordingDate());
            }
        };
        this.deletionAdapter=new n.a0.c<ImgUseUploadRecordingBean>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by id only, so recording_date plays no part in a delete.
                return "DELETE FROM `ImgUseUploadRecordingBean` WHERE `id` = ?";
            }

            // Binds only the id, which fills the single placeholder.
            @Override
            public void bind(n.c0.a.f stmt, ImgUseUploadRecordingBean value) {
                ((n.c0.a.g.e) stmt).b.bindLong(1, value.getId());
            }
        };
    }

}
