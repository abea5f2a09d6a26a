/*
 * Declares an empty class with no members or behaviour.
 */
package chemical.applications.steam.tables

class Purple
