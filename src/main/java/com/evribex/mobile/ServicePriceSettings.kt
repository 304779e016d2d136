/*
 * Holds the five service price texts as plain strings, not numbers.
 */
package com.evribex.mobile

data class ServicePriceSettings(
    val service1Price: String,
    val service2Price: String,
    val service3Price: String,
    val service4Price: String,
    val service5Price: String
)
