/*
 * Supplies the Drawable used to draw a cluster for a given clusterNum.
 */
package com.obvenia.gaodemap.interfaces

import android.graphics.drawable.Drawable

interface ClusterRender {

    fun getDrawAble(clusterNum: Int): Drawable
}
