package shared.logging

/** The same debug log as app.util.log, under the name this package's callers import. */
fun log(tag: String, msg: String?) = app.util.log(tag, msg)
