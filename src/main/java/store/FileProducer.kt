/*
 * Names a function type that yields a File each time it is called.
 */
package store

import java.io.File

typealias FileProducer = () -> File
