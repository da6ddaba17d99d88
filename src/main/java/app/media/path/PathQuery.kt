/*
 * Builds MediaStore selection strings for all media or for media under given folder paths.
 */
package app.media.path

interface PathQuery {
    fun selectAll(): String
    fun selectByRelativePaths(relativePath: Array<String>): String
    fun selectByRelativePathList(relativePaths: List<String>): String
}
