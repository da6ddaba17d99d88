/*
 * Declares MaterialConverterMarker, an interface with no members that types may implement.
 */
package app.material.db.dao

interface MaterialConverterMarker
