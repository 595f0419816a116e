/*
 * Stand-in for the RuStore reactive library's mutable state subject: holds the current value,
 * starting from the one given, and lets it be replaced.
 */
package ru.rustore.sdk.reactive.subject

class MutableStateSubject<T>(initialValue: T) : StateSubject<T> {
    @Volatile
    override var value: T = initialValue
}
