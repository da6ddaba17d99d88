package app.util.ext

/**
 * MediaStore selection builders. The values are written into the SQL as quoted literals (single
 * quotes doubled), because the gallery queries bind only the mime types as selection args.
 */
private fun quote(value: String): String = "'" + value.replace("'", "''") + "'"

/**
 * Rows whose column contains [value]; an empty value matches every row with the column set.
 */
fun buildSelection(column: String, value: String): String =
    "$column LIKE " + quote("%$value%")

/**
 * Rows whose column equals one of [values].
 */
fun buildSelectionFor(column: String, vararg values: String): String =
    if (values.isEmpty()) "0" else values.joinToString(" or ", "(", ")") { "$column = " + quote(it) }

/**
 * Rows whose column starts with none of [values], i.e. lies outside every listed path.
 */
fun buildSelectionList(column: String, vararg values: String): String =
    if (values.isEmpty()) "1" else values.joinToString(" and ", "(", ")") { "$column NOT LIKE " + quote("$it%") }
