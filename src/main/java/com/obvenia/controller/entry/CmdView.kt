/*
 * Pairs a view ID with a View instance in one immutable value.
 */
package com.obvenia.controller.entry

import android.view.View

data class CmdView(val viewId: Int, val viewName: View)
