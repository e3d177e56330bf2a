// Stand-in for ShowPattern (EasyFloat, com.lzf.easyfloat.enums): on which screens a float shows.
package com.lzf.easyfloat.enums

enum class ShowPattern {
    /** Only on the activity it was created for. */
    CURRENT_ACTIVITY,

    /** On every activity: the float moves to each activity that comes to the front. */
    ALL_TIME
}
