/*
 * Declares Pink, an empty class with no members or behavior.
 */
package chemical.applications.steam.tables

class Pink
