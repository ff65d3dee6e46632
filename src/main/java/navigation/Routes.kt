/*
 * Names navigation types: a route pattern string, and a destination known by its navigator's name.
 */
package navigation

class GraphInflater

class RoutePattern(val pattern: String)

class RouteDestination(val navigatorName: String)

/** A back-stack entry; TaskDispatcher's last branch keeps those shown by the "composable" navigator. */
class RouteEntry(val destination: RouteDestination)
