/*
 * A node that records invalidations in Invalidatable's list and adds nothing more.
 */
package drawing

import layout.Invalidatable

class DrawNode : Invalidatable()
