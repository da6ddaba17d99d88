package app.data

/**
 * A downloaded tutorial video, a row of the VideoDataBean table.
 */
class StateBean {
    /** Resource name of the video (video_name, the key). */
    var name = ""

    /** Version of the stored file (version_code). */
    var label = 0

    /** Path of the downloaded file (local_path). */
    var url = ""
}
