/*
 * Contract with a single method that returns a Boolean for a back press.
 */
package com.evribex.mobile

interface BackPressHandler {
    fun handleBackPressed(): Boolean
}
