// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library): an item of a multi-type list.
// Written in Kotlin because the callers implement it with a property (override val itemType), which
// a Java getItemType() would not accept; Java sees the same getItemType().
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
