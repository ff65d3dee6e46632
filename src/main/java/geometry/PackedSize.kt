package geometry

/** A width and height as two 32-bit halves of one Long. */
class PackedSize(val packed: Long)
