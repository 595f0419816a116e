/*
 * Stand-in for the RuStore reactive library's subject extensions: a read-only view of a mutable
 * subject that always shows its current value.
 */
package ru.rustore.sdk.reactive.subject

fun <T> MutableStateSubject<T>.asStateSubject(): StateSubject<T> {
    val source = this
    return object : StateSubject<T> {
        override val value: T
            get() = source.value
    }
}
