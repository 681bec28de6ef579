/*
 * Callback that receives the interaction type when OneTrust dismisses all its views.
 */
package com.peldatra.turner.utils

interface OTCustomListener {
    fun onDismiss(returnText: String?)
}
