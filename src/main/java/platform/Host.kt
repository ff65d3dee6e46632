/*
 * Declares two empty host types that have no state or behaviour.
 */
package platform

class HostView

class HostOwner
