/*
 * Exposes the flavor name as a compile-time constant string for flavor checks.
 */
package com.ph.crop.doctor

object BuildConfig {
    const val FLAVOR = "${flavor}"
}
