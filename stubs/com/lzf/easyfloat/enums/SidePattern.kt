// Stand-in for SidePattern (EasyFloat, com.lzf.easyfloat.enums): where a dragged float settles.
package com.lzf.easyfloat.enums

enum class SidePattern {
    /** Stays where it is dropped. */
    DEFAULT,

    /** Moves to the nearer of the left and right edges. */
    RESULT_HORIZONTAL,

    /** Moves to the nearest of the four edges. */
    RESULT_SIDE
}
