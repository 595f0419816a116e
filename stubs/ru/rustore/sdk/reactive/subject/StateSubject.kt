/*
 * Stand-in for the RuStore reactive library's state subject, which is not served here: a holder
 * of one current value that can be read.
 */
package ru.rustore.sdk.reactive.subject

interface StateSubject<T> {
    val value: T
}
