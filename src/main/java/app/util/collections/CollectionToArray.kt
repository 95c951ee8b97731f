package app.util.collections

import java.util.Arrays

private val EMPTY_ARRAY = emptyArray<Any?>()

/**
 * Copies the elements of this collection into a new object array.
 *
 * The elements are taken from the iterator, so the result grows or shrinks when the
 * iterator yields more or fewer elements than the reported size.
 * An empty collection gives a shared empty array.
 */
fun Collection<*>.toObjectArray(): Array<Any?> {
    val size = this.size
    if (size != 0) {
        val iterator = iterator()
        // A non-zero size with an iterator that yields nothing also returns the shared empty
        // array.
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    // The new size wraps to i or less once i * 3 + 1 passes 32 unsigned bits, for
                    // i above about 1.43 billion. For i = 10 the new size is 15.
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Trims the array when the iterator ends before the reported size.
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

/**
 * Copies the elements of this collection into the given [array] when it is large enough,
 * otherwise into a new array of the same component type.
 *
 * When the given array is used and has room left, the slot after the last element is set to null.
 * @return the array holding the elements of this collection.
 */
@Suppress("UNCHECKED_CAST")
fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result: Array<Any?> = if (size <= array.size) array
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Only the caller's array gets the null marker after the last element. A grown copy is
            // trimmed instead.
            if (result === array) {
                array[i] = null
                return array
            }
            return Arrays.copyOf(result, i)
        }
    }
}
