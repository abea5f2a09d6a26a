/*
 * Declares an empty class with no members, state or behaviour.
 */
package chemical.applications.steam.tables

class Yellow
